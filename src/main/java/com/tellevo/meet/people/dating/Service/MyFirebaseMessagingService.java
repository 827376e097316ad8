/*
 * Handles Firebase Cloud Messaging for the app. For each incoming data message it parses the
 * "data" JSON payload and the "noti_type" value and stores the sender, chat id and effective type
 * through Prefrancemanager. It may broadcast a "video" intent, then shows a system notification
 * that opens Dating_Activity. When FCM issues a new device token, it is pushed to the backend over
 * the shared Socket.IO connection, but only if a user id is stored and the socket is already
 * connected; otherwise nothing is sent.
 */
package com.tellevo.meet.people.dating.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String channelId = "Dating";
    /**
     * Holds the shared Socketio_Class.socket reference and is assigned only when a token is being
     * sent.
     */
    private Socket socket;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("Data", "sendNotification: ====>" + remoteMessage.getData());
        try {
            // Expects the data map to hold "data" as JSON text, "noti_type" as an integer string
            // and "title"; only JSONException is caught here, so other failures such as a missing
            // key propagate.
            JSONObject dataObject = new JSONObject(remoteMessage.getData().get("data").toString());
            int notiType = Integer.parseInt(remoteMessage.getData().get("noti_type"));
            String Message_by = "";
            String chat_id = "";
            // Types 3 and 5 carry message_by and chat_id inside the payload; all other types are
            // handled in the else branch.
            if (notiType == 3 || notiType == 5) {
                Message_by = dataObject.getString("message_by");
                chat_id = dataObject.getString("chat_id");
                // For type 5 the stored type is the payload's message_type and the sender's
                // username is stored too; for example, noti_type 5 with message_type "7" stores 7
                // rather than 5.
                if (notiType == 5) {
                    Prefrancemanager.putNotiType(Integer.parseInt(dataObject.getString("message_type")));
                    Prefrancemanager.putNotiMessageByName(dataObject.getString("message_by_username"));
                } else {
                    Prefrancemanager.putNotiType(notiType);
                }

                // Applies to both type 3 and type 5, so a type 3 payload without message_type
                // throws JSONException here, and the catch then skips storing the sender and chat
                // id and skips the notification.
                if (dataObject.getString("message_type").equals("7") || dataObject.getString("message_type").equals("8")) {
                    sendBroadcast(new Intent("video"));
                }
                // Stored after the type-specific values, so a throw above leaves the previously
                // stored sender and chat id in place.
                Prefrancemanager.putNotiMessageBy(Message_by);
                Prefrancemanager.putNotiChatId(chat_id);
            } else {
                // The sender comes from noti_send_by, and the stored type is read from the
                // payload's own noti_type rather than the outer value.
                Message_by = dataObject.getString("noti_send_by");

                Prefrancemanager.putNotiType(dataObject.getInt("noti_type"));
                Prefrancemanager.putNotiMessageBy(Message_by);
                // Clears any chat id left from an earlier chat message so it is not reused for
                // this notification.
                Prefrancemanager.putNotiChatId("");
            }
            // The body falls back to an empty string when absent, but a missing title is not
            // handled.
            sendNotification(remoteMessage.getData().get("title").toString(), remoteMessage.getData().get("body") != null ? remoteMessage.getData().get("body") : "");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onNewToken(String s) {
        // The token is not stored locally here, so it reaches the server only if the socket send
        // succeeds.
        sendRegistrationToServer(s);

    }

    private void sendRegistrationToServer(String token) {
        // Needs a stored user id and an already connected socket; there is no queueing or retry
        // when either is missing.
        if (!TextUtils.isEmpty(Prefrancemanager.getUserId_2())) {
            socket = Socketio_Class.socket;

            if (socket != null && socket.connected()) {
                try {

                    JSONObject jsonObj = new JSONObject();
                    // Sends event "req" with "en" set to "SIU" and a data object carrying the user
                    // id, user token and new device token.
                    jsonObj.put("en", "SIU");
                    JSONObject data = new JSONObject();
                    data.put("user_id", Prefrancemanager.getUserId_2());
                    data.put("user_token", Prefrancemanager.getUserToken());
                    data.put("device_token", token);
                    jsonObj.put("data", data);
                    socket.emit("req", jsonObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void sendNotification(String title, String messageBody) {
        // Notifications are shown only while the login flag is set; the preferences written above
        // are stored either way.
        if (Prefrancemanager.getUserLogin()) {
            Intent intent = new Intent(this, Dating_Activity.class);
            // CLEAR_TOP reuses an existing Dating_Activity in the task, and the chat_user extra
            // marks that the launch came from a notification.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("chat_user", "yes");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; creating the channel again with the same id does
            // not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("6tin", "6tin", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "6tin")
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);


            // Every notification uses id 0, so each new one replaces the previous one rather than
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }
}

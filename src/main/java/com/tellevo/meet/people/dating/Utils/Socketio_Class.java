/*
 * Wraps one socket.io client for the chat server, kept in a static field that each construction
 * replaces. socketConnect wires three listeners and connects. On connect the Firebase instance
 * token is fetched and sent with the user's id and token as an "SIU" request on the "req" event.
 * Each "res" message is parsed and posted to EventBus as a SocketEvent; "RINGING" then opens a
 * call screen, and "RM" raises a notification while Constant.active is false. On disconnect the
 * socket reconnects if app mode is on and is dropped otherwise.
 */
package com.tellevo.meet.people.dating.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tellevo.meet.people.dating.Activity.Calling_Activity;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Videocall_Activity;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Socketio_Class {

    /**
     * Static, so all instances and other classes share the latest socket; onDisconnect sets it to
     * null when app mode is off.
     */
    public static Socket socket;

    Context context;

    MainUser user;

    /**
     * context and user stay null here, while the RINGING, RM and token-sending paths read them;
     * use the two-argument constructor when those events must be handled.
     */
    public Socketio_Class() {
        try {
            socket = IO.socket(Constant.CHAT_SERVER_URL);
        } catch (URISyntaxException e) {
            // A malformed CHAT_SERVER_URL becomes an unchecked exception, so construction fails
            // instead of leaving socket unset.
            throw new RuntimeException(e);
        }
    }

    public Socketio_Class(Context context, MainUser user) {
        try {
            socket = IO.socket(Constant.CHAT_SERVER_URL);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        this.context = context;
        this.user = user;
    }

    /**
     * Listeners are registered before connect() so the first connect event is not missed; calling
     * this twice registers each listener twice.
     */
    public void socketConnect() {
        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on("res", onResponce);
        socket.connect();
    }

    public void socketDisconnect() {
        socket.disconnect();
    }

    /**
     * Runs on every connect, including the reconnects started by onDisconnect, so the device token
     * is sent again each time.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            getToken();//get push token
        }
    };

    private Emitter.Listener onResponce = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Assumes the "res" event carries at least one argument whose string form is a JSON
            // object.
            Log.d("Data", "call: ====>" + args[0].toString());

            String str = args[0].toString();
            JSONObject respone = null;
            try {
                // The outer catch handles text that is not a JSON object; the inner one handles an
                // object missing "en", "data" or a field read below.
                respone = new JSONObject(str);
                try {
                    // Every parsed message with an "en" field is posted before any branch below
                    // runs, so subscribers also receive RINGING and RM.
                    EventBus.getDefault().post(new SocketEvent(respone, respone.getString("en")));
                    if (respone.getString("en").equals("RINGING")) {
                        // message type "6" is a video call, "5" a voice call
                        if (respone.getJSONObject("data").getString("message_type").equals("6")) {
                            Intent intent = new Intent(context, Videocall_Activity.class);
                            intent.putExtra("call", 0);
                            intent.putExtra("chat_id", respone.getJSONObject("data").getString("chat_id"));
                            intent.putExtra("message_to", respone.getJSONObject("data").getString("message_to"));
                            intent.putExtra("user_id", user.getUserId());
                            intent.putExtra("user_token", user.getUserToken());
                            intent.putExtra("chat_name", respone.getJSONObject("data").getString("message_by_username"));
                            context.startActivity(intent);
                        } else if (respone.getJSONObject("data").getString("message_type").equals("5")){
                            Intent intent = new Intent(context, Calling_Activity.class);
                            intent.putExtra("call", 0);
                            intent.putExtra("chat_id", respone.getJSONObject("data").getString("chat_id"));
                            intent.putExtra("message_to", respone.getJSONObject("data").getString("message_to"));
                            // Only the voice-call screen is given message_by; the video screen
                            // gets the same extras without it.
                            intent.putExtra("message_by", respone.getJSONObject("data").getString("message_by"));
                            intent.putExtra("user_id", user.getUserId());
                            intent.putExtra("user_token", user.getUserToken());
                            intent.putExtra("chat_name", respone.getJSONObject("data").getString("message_by_username"));
                            context.startActivity(intent);
                        }
                    } else if (respone.getString("en").equals("RM")) {
                        // Only when Constant.active is false; otherwise the message reaches
                        // EventBus subscribers only.
                        if (!Constant.active) {
                            String name = respone.getJSONObject("data").getString("message_by_username") + " was messages you.";
                            String text = respone.getJSONObject("data").getString("message");

                            Intent intent = new Intent(context, Dating_Activity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("chat_user", "yes");
                            // The sender and chat id are kept in preferences under notification
                            // type 3 instead of in the intent, which carries only chat_user=yes.
                            Prefrancemanager.putNotiType(3);
                            Prefrancemanager.putNotiMessageBy(respone.getJSONObject("data").getString("message_by"));
                            Prefrancemanager.putNotiChatId(respone.getJSONObject("data").getString("chat_id"));

                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Channel ID
                            String CHANNEL_ID = "6tin";
                            // Channels exist only on API 26 and later; creating a channel whose ID
                            // already exists leaves the existing one in place, so running this for
                            // each message is allowed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "6tin", NotificationManager.IMPORTANCE_HIGH);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            // Notification id 0 is reused, so each new message replaces the
                            // previous notification rather than adding another.
                            notificationManager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
                                    .setSmallIcon(R.drawable.ic_notification_icon)
                                    .setContentTitle(name)
                                    .setContentText(text)
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setSound(alarmSound)
                                    .setContentIntent(pendingIntent)
                                    .build());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // With app mode on, the same socket reconnects and onConnect sends the token again;
            // otherwise the static field is cleared, and the null check in getToken then skips
            // sending.
            if (Prefrancemanager.getAppMode()) {
                socket.connect();
            } else {
                socket = null;
            }
        }
    };

    private void getToken() {

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure only a warning is logged; no token is sent until the next
                        // connect.
                        if (!task.isSuccessful()) {
                            Log.w("Data", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Log.d("Data", "onComplete: ====>" + token);
                        // The token arrives asynchronously, so the socket is checked again, since
                        // it may have been cleared or disconnected in the meantime.
                        if (socket != null && socket.connected()) {
                            try {
                                JSONObject sendRequest = new JSONObject();
                                // Sends
                                // {"en":"SIU","data":{"user_id","user_token","device_token"}} on
                                // the "req" event.
                                sendRequest.put("en", "SIU");
                                JSONObject req = new JSONObject();
                                req.put("user_id", user.getUserId());
                                req.put("user_token", user.getUserToken());
                                req.put("device_token", token);
                                sendRequest.put("data", req);
                                socket.emit("req", sendRequest);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}

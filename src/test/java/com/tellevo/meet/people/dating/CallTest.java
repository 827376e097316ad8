/*
 * Drives the app, signed in as Anna, through voice and video calls and push messages against the
 * live chat and API servers. Ben's side is a Peer, a raw Socket.IO client, plus a separate
 * RtcEngine whose handler logs events into benSaw. In setUp, Anna signs in, the launcher starts
 * and her socket is bound, Ben connects and creates their chat; every call event then refers to
 * that chatId, which is also the RTC channel name. Tests wait for Ben's "res" replies by event
 * name with Peer.await. They find screens the app launches with started(), then run them with
 * start(), which records each controller for tearDown.
 */
package com.tellevo.meet.people.dating;

import static com.tellevo.meet.people.dating.TestSupport.post;
import static com.tellevo.meet.people.dating.TestSupport.signIn;
import static com.tellevo.meet.people.dating.TestSupport.signUp;
import static com.tellevo.meet.people.dating.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.tellevo.meet.people.dating.Activity.Calling_Activity;
import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Dating_Detail_Activity;
import com.tellevo.meet.people.dating.Activity.Splash_Activity;
import com.tellevo.meet.people.dating.Activity.Videocall_Activity;
import com.tellevo.meet.people.dating.Activity.Videocall_Attend_Activity;
import com.tellevo.meet.people.dating.Service.MyFirebaseMessagingService;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Voice and video calls between the app (Anna) and Ben, whose device is a raw Socket.IO client and
 * an RtcEngine of its own; push messages.
 */
@RunWith(AppTestRunner.class)
public class CallTest {

    /**
     * The Robolectric application, used for system services, for granting permissions and for
     * reading the queue of activities it started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start() is kept here so tearDown can pause, stop and destroy it,
     * including screens opened from notifications.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /** What Ben's RtcEngine heard: "me uid", "joined uid", "video uid", "offline uid". */
    private final List<String> benSaw = new CopyOnWriteArrayList<>();
    /**
     * Tests read benSaw by position, so the order of these callbacks matters. For a voice call it
     * is "me", then "joined" with Anna's uid, then "offline" when she leaves; a video call puts
     * "video" third.
     */
    private final IRtcEngineEventHandler benHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            benSaw.add("me " + uid);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            benSaw.add("joined " + uid);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            benSaw.add("video " + uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            benSaw.add("offline " + uid);
        }
    };
    /**
     * Sign-up records for both users, read for user_id, user_token and, for Ben, the photo URL.
     */
    private JSONObject anna, ben;
    private Peer benDevice;
    /**
     * The chat_id from Ben's CC reply in setUp; calls, missed-call history and the RTC channel all
     * refer to it.
     */
    private String chatId;

    /** The app signed in as Anna, started by its launcher (socket up), Ben online, and their chat. */
    @Before
    public void setUp() throws Exception {
        // the device's ringtone, as call screens play it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        anna = signUp("Anna", "2", "1995-01-01", null);
        // Ben gets a photo because outgoing() reads the URL of his first image, which a plain
        // sign-up record lacks.
        ben = withPhoto(signUp("Ben", "1", "1993-01-01", null));
        signIn(anna);
        // The launcher screen starts the app's socket, so Anna must be signed in first.
        start(Splash_Activity.class, null);
        // The server reports a non-empty socket_id for Anna only once her socket is bound, read
        // here through Ben's profile request.
        waitFor("the app's socket", () -> !info(anna).optString("socket_id").isEmpty());
        benDevice = new Peer(ben);
        // CC creates the chat between Ben and Anna, or finds the existing one; the reply carries
        // its chat_id.
        benDevice.send("CC", new JSONObject().put("chat_created_to", id(anna)));
        chatId = benDevice.await("CC").getJSONObject("data").getString("chat_id");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            // Closes each screen through its lifecycle, so timers and engines it started stop
            // before the next test.
            c.pause().stop().destroy();
        }
        // The launcher in setUp turned app mode on; it is put back off here.
        Prefrancemanager.putAppMode(false);
        // benDevice is null if setUp failed before Ben connected.
        if (benDevice != null) {
            benDevice.socket.disconnect();
        }
    }

    @Test
    public void incomingVoiceCallRingsIsAnsweredAndHungUp() throws Exception {
        // Ben's CALLING with message_type "5" makes the app ring Anna on Calling_Activity, which
        // open() waits for and then runs.
        benDevice.send("CALLING", new JSONObject().put("chat_id", chatId).put("message_to", id(anna)).put("message_type", "5"));
        Calling_Activity screen = open(Calling_Activity.class);
        assertEquals("Ben Test", text(screen, R.id.chat_user_name));
        assertEquals("Ringing...", text(screen, R.id.calling));

        // answering is behind the regular subscription: without it the plans are offered
        screen.findViewById(R.id.receive_attend).performClick();
        // Without the regular subscription, a tap on answer shows the plans dialog, and the
        // ringing layout stays.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_send_lay).getVisibility());

        // With the subscription set, the same tap answers. Ben's engine is created first, so it
        // can join as soon as CALL_DATA with answer "1" reaches him.
        Prefrancemanager.putSubscriptionRegular(true);
        RtcEngine benEngine = RtcEngine.create(app, "", benHandler);
        screen.findViewById(R.id.receive_attend).performClick();
        assertEquals("1", benDevice.await("CALL_DATA").getJSONObject("data").getString("answer"));
        // Ben joins the chatId channel. His handler logs "me" and then "joined" for Anna, whose
        // engine is already in the channel.
        benEngine.joinChannel("", chatId, null, 0);
        // For example, "joined 42" leaves "42". Index 1 is the entry after Ben's own "me".
        String annaUid = benSaw.get(1).substring("joined ".length());
        // Exactly two entries means a voice call published no video.
        assertEquals(2, benSaw.size());
        // One click on each toggle must leave it selected.
        for (int toggle : new int[]{R.id.mute, R.id.speaker}) {
            screen.findViewById(toggle).performClick();
            assertTrue(screen.findViewById(toggle).isSelected());
        }

        screen.findViewById(R.id.send_cut).performClick();
        // Hanging up sends answer "0" to Ben. Anna's engine leaves the channel, so Ben's third
        // entry is "offline" for the uid seen joining.
        assertEquals("0", benDevice.await("CALL_DATA").getJSONObject("data").getString("answer"));
        assertEquals("offline " + annaUid, benSaw.get(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void outgoingVoiceCallIsAnsweredAndEndsWhenTheCalleeHangsUp() throws Exception {
        // Granting the microphone up front means no permission request stands between the answer
        // and the call.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // outgoing() sets call to 1, which makes Calling_Activity place the call instead of
        // ringing.
        Calling_Activity screen = start(Calling_Activity.class, outgoing(Calling_Activity.class));
        // The app's call reaches Ben as RINGING, with the voice type "5" and Anna's display name.
        JSONObject ringing = benDevice.await("RINGING").getJSONObject("data");
        assertEquals("5", ringing.getString("message_type"));
        assertEquals("Anna Test", ringing.getString("message_by_username"));

        RtcEngine benEngine = RtcEngine.create(app, "", benHandler);
        // Ben joins the channel before he answers, so by the time Anna's timer shows, her engine
        // has joined and Ben has logged it.
        benEngine.joinChannel("", chatId, null, 0);
        benDevice.send("CALL_DATA", answer(1));
        // The timer view turns visible only once the answer "1" is handled.
        waitFor("the answer", () -> screen.findViewById(R.id.start_timer).getVisibility() == View.VISIBLE);
        assertTrue(benSaw.get(1).startsWith("joined "));

        benEngine.leaveChannel();
        // The callee hangs up with answer "0", which must close Anna's screen.
        benDevice.send("CALL_DATA", answer(0));
        waitFor("Anna's screen to end", screen::isFinishing);
    }

    @Test
    public void unansweredCallEndsAfter45SecondsWithAMissedCallInTheChat() throws Exception {
        Calling_Activity screen = start(Calling_Activity.class, outgoing(Calling_Activity.class));
        benDevice.await("RINGING");
        // Idling the main looper moves the ringing timeout: after 44 seconds the call is still
        // under the 45-second limit, so the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(screen.isFinishing());
        // A total of 44 + 2 = 46 seconds passes the 45-second limit. The screen finishes and tells
        // Ben answer "0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals("0", benDevice.await("CALL_DATA").getJSONObject("data").getString("answer"));

        // LM with last_id "0" asks for the chat's history from the start. It must hold only the
        // missed call: type "7", sent by Anna.
        benDevice.send("LM", new JSONObject().put("chat_id", chatId).put("last_id", "0").put("is_new", "0"));
        JSONArray history = benDevice.await("LM").getJSONArray("data");
        assertEquals(1, history.length());
        assertEquals("7", history.getJSONObject(0).getString("message_type"));
        assertEquals(id(anna), history.getJSONObject(0).getString("message_by"));
    }

    @Test
    public void aMicrophoneAllowedOnlyAfterTheAnswerStartsTheCall() throws Exception {
        // The microphone is not granted, so the answer makes the screen request it before the call
        // can start.
        Calling_Activity screen = start(Calling_Activity.class, outgoing(Calling_Activity.class));
        benDevice.await("RINGING");
        benDevice.send("CALL_DATA", answer(1));
        // The answer reaches the screen asynchronously; the request shows only once it has been
        // handled.
        waitFor("the microphone request", () -> shadowOf(screen).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is delivered by hand, with the request code the screen used.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_timer).getVisibility());
        // The call is running, so idling past the 45-second limit must not end it as unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCallLeftWhileItRingsLeavesNoMissedCallLater() throws Exception {
        // Anna calls by voice, then by video, and leaves each with Back before Ben answers.
        Calling_Activity voice = start(Calling_Activity.class, outgoing(Calling_Activity.class));
        benDevice.await("RINGING");
        // Back on a ringing call ends it at once with answer "0".
        voice.onBackPressed();
        assertEquals("0", benDevice.await("CALL_DATA").getJSONObject("data").getString("answer"));
        Videocall_Activity video = start(Videocall_Activity.class, outgoing(Videocall_Activity.class));
        benDevice.await("RINGING");
        video.onBackPressed();
        assertEquals("0", benDevice.await("CALL_DATA").getJSONObject("data").getString("answer"));
        // Both screens are left 46 seconds of looper time, so any ringing timeout still pending
        // would fire. The empty history below shows neither left a missed call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        benDevice.send("LM", new JSONObject().put("chat_id", chatId).put("last_id", "0").put("is_new", "0"));
        assertEquals(0, benDevice.await("LM").getJSONArray("data").length());
    }

    @Test
    public void videoCallOpensBothVideoScreens() throws Exception {
        // The answer on the video screen needs camera, microphone and storage permissions all
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Prefrancemanager.putSubscriptionRegular(true);
        // message_type "6" makes the app ring on Videocall_Activity instead of the voice screen.
        benDevice.send("CALLING", new JSONObject().put("chat_id", chatId).put("message_to", id(anna)).put("message_type", "6"));
        Videocall_Activity ringing = open(Videocall_Activity.class);
        assertEquals("Ben Test", text(ringing, R.id.chat_user_name));
        ringing.findViewById(R.id.receive_attend).performClick();
        assertEquals("1", benDevice.await("CALL_DATA").getJSONObject("data").getString("answer"));
        // Answering a video call closes the ringing screen and launches Videocall_Attend_Activity,
        // which open() then runs.
        assertTrue(ringing.isFinishing());

        Videocall_Attend_Activity call = open(Videocall_Attend_Activity.class);
        FrameLayout local = call.findViewById(R.id.local_video_view_container);
        FrameLayout remote = call.findViewById(R.id.remote_video_view_container);
        // The local preview is added to its container as the call screen sets up, before Ben
        // joins.
        assertEquals(1, local.getChildCount());
        RtcEngine benEngine = RtcEngine.create(app, "", benHandler);
        // Ben enables video so that his uid appears in Anna's remote container and his engine
        // reports her stream.
        benEngine.enableVideo();
        benEngine.joinChannel("", chatId, null, 0);
        // benSaw's first entry is Ben's own "me" uid, which Anna's remote view should be tagged
        // with.
        int benUid = Integer.parseInt(benSaw.get(0).substring("me ".length()));
        // The last child of the remote container is the view added for the newest remote user.
        assertEquals(benUid, remote.getChildAt(remote.getChildCount() - 1).getTag());
        // The third entry, after "me" and "joined", must be Anna's video stream.
        assertTrue(benSaw.get(2).startsWith("video "));

        benEngine.leaveChannel();
        benDevice.send("CALL_DATA", answer(0));
        // Ben leaves the channel and sends answer "0", which must close the call screen.
        waitFor("the video call to end", call::isFinishing);
    }

    @Test
    public void pushMessagesStoreTheirRoutingAndOpenTheRightScreen() throws Exception {
        // The service is created directly and fed RemoteMessages, so no push provider is involved.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // 2 (a like) opens the liker's profile
        push(service, 2, new JSONObject().put("noti_send_by", id(ben)).put("noti_type", 2));
        // Tapping opens Dating_Activity, which then launches the screen the stored routing names.
        openFromNotification();
        Intent liker = started(Dating_Detail_Activity.class);
        assertEquals(id(ben), liker.getStringExtra("data"));
        // a profile from outside the card stack: its Like goes to this user, not to the feed's top card
        assertEquals(1, liker.getIntExtra("type", 0));

        // 3 (a message) opens the chat once the sender's profile is in
        push(service, 3, message("1"));
        // A message push stores its type and chat in preferences before anything opens, and the
        // main screen reads them.
        assertEquals(3, Prefrancemanager.getNotiType());
        assertEquals(chatId, Prefrancemanager.getNotiChatId());
        openFromNotification();
        assertEquals(chatId, started(Chat_Activity.class).getStringExtra("chat_id"));

        // 5 (a call) rings on the voice or the video screen by its message type
        push(service, 5, message("5"));
        // The caller's name is stored from message_by_username for the ringing screen.
        assertEquals("Ben Test", Prefrancemanager.getNotiMessageByName());
        openFromNotification();
        Intent voice = started(Calling_Activity.class);
        assertEquals(id(ben), voice.getStringExtra("message_by"));
        // call 0 makes Calling_Activity ring for an incoming call; outgoing() uses 1 to place one.
        assertEquals(0, voice.getIntExtra("call", -1));
        push(service, 5, message("6"));
        openFromNotification();
        // The video screen is actually run, so the later missed-call push has an open screen to
        // close.
        Videocall_Activity ringing = start(Videocall_Activity.class, started(Videocall_Activity.class));
        assertEquals("Ben Test", text(ringing, R.id.chat_user_name));

        // a missed call (7 or 8) closes the open call screen
        push(service, 5, message("8"));
        // Runs what the push posted to the main looper, which includes closing the ringing screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, Prefrancemanager.getNotiType());
        assertTrue(ringing.isFinishing());

        // a signed-out device stores the routing but shows nothing
        Prefrancemanager.putUserLogin(false);
        // Clears earlier notifications, so a count of zero shows this push posted none.
        notifications().cancelAll();
        push(service, 2, new JSONObject().put("noti_send_by", id(ben)).put("noti_type", 2));
        assertEquals(2, Prefrancemanager.getNotiType());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void matchPushOpensTheChatTab() throws Exception {
        push(Robolectric.setupService(MyFirebaseMessagingService.class), 1,
                new JSONObject().put("noti_send_by", id(ben)).put("noti_type", 1));
        assertEquals(1, Prefrancemanager.getNotiType());
        // Page 1 of the main view pager is the chat tab.
        assertEquals(1, ((ViewPager) openFromNotification().findViewById(R.id.dating_viewpager)).getCurrentItem());
    }

    @Test
    public void newPushTokenReachesTheServer() throws Exception {
        // onNewToken is expected to send the token to the server; the server is then polled for it
        // through check_phone_exist by Anna's phone.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-of-anna");
        JSONObject phone = new JSONObject().put("country_code", anna.getString("country_code")).put("phone", anna.getString("phone"));
        waitFor("the token on the server", () -> {
            try {
                return "token-of-anna".equals(post("check_phone_exist", phone).getJSONObject("ResponseData").optString("push_token"));
            } catch (Exception e) {
                // The condition cannot throw checked exceptions, so request failures end the wait
                // as an assertion error.
                throw new AssertionError(e);
            }
        });
    }

    /** Ben's message or call as the server pushes it (the data of RM or RINGING). */
    private JSONObject message(String type) throws JSONException {
        // message_by and message_by_username identify Ben as the sender, which the routing checks
        // compare against.
        return new JSONObject().put("message_by", id(ben)).put("chat_id", chatId).put("message_type", type)
                .put("message_by_username", "Ben Test");
    }

    /**
     * The data payload carries noti_type and the JSON data as a string. The title "Ben Test" is
     * what openFromNotification checks on the notification shown.
     */
    private static void push(MyFirebaseMessagingService service, int type, JSONObject data) {
        service.onMessageReceived(new RemoteMessage.Builder("app@push").addData("noti_type", String.valueOf(type))
                .addData("data", data.toString()).addData("title", "Ben Test").addData("body", "type " + type).build());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the notification just posted: Dating_Activity with "chat_user". */
    private Dating_Activity openFromNotification() {
        // Reads the notification with id 0 and checks it is Ben's.
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("Ben Test", shadowOf(posted).getContentTitle());
        // The intent saved in the notification's PendingIntent is what a tap would launch.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("yes", tap.getStringExtra("chat_user"));
        return start(Dating_Activity.class, tap);
    }

    /** The extras Chat_Activity's call button gives an outgoing call to Ben. */
    private Intent outgoing(Class<?> screen) throws JSONException {
        // The intent gets Anna's credentials, Ben as the callee and Ben's first photo URL; call 1
        // marks the call as outgoing.
        return new Intent(app, screen).putExtra("call", 1).putExtra("chat_id", chatId).putExtra("message_to", id(ben))
                .putExtra("user_id", id(anna)).putExtra("user_token", anna.getString("user_token"))
                .putExtra("chat_profile", ben.getJSONArray("images").getJSONObject(0).getString("url"))
                .putExtra("chat_name", "Ben Test");
    }

    /**
     * answer 1 accepts a call and 0 ends or declines it, as Anna's screens send and expect.
     */
    private JSONObject answer(int answer) throws JSONException {
        return new JSONObject().put("chat_id", chatId).put("call_data", new JSONObject().put("answer", answer));
    }

    /** Waits until the app starts the given screen; returns its intent. */
    private Intent started(Class<? extends Activity> screen) {
        // A one-slot array lets the polling condition hand its result out.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // getNextStartedActivity consumes the queue, so launches of other screens skipped here
            // are gone for later calls.
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Waits for the app to launch this screen, then runs it with the intent it was launched
        // with.
        return start(screen, started(screen));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist at once.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String id(JSONObject user) {
        // optString yields an empty string when user_id is missing, instead of throwing.
        return user.optString("user_id");
    }

    /** The user's public profile as Ben's device reads it. */
    private JSONObject info(JSONObject user) {
        try {
            // The request is always made with Ben's credentials, so Anna's profile is read as
            // another user sees it.
            return post("user_info", new JSONObject().put("user_id", id(ben)).put("user_token", ben.getString("user_token"))
                    .put("id", id(user))).getJSONObject("ResponseData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a profile photo, as the sign-up does; returns the user with it. */
    private static JSONObject withPhoto(JSONObject user) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 ARGB bitmap, encoded as PNG in memory, is enough for the upload to accept.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("img[]", "photo.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .addFormDataPart("data", new JSONObject().put("user_id", id(user)).put("user_token", user.getString("user_token")).toString())
                .build();
        // The API base URL comes from the dating.api.url system property and is joined directly
        // with the endpoint name.
        String reply = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("dating.api.url") + "upload_image").post(body).build()).execute().body().string();
        // Callers must use the returned ResponseData instead of the sign-up record to see the
        // images list.
        return new JSONObject(reply).getJSONObject("ResponseData");
    }

    /** Ben's device: a raw Socket.IO client speaking as the app's socket does. */
    private static final class Peer {
        final JSONObject user;
        final Socket socket;
        /**
         * Every "res" reply the server sends to Ben, kept until await takes it.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        Peer(JSONObject user) throws Exception {
            this.user = user;
            socket = IO.socket(System.getProperty("dating.chat.url"));
            // The listener is attached before connect, so no reply can arrive unheard.
            socket.on("res", args -> received.add((JSONObject) args[0]));
            socket.connect();
            // SIU binds this socket to Ben so that the server can route events to him.
            send("SIU", new JSONObject().put("device_token", "ben-device"));
        }

        void send(String en, JSONObject data) throws JSONException {
            // Adds Ben's credentials to the caller's object itself, so a reused object carries
            // them onward.
            data.put("user_id", id(user)).put("user_token", user.getString("user_token"));
            socket.emit("req", new JSONObject().put("en", en).put("data", data));
        }

        /** Waits for the next "res" of that name and takes it. */
        JSONObject await(String en) {
            JSONObject[] found = new JSONObject[1];
            waitFor(en, () -> {
                // Takes the earliest matching reply and removes it, so two awaits for CALL_DATA in
                // one test get the first and then the second answer. A CopyOnWriteArrayList
                // iterates over a snapshot, so removing inside the loop does not disturb it.
                for (JSONObject event : received) {
                    if (event.optString("en").equals(en)) {
                        received.remove(event);
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }
    }
}

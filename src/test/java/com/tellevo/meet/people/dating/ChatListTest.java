/*
 * Robolectric tests of the main screen's chat tab (match and message lists, search by name), of
 * message notifications from the app's socket, of the socket reconnect, and of the video and
 * location pickers. Users are signed up on the live API. signInAndConnect runs the launcher and
 * waits until the server sees the app's socket bound. A second Socket.IO client, made lazily in
 * createChat, speaks for the other user, and every reply it receives goes into received. Screens
 * opened through open() or openChatTab are kept in opened for tearDown; EventBus registration and
 * Constant.active are undone there.
 */
package com.tellevo.meet.people.dating;

import static com.tellevo.meet.people.dating.TestSupport.post;
import static com.tellevo.meet.people.dating.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.Activity.Dating_Activity;
import com.tellevo.meet.people.dating.Activity.Location_Get_Activity;
import com.tellevo.meet.people.dating.Activity.Splash_Activity;
import com.tellevo.meet.people.dating.Activity.Video_Activity;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.Fragment.Chat_Fragment;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The chat tab (matches, messages, search), the socket service's message notification, and the video and location pickers. */
@RunWith(AppTestRunner.class)
public class ChatListTest {

    /**
     * Controllers opened by open() and openChatTab, closed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Every "res" reply to the other user's socket, in arrival order and never removed.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * SocketEvents the app posts on the default EventBus, collected only while this test is
     * registered.
     */
    private final List<SocketEvent> appEvents = new CopyOnWriteArrayList<>();
    /**
     * Made on the first createChat; send() relies on it, so a chat must be created before any
     * message is sent.
     */
    private Socket other;

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        if (other != null) {
            other.disconnect();
        }
        // One test sets this flag to keep the service from notifying, so it is cleared here.
        Constant.active = false;
    }

    @Subscribe
    public void onSocketEvent(SocketEvent event) {
        appEvents.add(event);
    }

    // ---- matches list

    @Test
    public void tappingAMatchOpensItsChatWithTheCreatorOfTheChat() throws Exception {
        JSONObject ann = user("Ann", "2"), ben = user("Ben", "1");
        match(ann, ben);
        // Ben made the chat first, so Ben is its creator although Ann taps.
        String chatId = createChat(ben, ann);
        Dating_Activity main = openChatTab(ann);
        main.findViewById(R.id.matches).performClick();
        RecyclerView list = main.findViewById(R.id.matches_recycler);
        waitFor("the match listed", () -> count(list) == 1);

        // The intent must carry Ben's chat, with Ben as creator and as the other user.
        row(list, 0).performClick();
        Intent chat = started(main, Chat_Activity.class);
        assertEquals(chatId, chat.getStringExtra("chat_id"));
        assertEquals(ben.getString("user_id"), ((UsersInfo) chat.getSerializableExtra("chat_user_info")).getUserId());
        assertEquals(ben.getString("user_id"), chat.getStringExtra("chat_created_by"));
        assertEquals(ben.getString("user_id"), chat.getStringExtra("chat_created_to"));
        // The chat tab goes back to its messages page behind the chat screen.
        assertEquals(0, Chat_Fragment.message_viewpager.getCurrentItem());
    }

    @Test
    public void theSearchFiltersTheMatchesByFirstNameUntilItIsClosed() throws Exception {
        JSONObject ann = user("Ann", "2"), ben = user("Ben", "1"), cal = user("Cal", "1");
        match(ann, ben);
        match(ann, cal);
        Dating_Activity main = openChatTab(ann);
        main.findViewById(R.id.matches).performClick();
        RecyclerView list = main.findViewById(R.id.matches_recycler);
        waitFor("both matches listed", () -> count(list) == 2);

        // Opening the search hides the tab bar and shows the search field, which is a static view
        // on Chat_Fragment.
        main.findViewById(R.id.search_list).performClick();
        assertEquals(View.VISIBLE, Chat_Fragment.searchView.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab).getVisibility());
        ((EditText) Chat_Fragment.searchView.getChildAt(0)).setText("BE");
        assertEquals(1, count(list));
        assertEquals("Ben Test", ((TextView) row(list, 0).findViewById(R.id.msg_name)).getText().toString());
        // The row tapped is the one shown: Ben's chat, though Cal is first in the whole list.
        row(list, 0).performClick();
        assertEquals(ben.getString("user_id"), started(main, Chat_Activity.class).getStringExtra("chat_created_to"));

        // Back closes the search, not the main screen, and shows every match again.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab).getVisibility());
        assertEquals(2, count(list));
    }

    // ---- messages list and the socket service

    @Test
    public void aNewMessageUpdatesTheMessagesList() throws Exception {
        JSONObject ann = user("Ann", "2"), ben = user("Ben", "1");
        match(ann, ben);
        String chatId = createChat(ben, ann);
        Dating_Activity main = openChatTab(ann);
        // The messages list is the tab's default page, so no click is needed.
        RecyclerView list = main.findViewById(R.id.messages_recycler);
        waitFor("the chat listed", () -> count(list) == 1);
        // A chat with no messages hides the preview line.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.msg_contain).getVisibility());

        send(ben, chatId, ann, "Hello Ann");
        // The row count is checked again because the update may rebuild the list.
        waitFor("the last message shown", () -> count(list) == 1
                && "Hello Ann".contentEquals(((TextView) row(list, 0).findViewById(R.id.msg_contain)).getText()));
        TextView unread = row(list, 0).findViewById(R.id.msg_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // One message from Ben leaves one unread.
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void aMessageIsNotifiedOnlyWhileNoChatIsOpen() throws Exception {
        JSONObject ann = user("Ann", "2"), ben = user("Ben", "1");
        match(ann, ben);
        signInAndConnect(ann);
        String chatId = createChat(ben, ann);
        EventBus.getDefault().register(this);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // While the flag is set, as when a chat screen is open, an incoming message must post no
        // notification.
        Constant.active = true;
        send(ben, chatId, ann, "first");
        // The app's socket handled Ben's message once its RM event reaches the bus.
        waitFor("the first message at the app", () -> appEvents.stream().anyMatch(e -> e.getType().equals("RM")));
        // A second CC round trip orders things: its reply comes on the shared event thread, so any
        // notification for "first" would already exist.
        createChat(ben, ann);
        assertEquals(0, shadowOf(notifications).size());

        Constant.active = false;
        send(ben, chatId, ann, "second");
        // With the flag cleared, the next message posts exactly one notification.
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title text is matched word for word, as the service builds it.
        assertEquals("Ben Test was messages you.", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Dating_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("yes", tap.getStringExtra("chat_user"));
        // Tapping routes through Dating_Activity with a message routing, and the sender and chat
        // are stored for it.
        assertEquals(3, Prefrancemanager.getNotiType());
        assertEquals(ben.getString("user_id"), Prefrancemanager.getNotiMessageBy());
        assertEquals(chatId, Prefrancemanager.getNotiChatId());
    }

    @Test
    public void inAppModeALostSocketConnectsAgainAndOtherwiseIsDropped() throws Exception {
        JSONObject ann = user("Ann", "2");
        signInAndConnect(ann);
        // The app's static socket, set up by the launcher.
        Socket socket = Socketio_Class.socket;
        AtomicInteger connects = new AtomicInteger();
        // Counts connects from this point on, so the first reconnect brings it to 1.
        socket.on(Socket.EVENT_CONNECT, args -> connects.incrementAndGet());

        // The launcher turned app mode on.
        socket.disconnect();
        waitFor("connected again", () -> connects.get() == 1 && socket.connected());
        // A reconnect is complete only when SIU binds the socket again and the server shows the
        // user online.
        waitFor("signed in again", () -> online(ann));

        // With app mode off, a lost connection is not retried, and the static socket is set to
        // null.
        Prefrancemanager.putAppMode(false);
        socket.disconnect();
        waitFor("the socket dropped", () -> Socketio_Class.socket == null);
    }

    // ---- pickers

    @Test
    public void theVideoPickerReturnsARecordingFromTheCameraTile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<Video_Activity> c = open(Video_Activity.class);
        RecyclerView grid = c.get().findViewById(R.id.video_recycler);
        // Position 0 of the grid is the camera tile.
        row(grid, 0).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The recording file exists before the camera returns, at a path built from the name
        // stored in preferences.
        File recording = new File(Constant.send_videos_path, Prefrancemanager.getClickImage());
        assertTrue(recording.exists());
        // The result carries no data, so the picker must return the file it created itself.
        shadowOf(c.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(c.get().isFinishing());
        assertEquals(recording.getPath(), shadowOf(c.get()).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void theLocationPickerReturnsTheSpotAndItsPicture() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Location_Get_Activity> c = open(Location_Get_Activity.class);
        View use = c.get().findViewById(R.id.send_location);
        // Send stays disabled until a location fix arrives.
        assertFalse(use.isEnabled());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is delivered to the picker's location listener.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor("the fix shown", use::isEnabled);
        use.performClick();

        ShadowActivity shadow = shadowOf(c.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The coordinates come back as strings with the same digits that were set.
        assertEquals("48.8566", shadow.getResultIntent().getStringExtra("lat"));
        assertEquals("2.3522", shadow.getResultIntent().getStringExtra("long"));
        // The image extra is a file name in the app's private files directory; decoding it shows
        // the picture was written as a bitmap.
        File picture = c.get().getFileStreamPath(shadow.getResultIntent().getStringExtra("image"));
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
    }

    // ---- steps

    private static JSONObject user(String firstName, String gender) throws Exception {
        return TestSupport.signUp(firstName, gender, "1995-05-05", "3");
    }

    private static JSONObject creds(JSONObject user) throws Exception {
        // A fresh object on each call, so callers can add fields without touching the user record.
        return new JSONObject().put("user_id", user.getString("user_id")).put("user_token", user.getString("user_token"));
    }

    /** Both like each other, which makes them a match. */
    private static void match(JSONObject a, JSONObject b) throws Exception {
        // action "1" is sent both ways; two mutual likes make the match.
        post("like_dislike", creds(a).put("id", b.getString("user_id")).put("action", "1"));
        post("like_dislike", creds(b).put("id", a.getString("user_id")).put("action", "1"));
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Started without an intent, as the screen is on its own.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c;
    }

    /** Starts the app signed in as this user, as the launcher does; returns the main screen it opens. */
    private Intent signInAndConnect(JSONObject user) throws Exception {
        TestSupport.signIn(user);
        ActivityController<Splash_Activity> splash = open(Splash_Activity.class);
        // Waits for the launcher to start the main screen; the returned intent is reused by
        // openChatTab.
        Intent main = started(splash.get(), Dating_Activity.class);
        waitFor("the app online", () -> online(user));
        return main;
    }

    /** SIU binds the app's socket to the user, who then shows online. */
    private static boolean online(JSONObject user) {
        try {
            // A non-empty socket_id in the profile means the app's socket is bound to this user.
            return !post("user_info", creds(user).put("id", user.getString("user_id"))).getJSONObject("ResponseData").optString("socket_id").isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Dating_Activity openChatTab(JSONObject user) throws Exception {
        // The main screen is built from the intent the launcher produced, then switched to the
        // chat tab.
        ActivityController<Dating_Activity> c = Robolectric.buildActivity(Dating_Activity.class, signInAndConnect(user)).setup();
        opened.add(c);
        c.get().findViewById(R.id.chat).performClick();
        return c.get();
    }

    /**
     * The other user's device: a plain Socket.IO client that creates (or finds) the chat with CC.
     * Its reply comes on the one event thread all Socket.IO clients share, so the app's socket has
     * handled whatever reached it before.
     */
    private String createChat(JSONObject by, JSONObject to) throws Exception {
        // Made once per test; later calls reuse the same connection for either user.
        if (other == null) {
            other = IO.socket(System.getProperty("dating.chat.url"));
            other.on("res", args -> received.add((JSONObject) args[0]));
            other.connect();
        }
        // The number of CC replies counted beforehand lets the wait see this request's reply even
        // when earlier ones are still held.
        long before = received.stream().filter(r -> r.optString("en").equals("CC")).count();
        other.emit("req", new JSONObject().put("en", "CC").put("data", creds(by).put("chat_created_to", to.getString("user_id"))));
        waitFor("CC", () -> received.stream().filter(r -> r.optString("en").equals("CC")).count() > before);
        // Returns the chat_id of the earliest CC reply in received, not necessarily of the reply
        // just awaited.
        return received.stream().filter(r -> r.optString("en").equals("CC")).findFirst().get().getJSONObject("data").getString("chat_id");
    }

    private void send(JSONObject by, String chatId, JSONObject to, String text) throws Exception {
        // message_local_key comes from nanoTime, so each send carries a different key.
        other.emit("req", new JSONObject().put("en", "SM").put("data", creds(by).put("chat_id", chatId)
                .put("message_to", to.getString("user_id")).put("message", text).put("message_type", "1")
                .put("message_local_key", String.valueOf(System.nanoTime()))));
    }

    private static Intent started(Activity from, Class<?> screen) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " started", () -> {
            // Drains the activity's start queue until a match is found; the intents passed over
            // are consumed and lost.
            for (Intent i = shadow.getNextStartedActivity(); i != null && found[0] == null; i = shadow.getNextStartedActivity()) {
                // Intents without a component are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int count(RecyclerView list) {
        // -1 when no adapter is set yet, so a count of 0 always means an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row view at a position, laid out as the screen would. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds its rows only when laid out; measuring and laying out at 320×470
        // makes the rows within that box findable.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row outside the laid-out box has no holder, and the test stops here.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }
}

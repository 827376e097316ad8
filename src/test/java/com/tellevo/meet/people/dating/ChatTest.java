/*
 * Runs the chat screen against the HTTP backend and the Socket.IO chat server, whose URLs come
 * from system properties, while a second raw socket client plays the other user. Each test starts
 * from the same setup: two users sign up and like each other, the app signs in as the first, and
 * the peer creates the chat with CC, whose row is then read from the first user's chat list.
 * open() starts Chat_Activity with that row as extras and returns only once an LM SocketEvent has
 * reached EventBus. Results are checked three ways: the adapter rows on screen, the app's SQLite
 * store through stored(), and the server's replies, seen by the peer or read back through
 * chat_list.
 */
package com.tellevo.meet.people.dating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tellevo.meet.people.dating.Activity.Chat_Activity;
import com.tellevo.meet.people.dating.Activity.Gallery_Activity;
import com.tellevo.meet.people.dating.Activity.Location_Get_Activity;
import com.tellevo.meet.people.dating.Activity.Video_Activity;
import com.tellevo.meet.people.dating.Activity.Videocall_Activity;
import com.tellevo.meet.people.dating.Adapter.Chat_Adapter;
import com.tellevo.meet.people.dating.ApiModels.MessageData;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Database.Database;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;

import io.socket.client.IO;
import io.socket.client.Socket;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The chat screen between two matched users. The signed-in user drives Chat_Activity; the other user
 * is another device: a raw Socket.IO client of its own.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {

    /**
     * The Robolectric application, used to grant permissions, open the app's Database and register
     * content in its resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * me and other are the signUp results, which carry the user_id and user_token that auth()
     * copies; chatRow is this chat's row in me's chat list and holds the extras open() passes.
     */
    private JSONObject me, other, chatRow;
    private Peer peer;
    /**
     * Set by open(); tests that destroy the activity themselves set it back to null so close()
     * does not destroy it twice.
     */
    private ActivityController<Chat_Activity> controller;

    @Before
    public void matchAndChat() throws Exception {
        // Every test runs with fresh users, so the chat list read below holds only this chat.
        me = TestSupport.signUp("Ann", "2", "1995-04-02", "1");
        other = TestSupport.signUp("Bob", "1", "1993-01-01", "2");
        withPhoto(other);
        // Each side likes the other, which makes them a match; the CC that follows creates the
        // chat between them.
        TestSupport.post("like_dislike", auth(me).put("id", other.getString("user_id")).put("action", "1"));
        TestSupport.post("like_dislike", auth(other).put("id", me.getString("user_id")).put("action", "1"));
        // From here on, the app itself acts as me.
        TestSupport.signIn(me);
        peer = new Peer(other);
        peer.emit("CC", new JSONObject().put("chat_created_to", me.getString("user_id")));
        // Any CC reply will do: it shows the server has created the chat before chat_list is read
        // below.
        peer.await("CC", d -> true);
        // The extras come from the signed-in user's chat list, as Messages_Adapter gives them.
        chatRow = TestSupport.post("chat_list", auth(me).put("page", "1")).getJSONObject("ResponseData")
                .getJSONArray("info").getJSONObject(0);
    }

    @After
    public void close() {
        // Null when no activity was opened or a test already destroyed it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // peer is always set in setup, so it is disconnected even when a test fails.
        peer.socket.disconnect();
    }

    @Test
    public void textIsEchoedStoredAndReceivedAndTheReplyIsShownAndRead() throws Exception {
        Chat_Activity chat = open();
        ((EditText) chat.findViewById(R.id.write_msg)).setText("Hello Bob");
        // The send button only has to be visible once the input holds text.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.send_btn).getVisibility());
        chat.findViewById(R.id.send_btn).performClick();

        // The server's RM to the peer carries the sender in message_by, which must be me.
        JSONObject got = peer.await("RM", d -> d.getString("message").equals("Hello Bob"));
        assertEquals(me.getString("user_id"), got.getString("message_by"));
        TestSupport.waitFor("the echo on screen", () -> count(chat) == 1);
        assertEquals("Hello Bob", text(row(chat, 0), R.id.send_msg));
        // The input is emptied once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.write_msg)).getText().toString());
        MessageData stored = stored().get(0);
        assertEquals("Hello Bob", stored.getMessage());
        // The stored row is marked as sent once the server has taken the message.
        assertTrue(stored.isSuccessSend());

        // message_type "1" is a text message; message_local_key is the sender's own key for it.
        peer.emit("SM", new JSONObject().put("chat_id", chatId()).put("message_to", me.getString("user_id"))
                .put("message", "Hi Ann").put("message_type", "1").put("message_local_key", "b1"));
        TestSupport.waitFor("the reply on screen", () -> count(chat) == 2);
        // Row 1 is the reply, so it must take the received-message layout and not the sent one.
        assertEquals(Chat_Adapter.RECEIVE_MSG, Chat_Activity.chat_recycler.getAdapter().getItemViewType(1));
        assertEquals("Hi Ann", text(row(chat, 1), R.id.recive_msg));
        assertEquals(2, stored().size());
        // The read receipt (UMRS) leaves no unread message in the list of chats.
        TestSupport.waitFor("the reply read", () -> "0".equals(myChat().optString("unread_count")));
    }

    @Test
    public void aPartnerWithoutAPhotoStillShowsTheirMessages() throws Exception {
        // Emptying images before open() means the UsersInfo extra carries a partner with no photo.
        chatRow.getJSONObject("user_info").put("images", new org.json.JSONArray());
        Chat_Activity chat = open();
        peer.emit("SM", new JSONObject().put("chat_id", chatId()).put("message_to", me.getString("user_id"))
                .put("message", "Hi Ann").put("message_type", "1").put("message_local_key", "b1"));
        TestSupport.waitFor("the message on screen", () -> count(chat) == 1);
        assertEquals("Hi Ann", text(row(chat, 0), R.id.recive_msg));
    }

    @Test
    public void aVideoWhoseDownloadFailsCanBeFetchedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Chat_Activity chat = open();
        peer.emit("SM", new JSONObject().put("chat_id", chatId()).put("message_to", me.getString("user_id"))
                .put("message", "").put("message_type", "3").put("message_files", "/gone.mp4").put("message_local_key", "b3"));
        TestSupport.waitFor("the video on screen", () -> count(chat) == 1);
        View row = row(chat, 0);
        row.findViewById(R.id.recive_video).performClick();
        // Tapping the video starts the download, which shows the row's progress view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_progress).getVisibility());
        TestSupport.waitFor("the failed download", () -> row.findViewById(R.id.video_progress).getVisibility() == View.GONE);
        // After the failure the row offers the download again, and no partial file is left in the
        // videos folder.
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_down).getVisibility());
        assertFalse(new File(Constant.videos_path, "gone.mp4").exists());
    }

    @Test
    public void aStoredMessageWithoutAServerIdIsReadBack() {
        // A message queued before the server has answered: it has no server id and no deleted-by
        // value.
        MessageData pending = new MessageData();
        pending.setMessageLocalKey("no-id");
        pending.setMessageTo(1);
        pending.setMessageBy(2);
        pending.setMessageType(1);
        // stored() filters on the chat id, so the row must carry chatRow's id to be read back.
        pending.setChatId(Integer.valueOf(chatRow.optString("chat_id")));
        pending.setStatus(0);
        pending.setMessage("queued");
        new Database(app).addChat(pending);
        MessageData back = stored().get(0);
        assertEquals("queued", back.getMessage());
        // Both fields stay null when read back, rather than turning into a default number.
        assertNull(back.getId());
        assertNull(back.getMessageDeletedBy());
    }

    @Test
    public void historyAfterTheNewestStoredMessageComesBackOnReopen() throws Exception {
        Chat_Activity chat = open();
        ((EditText) chat.findViewById(R.id.write_msg)).setText("first");
        chat.findViewById(R.id.send_btn).performClick();
        TestSupport.waitFor("the echo", () -> count(chat) == 1);
        // Closing the screen means the next message arrives while the chat is not open.
        controller.pause().stop().destroy();
        controller = null;

        peer.emit("SM", new JSONObject().put("chat_id", chatId()).put("message_to", me.getString("user_id"))
                .put("message", "while away").put("message_type", "1").put("message_local_key", "b2"));
        // The peer waits for the server's own RM for this message, so the server has handled it
        // before the chat reopens.
        peer.await("RM", d -> d.getString("message").equals("while away"));

        Chat_Activity again = open();
        // The store already holds "first", so on reopen only the missed message is added: two rows
        // on screen and two in the store, with no copy of "first".
        TestSupport.waitFor("the missed message", () -> count(again) == 2);
        assertEquals("first", text(row(again, 0), R.id.send_msg));
        assertEquals("while away", text(row(again, 1), R.id.recive_msg));
        assertEquals(2, stored().size());
        controller.pause().stop().destroy();
        controller = null;

        // With nothing stored (another device), the whole history comes back.
        new Database(app).deleteTable();
        Chat_Activity fresh = open();
        TestSupport.waitFor("the whole history", () -> count(fresh) == 2);
        assertEquals("first", text(row(fresh, 0), R.id.send_msg));
    }

    @Test
    public void photoVideoAudioAndLocationReachTheOtherUserWithTheirFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Chat_Activity chat = open();

        // Each attachment follows the same steps: pick from the attachment panel, hand a result
        // back to the screen, then wait until the peer sees the RM.
        Intent pick = pickWith(chat, R.id.sel_image, Gallery_Activity.class);
        File photo = file(app.getCacheDir(), "photo.jpg", "photo bytes");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        // message_type 2 with an empty message is the photo; the location below is also type 2,
        // but its message is not empty.
        JSONObject rm = peer.awaitEvent("RM", d -> d.getInt("message_type") == 2 && d.getString("message").isEmpty());
        String name = rm.getJSONObject("data").getString("message_files");
        // The app keeps a copy of the sent photo in send_photos_path under the uploaded name
        // without its slashes; it must match, byte for byte, what the backend serves.
        assertArrayEquals(Files.readAllBytes(new File(Constant.send_photos_path, name.replace("/", "")).toPath()), download(rm));
        TestSupport.waitFor("the photo sent", () -> stored().stream().allMatch(MessageData::isSuccessSend));
        assertEquals(Chat_Adapter.SEND_IMAGE, Chat_Activity.chat_recycler.getAdapter().getItemViewType(0));

        pick = pickWith(chat, R.id.sel_video, Video_Activity.class);
        File video = file(app.getCacheDir(), "clip.mp4", "video bytes");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        rm = peer.awaitEvent("RM", d -> d.getInt("message_type") == 3);
        assertEquals("video bytes", new String(download(rm), StandardCharsets.UTF_8));

        // The audio picker is an implicit intent, so there is no component to check, only its MIME
        // type.
        pick = pickWith(chat, R.id.sel_audio, null);
        assertEquals("audio/*", pick.getType());
        Uri song = Uri.parse("content://media/external/audio/media/7");
        // The fake content URI is backed by these bytes, which the app reads when it uploads the
        // clip.
        shadowOf(app.getContentResolver()).registerInputStream(song, new ByteArrayInputStream("audio bytes".getBytes()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        rm = peer.awaitEvent("RM", d -> d.getInt("message_type") == 4);
        assertEquals("audio bytes", new String(download(rm), StandardCharsets.UTF_8));

        pick = pickWith(chat, R.id.sel_location, Location_Get_Activity.class);
        // The location picker hands back only a file name; the snapshot must already be in the
        // app's private files folder under that name.
        try (FileOutputStream out = chat.openFileOutput("snapshot.png", 0)) {
            out.write("map bytes".getBytes());
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("lat", "12.5").putExtra("long", "77.25").putExtra("image", "snapshot.png"));
        // The location message is the latitude and longitude joined by an underscore; for 12.5 and
        // 77.25 that gives "12.5_77.25".
        rm = peer.awaitEvent("RM", d -> d.getString("message").equals("12.5_77.25"));
        assertEquals(2, rm.getJSONObject("data").getInt("message_type"));
        assertEquals("map bytes", new String(download(rm), StandardCharsets.UTF_8));
        // All four attachments end up stored and marked as sent; the location is the fourth row.
        TestSupport.waitFor("all four sent", () -> stored().size() == 4 && stored().stream().allMatch(MessageData::isSuccessSend));
        assertEquals(Chat_Adapter.SEND_LOCATION, Chat_Activity.chat_recycler.getAdapter().getItemViewType(3));
    }

    @Test
    public void aRefusedUploadIsMarkedFailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Chat_Activity chat = open();
        // Signing me out on the server makes the token the app holds invalid, so the upload is
        // refused.
        TestSupport.post("logout", auth(me));
        Intent pick = pickWith(chat, R.id.sel_image, Gallery_Activity.class);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("path", file(app.getCacheDir(), "photo.jpg", "photo bytes").getPath()));
        // The photo's row appears before the upload result comes in.
        TestSupport.waitFor("the placeholder", () -> count(chat) == 1);
        // On refusal the row stops its progress and shows the retry control instead.
        TestSupport.waitFor("the failure", () -> row(chat, 0).findViewById(R.id.image_send_down).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.image_send_progress).getVisibility());
        assertFalse(stored().get(0).isSuccessSend());
    }

    @Test
    public void aHeldMicSendsAVoiceClipAndASlideLeftCancelsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Chat_Activity chat = open();
        View mic = chat.findViewById(R.id.send_voice);
        TextView timer = chat.findViewById(R.id.recording_time_text);

        // x is the touch's horizontal position: 10 stays on the mic, while the later -5000 is a
        // slide far to the left.
        touch(mic, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.record_panel).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_lay).getVisibility());
        recordFor(timer);
        // Lifting the finger after a second of recording sends the clip: an RM of type 4 whose
        // message is "record".
        touch(mic, MotionEvent.ACTION_UP, 10);
        assertEquals(View.GONE, chat.findViewById(R.id.record_panel).getVisibility());
        JSONObject rm = peer.awaitEvent("RM", d -> d.getInt("message_type") == 4 && d.getString("message").equals("record"));
        assertFalse(rm.getJSONObject("data").getString("message_files").isEmpty());
        TestSupport.waitFor("the clip sent", () -> stored().size() == 1 && stored().get(0).isSuccessSend());
        assertEquals(Chat_Adapter.SEND_AUDIO, Chat_Activity.chat_recycler.getAdapter().getItemViewType(0));

        touch(mic, MotionEvent.ACTION_DOWN, 10);
        recordFor(timer);
        // Sliding left while recording cancels it and brings the text input back.
        touch(mic, MotionEvent.ACTION_MOVE, -5000);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_lay).getVisibility());
        touch(mic, MotionEvent.ACTION_UP, -5000);
        // The cancelled recording adds nothing: still one row and one stored message.
        assertEquals(1, count(chat));
        assertEquals(1, stored().size());
    }

    @Test
    public void clearEmptiesTheChatHereAndOnTheServerAndDeleteClosesIt() throws Exception {
        Chat_Activity chat = open();
        ((EditText) chat.findViewById(R.id.write_msg)).setText("soon gone");
        chat.findViewById(R.id.send_btn).performClick();
        TestSupport.waitFor("the echo", () -> count(chat) == 1);
        // Clearing is only meaningful once the server holds the message as the chat's last one.
        TestSupport.waitFor("the server's last message", () -> !myChat().isNull("last_message_info"));

        // Opens the overflow menu; the items are then chosen through the activity's own menu
        // callback.
        chat.findViewById(R.id.more).performClick();
        chat.onMenuItemClick(new RoboMenuItem(R.id.clear_chat));
        // Clearing empties the list and the local store at once; the server side catches up later.
        assertEquals(0, count(chat));
        assertTrue(stored().isEmpty());
        TestSupport.waitFor("the server to clear", () -> myChat().isNull("last_message_info"));

        chat.onMenuItemClick(new RoboMenuItem(R.id.delete_chat));
        // Deleting the chat closes the screen and removes the chat from the server's list.
        assertTrue(chat.isFinishing());
        TestSupport.waitFor("the chat to leave the list", () -> myChat() == null);
    }

    @Test
    public void callButtonsNeedTheSubscription() throws Exception {
        Chat_Activity chat = open();
        // Without a subscription, both call buttons only show the premium dialog and start no
        // activity.
        chat.findViewById(R.id.voice_call).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertTrue(premium.findViewById(R.id.premium_view) != null);
        premium.dismiss();
        chat.findViewById(R.id.video_call).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(chat).getNextStartedActivity());

        // With the regular subscription and the call permissions granted, the video call starts,
        // addressed to the other user.
        Prefrancemanager.putSubscriptionRegular(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.video_call).performClick();
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(Videocall_Activity.class.getName(), call.getComponent().getClassName());
        assertEquals(other.getString("user_id"), call.getStringExtra("message_to"));
    }

    // ---- the app side

    /** Opens the chat and, as a user does before typing, waits until the screen has its history (LM). */
    private Chat_Activity open() throws JSONException {
        // The subscriber is registered before setup so that an LM arriving during setup is not
        // missed.
        History history = new History();
        EventBus.getDefault().register(history);
        Intent intent = new Intent(app, Chat_Activity.class)
                .putExtra("chat_id", chatId())
                .putExtra("chat_user_info", new Gson().fromJson(chatRow.getJSONObject("user_info").toString(), UsersInfo.class))
                .putExtra("chat_created_by", chatRow.getString("chat_created_by"))
                .putExtra("chat_created_to", chatRow.getString("chat_created_to"));
        controller = Robolectric.buildActivity(Chat_Activity.class, intent).setup();
        TestSupport.waitFor("the chat's history", () -> history.loaded);
        // Unregistered so this History receives nothing after open() returns; each call uses a new
        // one.
        EventBus.getDefault().unregister(history);
        return controller.get();
    }

    /** Sees the history (LM) reach the app: the server has answered the screen's LM by then. */
    public static final class History {
        volatile boolean loaded;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSocketEvent(SocketEvent event) {
            // |= keeps loaded true once an LM has been seen, whatever events follow it.
            loaded |= event.getType().equals("LM");
        }
    }

    private String chatId() throws JSONException {
        return chatRow.getString("chat_id");
    }

    /** Opens the attachment panel, taps an option and returns the picker it started. */
    private static Intent pickWith(Chat_Activity chat, int option, Class<?> picker) {
        // The tool button shows the attachment panel, and choosing an option must hide it again.
        chat.findViewById(R.id.tool_click).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.frag_container).getVisibility());
        chat.findViewById(option).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.frag_container).getVisibility());
        // Takes the started intent from the shadow, so each call sees only the picker started by
        // this tap.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // A null picker skips the component check for implicit intents such as the audio picker.
        if (picker != null) {
            assertEquals(picker.getName(), pick.getComponent().getClassName());
        }
        return pick;
    }

    private static int count(Chat_Activity chat) {
        // Reads the screen's static chat_recycler.
        return Chat_Activity.chat_recycler.getAdapter().getItemCount();
    }

    /** Lays the list out and returns the row at this position. */
    private static View row(Chat_Activity chat, int position) {
        RecyclerView list = Chat_Activity.chat_recycler;
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null; 6000 px of height leaves room for every
        // row these tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the recording run past its first second (the timer reads the looper's clock). */
    private static void recordFor(TextView timer) {
        // Moves the main looper's clock two seconds, then waits until the timer no longer reads
        // 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor("a second recorded", () -> !timer.getText().toString().equals("00:00"));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event's down and event times are both now; y is fixed at 10 and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** The messages of this chat in the app's SQLite store. */
    private List<MessageData> stored() {
        // The app stores chat ids as numbers, so they are compared to chatRow's id as strings.
        return new Database(app).getAllChat().stream()
                .filter(m -> String.valueOf(m.getChatId()).equals(chatRow.optString("chat_id"))).collect(Collectors.toList());
    }

    /** This chat in the signed-in user's chat list on the server, or null. */
    private JSONObject myChat() {
        try {
            // Reads only the first page, which is enough here because each test's user has just
            // this one chat.
            org.json.JSONArray info = TestSupport.post("chat_list", auth(me).put("page", "1"))
                    .getJSONObject("ResponseData").getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                if (info.getJSONObject(i).getString("chat_id").equals(chatId())) {
                    return info.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so the method can be called from waiting
            // conditions without a throws clause.
            throw new AssertionError(e);
        }
    }

    private static JSONObject auth(JSONObject user) throws JSONException {
        // The id and token body that every backend call in these tests sends.
        return new JSONObject().put("user_id", user.getString("user_id")).put("user_token", user.getString("user_token"));
    }

    private static File file(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Uploads a profile photo, as the sign-up does (every user has one). */
    private static void withPhoto(JSONObject user) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("img[]", "photo.png", RequestBody.create(MediaType.parse("image/png"), "photo".getBytes()))
                .addFormDataPart("data", auth(user).toString())
                .build();
        // The upload response is closed without being checked; only the photo it stores matters.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("dating.api.url") + "upload_image")
                .post(body).build()).execute().close();
    }

    /** The file of an RM, downloaded from the backend as the other device would. */
    private static byte[] download(JSONObject rm) throws Exception {
        // The file URL is the event's file_base_url followed by the data's message_files path.
        try (InputStream in = new URL(rm.getString("file_base_url") + rm.getJSONObject("data").getString("message_files")).openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- the other device

    interface Check {
        /**
         * May throw JSONException so that checks can read fields directly; awaitEvent treats that
         * as no match.
         */
        boolean test(JSONObject data) throws JSONException;
    }

    /**
     * The other user's device: a Socket.IO client that sends requests as that user and keeps every
     * reply it gets.
     */
    private static final class Peer {
        final JSONObject user;
        final Socket socket;
        /**
         * Socket callbacks add to this list on their own thread while awaitEvent walks through it
         * and removes from it, so a copy-on-write list is used.
         */
        final List<JSONObject> events = new CopyOnWriteArrayList<>();

        Peer(JSONObject user) throws Exception {
            this.user = user;
            IO.Options options = new IO.Options();
            // forceNew gives this client its own connection instead of sharing one with any other
            // socket to the same URL.
            options.forceNew = true;
            socket = IO.socket(System.getProperty("dating.chat.url"), options);
            // Every server reply arrives under "res" as a JSON object with en and data fields.
            socket.on("res", args -> events.add((JSONObject) args[0]));
            socket.connect();
        }

        void emit(String en, JSONObject data) throws JSONException {
            // Writes the peer's credentials into the caller's data object, then sends it wrapped
            // as {en, data} on "req".
            data.put("user_id", user.getString("user_id")).put("user_token", user.getString("user_token"));
            socket.emit("req", new JSONObject().put("en", en).put("data", data));
        }

        /** Waits for an event of this name whose data passes the check; returns its data. */
        JSONObject await(String en, Check check) throws JSONException {
            return awaitEvent(en, check).getJSONObject("data");
        }

        JSONObject awaitEvent(String en, Check check) {
            JSONObject[] found = new JSONObject[1];
            TestSupport.waitFor(en + " at the other device", () -> {
                for (JSONObject e : events) {
                    try {
                        if (e.getString("en").equals(en) && check.test(e.getJSONObject("data"))) {
                            // A matched event is removed, so a later wait with the same check
                            // cannot return it a second time.
                            events.remove(e);
                            // found holds the match so the lambda can pass it out to the caller.
                            found[0] = e;
                            return true;
                        }
                    } catch (JSONException ignored) {
                        // another shape of data: not this event
                    }
                }
                return false;
            });
            return found[0];
        }
    }
}

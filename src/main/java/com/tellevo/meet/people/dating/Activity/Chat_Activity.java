/*
 * Runs a one-to-one chat screen. It loads one chat's stored messages from the local Database,
 * shows them through Chat_Adapter, and sends JSON events with socketEventCall, each carrying an
 * "en" name and a "data" object. Opening the screen sends JCR, and the reply to it asks for
 * messages with LM; LM and RM replies arrive through EventBus on the main thread, where they are
 * stored, shown and acknowledged with UMRS. Text goes out directly as SM. Photos, videos, picked
 * audio, locations and voice recordings first get a pending entry from messageAdd, then an upload
 * whose result in OnFileResponse builds the SM event. The server's echo finds the pending entry
 * again by its message_local_key, and upload errors mark that entry failed.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.tellevo.meet.people.dating.Adapter.Chat_Adapter;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.ApiModels.Message;
import com.tellevo.meet.people.dating.ApiModels.MessageData;
import com.tellevo.meet.people.dating.ApiModels.UsersInfo;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Database.Database;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.Fragment.Tool_Fragment;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.ImageCompression;
import com.tellevo.meet.people.dating.Utils.ImageFilePath;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Socketio_Class;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;

import io.socket.client.Socket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat_Activity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "Chat_Activity";

    /**
     * Request code for the three REQUESTED_PERMISSIONS asked before a video call;
     * onRequestPermissionsResult starts the call under this code only when all three are granted.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so the container holding Tool_Fragment is reachable without an instance; touching
     * the input or most buttons hides it, and tool_click toggles it.
     */
    public static FrameLayout frag_container;
    private FragmentTransaction transaction;
    Tool_Fragment tool_fragment = new Tool_Fragment();
    private ImageView tool_click, back_chat, send_btn, send_voice, voice_call, video_call, more;
    private CustomTextView chat_name;
    /**
     * Also static; initAdapter stacks it from the end, and the LM branch scrolls it to the first
     * newly loaded message.
     */
    public static RecyclerView chat_recycler;
    /**
     * Screen width in pixels less the _58sdp dimension, set in initView; the slide-to-cancel
     * limits of the voice button are derived from it.
     */
    private int width;
    private double lat, lang;
    private EditText write_msg;
    private UsersInfo chat_user_info;
    private MainUser user;
    private Chat_Adapter chat_adapter;
    /**
     * Scratch list for one LM reply; it is replaced by the reply's data list each time.
     */
    ArrayList<MessageData> chat_list = new ArrayList<>();
    private String formatted;
    private Database database;
    /**
     * Every row from the Database, read once in onCreate and filtered by chat_id into
     * data_chat_list.
     */
    ArrayList<MessageData> temp_chat_list = new ArrayList<>();
    /**
     * Messages of this chat in date order. It is handed to Chat_Adapter, supplies the last_id of
     * LM, and is searched by message_local_key when a server echo or an upload error arrives.
     */
    ArrayList<MessageData> data_chat_list = new ArrayList<>();
    /**
     * Local key of the pending file message, the current time in milliseconds as text; it becomes
     * message_local_key, which is how later replies find the entry.
     */
    private String key;
    private String files;
    private String source;
    private View slideText;
    /**
     * distCanMove is how far left the finger may slide before the recording is dropped;
     * startedDraggingX stays -1 until the finger reaches the slide hint, then holds the x where
     * dragging began.
     */
    private float distCanMove, startedDraggingX = -1;
    private LinearLayout msg_lay;
    /**
     * Path of the current recording, kept so stoprecord can attach and upload it.
     */
    private String outputFile;
    private MediaRecorder myRecorder;
    /**
     * Recording clock. startTime is the uptime at start, and MyTimerTask derives the elapsed time
     * from it; timeSwapBuff is never changed from 0 in this class, so updatedTime equals
     * timeInMilliseconds.
     */
    private long startTime = 0L;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private Timer timer;
    private TextView recordTimeText;
    private FrameLayout record_panel;
    boolean record = true;
    /**
     * Intent extras passed unchanged to the delete and clear chat requests.
     */
    private String chat_created_by;
    private String chat_created_to;
    private String chat_id;

    private Socket socket;
    private int scroll_pos = 0;
    /**
     * Upload kind set before each uploadChatFile call: 2 for a gallery image, 3 for a video, 4 for
     * picked audio, 5 for a location, 6 for a voice recording. OnFileResponse branches on it to
     * pick the local folder and message_type.
     */
    int temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chat_name = (CustomTextView) findViewById(R.id.chat_name);
        EventBus.getDefault().register(this);
        user = getMainUser();
        // Reuses the shared socket; when none exists yet, a Socketio_Class is built for the user
        // and connected.
        socket = Socketio_Class.socket;
        if (socket == null) {
            Socketio_Class socketClass = new Socketio_Class(Chat_Activity.this, user);
            socketClass.socketConnect();
        }
        chat_created_by = getIntent().getStringExtra("chat_created_by");
        chat_created_to = getIntent().getStringExtra("chat_created_to");
        chat_id = getIntent().getStringExtra("chat_id");
        // chat_user_info and chat_id must be in the intent, because the name line and the filter
        // below dereference them directly.
        chat_user_info = (UsersInfo) getIntent().getSerializableExtra("chat_user_info");
        chat_name.setText(chat_user_info.getFirstName() + " " + chat_user_info.getLastName());
        database = new Database(Chat_Activity.this);
        Log.d(TAG, "onCreate: ====>" + chat_created_by + " " + chat_created_to + " ");
        temp_chat_list.clear();
        data_chat_list.clear();
        // Every stored message is read, and only those whose chat id equals chat_id are kept. An
        // entry the server had not confirmed when the screen opens is marked failed and written
        // back, so it shows as failed rather than as still pending.
        temp_chat_list.addAll(database.getAllChat());
        for (int i = 0; i < temp_chat_list.size(); i++) {
            if (chat_id.equals(String.valueOf(temp_chat_list.get(i).getChatId()))) {
                if (!temp_chat_list.get(i).isSuccessSend()) {
                    temp_chat_list.get(i).setFailed(true);
                    database.updateChat(temp_chat_list.get(i));
                }
                data_chat_list.add(temp_chat_list.get(i));
            }
        }

        // All dates use one pattern in local time, so StringDateComparator gives oldest-first
        // order and the last entry is the newest; the LM request relies on that for last_id.
        Collections.sort(data_chat_list, new StringDateComparator());
        scroll_pos = data_chat_list.size() - 1;
        // initView must run first, because the fragment, the listeners and the adapter all use the
        // views it looks up.
        initView();
        initFrag();
        initListener();
        joinChatRoom();
        initAdapter(data_chat_list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Constant.active is true only between onStart and onStop of this screen.
        Constant.active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constant.active = false;
    }

    /**
     * Sends JCR with the user's id, token and chat_id; its reply is handled by the JCR branch of
     * onSocketEvent, which then requests the messages.
     */
    private void joinChatRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "JCR");
            JSONObject data = new JSONObject();
            data.put("user_id", user.getUserId());
            data.put("user_token", user.getUserToken());
            data.put("chat_id", chat_id);

            jsonObject.put("data", data);
            socketEventCall(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by EventBus on the main thread for each SocketEvent and dispatches on the event type;
     * types other than JCR, RM and LM are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent socketEvent) {
        if (socketEvent.getType().equals("JCR")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("en", "LM");
                JSONObject data = new JSONObject();
                data.put("user_id", user.getUserId());
                data.put("user_token", user.getUserToken());
                data.put("chat_id", chat_id);
                // last_id asks for messages after the newest local one, with is_new 1; an empty
                // chat sends last_id 0 and is_new 0. Example: a local list ending with id 57 sends
                // last_id "57".
                if (data_chat_list.size() != 0) {
                    data.put("last_id", String.valueOf(data_chat_list.get(data_chat_list.size() - 1).getId()));
                    data.put("is_new", "1");
                } else {
                    data.put("last_id", "0");
                    data.put("is_new", "0");
                }

                jsonObject.put("data", data);
                socketEventCall(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (socketEvent.getType().equals("RM")) {
            Log.d(TAG, "onScoketResponce: ====>" + socketEvent.getJsonObject());
            try {
                JSONObject jsnobject = socketEvent.getJsonObject();
                Gson gson = new Gson();
                // The data field becomes one MessageData. Ids are compared as numbers, so both
                // user ids must parse as integers or parseInt throws.
                MessageData response = gson.fromJson(jsnobject.getString("data"), MessageData.class);
                if (response.getMessageBy() != Integer.parseInt(user.getUserId())) {
                    // A message from the other user is stored and appended. A message from any
                    // third id is neither stored nor shown, though it is still acknowledged below.
                    if (response.getMessageBy() == Integer.parseInt(chat_user_info.getUserId())) {
                        response.setStatus(0);
                        response.setSuccessSend(true);
                        response.setMessageDeletedBy(0);
                        // The created date is the device clock at arrival, in the same pattern
                        // messageAdd uses, so the comparator can order it with the rest.
                        response.setBaseUrl(socketEvent.getJsonObject().getString("file_base_url"));

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Date date = new Date();
                        String format1 = format.format(date);
                        response.setCreatedDate(format1);
                        response.setFailed(false);
                        database.addChat(response);
                        chat_adapter.addMessage(response);
                    }
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    Date date = new Date();
                    String format1 = format.format(date);
                    response.setCreatedDate(format1);
                    response.setStatus(0);
                    response.setBaseUrl(socketEvent.getJsonObject().getString("file_base_url"));
                    response.setMessageDeletedBy(0);
                    response.setSuccessSend(true);
                    response.setFailed(false);

                    // Only text, type 1, has no pending entry, because send_btn sends it without
                    // messageAdd, so it is added as new. Every other type replaces the entry
                    // messageAdd created with the same message_local_key.
                    if (response.getMessageType() != 1) {
                        database.updateChat(response);
                        // Searches back from the newest entry and stops at the first with the same
                        // key; when none matches, only the database row is updated.
                        for (int i = data_chat_list.size() - 1; i >= 0; i--) {
                            if (data_chat_list.get(i).getMessageLocalKey().equals(response.getMessageLocalKey())) {
                                data_chat_list.set(i, response);
                                // Within this class a type 2 entry with a non-empty message comes
                                // from the location path, which stores lat_lang there; that row is
                                // swapped in the list without a redraw, while an image row is
                                // redrawn.
                                if (response.getMessageType() == 2) {
                                    if (TextUtils.isEmpty(response.getMessage())) {
                                        chat_adapter.notifyItemChanged(data_chat_list.indexOf(response));
                                    }
                                } else {
                                    chat_adapter.notifyItemChanged(data_chat_list.indexOf(response));
                                }
                                break;
                            }
                        }
                    } else {
                        database.addChat(response);
                        chat_adapter.addMessage(response);
                    }
                }
                // Every RM, incoming or echoed, is acknowledged with UMRS for its id.
                lastMessageEvent(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (socketEvent.getType().equals("LM")) {
            Log.d(TAG, "onScoketResponce: ====>" + socketEvent.getJsonObject());
            chat_list.clear();

            JSONObject jsnobject = socketEvent.getJsonObject();
            Gson gson = new Gson();
            // The whole reply is parsed as a Message, and addBase hands it to the adapter before
            // any row is added.
            Message response = gson.fromJson(jsnobject.toString(), Message.class);
            chat_adapter.addBase(response);

            chat_list = response.getData();
            // The server list is reversed before appending, and its final element after reversal
            // is the one acknowledged below.
            Collections.reverse(chat_list);

            // Row count before appending, so the scroll below lands on the first newly loaded
            // message.
            int size = data_chat_list.size();
            for (int i = 0; i < chat_list.size(); i++) {
                try {
                    // Server times are parsed as UTC and rewritten in the device zone in the same
                    // pattern, which keeps them comparable with locally made dates. Example:
                    // 10:00:00.000 UTC becomes 15:30:00.000 on a device at UTC+5:30. A message
                    // whose date fails to parse is skipped: it is neither stored nor shown.
                    SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

                    beforeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = beforeFormat.parse(chat_list.get(i).getCreatedDate());

                    beforeFormat.setTimeZone(TimeZone.getDefault());
                    String finalDate = beforeFormat.format(date);

                    chat_list.get(i).setCreatedDate(finalDate);
                    chat_list.get(i).setSuccessSend(true);
                    chat_list.get(i).setFailed(false);
                    chat_list.get(i).setBaseUrl(response.getFileBaseUrl());
                    database.addChat(chat_list.get(i));
                    chat_adapter.addMessageList(chat_list.get(i));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // An empty reply neither scrolls nor acknowledges.
            if (chat_list.size() != 0) {

                chat_recycler.smoothScrollToPosition(size);
                lastMessageEvent(chat_list.get(chat_list.size() - 1));

            }
        }
    }

    /**
     * Sends UMRS with the message's server id. It is called after each RM and once after a
     * non-empty LM, for the last loaded message.
     */
    private void lastMessageEvent(MessageData messageData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "UMRS");
            JSONObject data = new JSONObject();
            data.put("user_id", user.getUserId());
            data.put("user_token", user.getUserToken());
            data.put("chat_id", chat_id);
            data.put("id", messageData.getId());
            jsonObject.put("data", data);
            socketEventCall(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat_Adapter receives data_chat_list itself. Stacking from the end opens the list at the
     * newest message, and the item view cache is sized to the message count at opening.
     */
    private void initAdapter(ArrayList<MessageData> data_chat_list) {
        chat_adapter = new Chat_Adapter(Chat_Activity.this, data_chat_list, user, chat_user_info);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        linearLayoutManager.setStackFromEnd(true);
        chat_recycler.setLayoutManager(linearLayoutManager);
        chat_recycler.setAdapter(chat_adapter);
        chat_recycler.setItemViewCacheSize(data_chat_list.size());
        chat_recycler.setHasFixedSize(true);
        chat_recycler.setDrawingCacheEnabled(true);
        chat_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    private void initListener() {
        tool_click.setOnClickListener(this);
        back_chat.setOnClickListener(this);
        video_call.setOnClickListener(this);
        voice_call.setOnClickListener(this);
        more.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        write_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing in the input, or touching it below, closes the tool panel.
                if (frag_container.getVisibility() == View.VISIBLE)
                    frag_container.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed text decides the buttons. Any visible character shows send_btn; empty or
                // blank text brings back the voice and tool buttons, which is also what clearing
                // the field after a send does.
                if (editable.toString().trim().length() > 0) {
                    send_btn.setVisibility(View.VISIBLE);
                    send_voice.setVisibility(View.GONE);
                    tool_click.setVisibility(View.GONE);
                } else {
                    send_btn.setVisibility(View.GONE);
                    send_voice.setVisibility(View.VISIBLE);
                    tool_click.setVisibility(View.VISIBLE);
                }
            }
        });

        write_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (frag_container.getVisibility() == View.VISIBLE)
                    frag_container.setVisibility(View.GONE);
                return false;
            }
        });

        /*check Getting permission*/
        send_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Recording needs RECORD_AUDIO and both storage permissions; without them, any
                // touch only requests them under code 1011. Because the handler returns true on
                // every path, it consumes the whole gesture.
                if (frag_container.getVisibility() == View.VISIBLE)
                    frag_container.setVisibility(View.GONE);
                if (ContextCompat.checkSelfPermission(Chat_Activity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Chat_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Chat_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // On press, the hint is reset to its 30 px start at full opacity and the drag
                    // origin is cleared. Recording then starts, the parent is kept from taking
                    // over the gesture, and the input row is swapped for the record panel.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slideText.getLayoutParams();
                        params.leftMargin = dp(30);
                        slideText.setLayoutParams(params);
                        setAlpha(slideText, 1.0f);
                        startedDraggingX = -1;
                        startrecord();
                        send_voice.getParent().requestDisallowInterceptTouchEvent(true);
                        msg_lay.setVisibility(View.GONE);
                        record_panel.setVisibility(View.VISIBLE);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        startedDraggingX = -1;
                        stoprecord(true);
                        msg_lay.setVisibility(View.VISIBLE);
                        record_panel.setVisibility(View.GONE);

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // x is relative to send_voice, so sliding left makes it negative, and
                        // going past -distCanMove stops the recording without sending. Example:
                        // width 900 gives distCanMove 740, so any x below -740 cancels.
                        float x = motionEvent.getX();
                        distCanMove = width - dp(160);
                        if (x < -distCanMove) {
                            stoprecord(false);
                            msg_lay.setVisibility(View.VISIBLE);
                            record_panel.setVisibility(View.GONE);
                        }
                        // Shifted into the parent's coordinates so it can be compared with the
                        // hint's position.
                        x = x + getX(send_voice);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slideText.getLayoutParams();
                        // Once dragging has begun, the hint follows the finger and fades: alpha is
                        // 1 + dist / distCanMove, clamped to 0..1. Example: distCanMove 200 and
                        // dist -100 give alpha 0.5 and leftMargin -70.
                        if (startedDraggingX != -1) {
                            float dist = (x - startedDraggingX);
                            params.leftMargin = dp(30) + (int) dist;
                            slideText.setLayoutParams(params);
                            float alpha = 1.0f + dist / distCanMove;
                            if (alpha > 1) {
                                alpha = 1;
                            } else if (alpha < 0) {
                                alpha = 0;
                            }
                            setAlpha(slideText, alpha);
                        }
                        // Dragging begins when the finger reaches the hint's right edge plus 30
                        // px. distCanMove is then reset to half the free width and capped at width
                        // - 160; a value that is not positive falls back to that cap. Example:
                        // width 900 and a 300 px hint give (900 - 300 - 48) / 2 = 276.
                        if (x <= getX(slideText) + slideText.getWidth() + dp(30)) {
                            if (startedDraggingX == -1) {
                                startedDraggingX = x;
                                distCanMove = (width - slideText.getMeasuredWidth() - dp(48)) / 2.0f;
                                if (distCanMove <= 0) {
                                    distCanMove = width - dp(160);
                                } else if (distCanMove > width - dp(160)) {
                                    distCanMove = width - dp(160);
                                }
                            }
                        }

                        // Dragging right past the start snaps the hint back and clears the origin,
                        // so a new drag can begin.
                        if (params.leftMargin > dp(30)) {
                            params.leftMargin = dp(30);
                            slideText.setLayoutParams(params);
                            setAlpha(slideText, 1);
                            startedDraggingX = -1;
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(Chat_Activity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1011);
                }
                return true;
            }
        });
    }

    /**
     * Uses the nineoldandroids AnimatorProxy when it reports NEEDS_PROXY, otherwise the View's own
     * alpha; getX below follows the same rule.
     */
    public static void setAlpha(View view, float alpha) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static float getX(View view) {
        if (AnimatorProxy.NEEDS_PROXY) {
            return AnimatorProxy.wrap(view).getX();
        } else {
            return view.getX();
        }
    }

    /**
     * Does nothing while a recorder exists, so a repeated press cannot start a second one. The
     * file goes under Constant.send_audio_path, named Temp_ plus the current milliseconds with an
     * mp3 extension, while the recorder writes a 3GPP container with AAC audio.
     */
    private void startrecord() {
        if (myRecorder == null) {
            String proname = Constant.send_audio_path;
            outputFile = proname + "/Temp" + "_" + System.currentTimeMillis() + ".mp3";
            File file = new File(outputFile);
            File file_dir = file.getParentFile();
            if (!file_dir.exists()) {
                file_dir.mkdirs();
            }
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            myRecorder = new MediaRecorder();
            myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myRecorder.setOutputFile(outputFile);
            try {
                myRecorder.prepare();
                myRecorder.start();

                // The timer fires first after one second and then every second, so the label reads
                // 00:00 during the first second; stoprecord relies on that.
                startTime = SystemClock.uptimeMillis();
                timer = new Timer();
                MyTimerTask myTimerTask = new MyTimerTask();
                timer.schedule(myTimerTask, 1000, 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            vibrate();
        }
    }

    /**
     * Runs on the Timer's own thread. It computes the elapsed time there and posts only the label
     * update to the UI thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            // Minutes and seconds are each taken modulo 60, so hours drop out. Example: 75,000 ms
            // gives 1 minute and 15 seconds, shown as 01:15, and 3,725,000 ms is shown as 02:05.
            String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)), TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
            long sec = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
            System.out.println(sec + " hms " + hms);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recordTimeText != null)
                            recordTimeText.setText(hms);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no recording is running. The timer is cancelled first, so the label stops
     * changing before it is read.
     */
    private void stoprecord(boolean send) {
        if (myRecorder != null) {
            if (timer != null) {
                timer.cancel();
            }


            // A label still at 00:00 means the hold lasted under about one second. In that case
            // the recorder is released without stop and nothing is sent.
            if (recordTimeText.getText().toString().equals("00:00")) {
                myRecorder.release();
                myRecorder = null;
                return;
            }

            myRecorder.stop();
            myRecorder.release();
            myRecorder = null;
            // On send, the file gets a pending audio entry of type 4 and is uploaded with temp 6;
            // on cancel, the phone only vibrates.
            if (send) {
                temp = 6;
                key = String.valueOf(System.currentTimeMillis());
                messageAdd(key, "", 4, outputFile);
                uploadChatFile(4, key, temp, outputFile, "record");

            } else {
                vibrate();
            }
            // Resetting the label lets the next short hold be detected again.
            recordTimeText.setText("00:00");
        }
    }

    private void vibrate() {
        // A 200 ms buzz marks the start of a recording and its cancel; any failure is only logged.
        try {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dp(float value) {
        // Rounds up without scaling by screen density, so dp(30) is 30 pixels and dp(160) is 160.
        return (int) Math.ceil(1.0f * value);
    }

    private void initFrag() {
        // Places Tool_Fragment in frag_container once and adds the transaction to the back stack.
        // After that, only the container's visibility shows or hides the tools.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frag_container, tool_fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {
        frag_container = findViewById(R.id.frag_container);
        tool_click = findViewById(R.id.tool_click);
        back_chat = findViewById(R.id.back_chat);
        chat_recycler = findViewById(R.id.chat_recycler);
        write_msg = findViewById(R.id.write_msg);
        send_btn = findViewById(R.id.send_btn);
        send_voice = findViewById(R.id.send_voice);
        voice_call = findViewById(R.id.voice_call);
        video_call = findViewById(R.id.video_call);
        more = findViewById(R.id.more);
        slideText = findViewById(R.id.slideText);
        recordTimeText = findViewById(R.id.recording_time_text);
        msg_lay = findViewById(R.id.msg_lay);
        record_panel = findViewById(R.id.record_panel);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1080 px wide screen with a 160 px dimension gives width 920.
        int imagePadding = getResources().getDimensionPixelSize(R.dimen._58sdp);
        width = displayMetrics.widthPixels - imagePadding;
        // The screen opens with the input row shown and the record panel hidden.
        msg_lay.setVisibility(View.VISIBLE);
        record_panel.setVisibility(View.GONE);

    }


    @Override
    public void onBackPressed() {
        // Back first closes an open tool panel. Otherwise it stops and releases the adapter's
        // shared player, only when that player is playing, and finishes.
        if (frag_container.getVisibility() == View.VISIBLE)
            frag_container.setVisibility(View.GONE);
        else {
            if (Chat_Adapter.mp != null) {
                if (Chat_Adapter.mp.isPlaying()) {
                    Chat_Adapter.mp.stop();
                    Chat_Adapter.mp.release();
                    Chat_Adapter.mp = null;
                }
            }
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_chat:
                onBackPressed();
                break;
            case R.id.voice_call:
                // Voice calls need a regular subscription; without one, the subscription dialog
                // opens instead.
                if (Prefrancemanager.getSubscriptionRegular()) {
                    if (frag_container.getVisibility() == View.VISIBLE)
                        frag_container.setVisibility(View.GONE);
                    Intent intent = new Intent(Chat_Activity.this, Calling_Activity.class);
                    intent.putExtra("call", 1);
                    intent.putExtra("chat_id", chat_id);
                    intent.putExtra("message_to", chat_user_info.getUserId());
                    intent.putExtra("user_id", user.getUserId());
                    intent.putExtra("user_token", user.getUserToken());
                    // The other user must have at least one image, since the first image's url is
                    // sent as the profile picture.
                    intent.putExtra("chat_profile", chat_user_info.getImages().get(0).getUrl());
                    intent.putExtra("chat_name", chat_user_info.getFirstName() + " " + chat_user_info.getLastName());
                    startActivity(intent);

                } else {
                    new Subscription_Class(Chat_Activity.this).initDialog(0, Constant.pre_regular_title, Constant.pre_regular_dis, Constant.pre_regular_period,Constant.pre_regular_prise);

                }

                break;
            case R.id.video_call:

                if (Prefrancemanager.getSubscriptionRegular()) {
                    // && stops at the first missing permission, and that check requests all three
                    // at once. The call then starts from onRequestPermissionsResult if every
                    // permission is granted.
                    if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {

                        if (frag_container.getVisibility() == View.VISIBLE)
                            frag_container.setVisibility(View.GONE);
                        Intent intent = new Intent(Chat_Activity.this, Videocall_Activity.class);
                        intent.putExtra("call", 1);
                        intent.putExtra("chat_id", chat_id);
                        intent.putExtra("message_to", chat_user_info.getUserId());
                        intent.putExtra("user_id", user.getUserId());
                        intent.putExtra("user_token", user.getUserToken());
                        intent.putExtra("chat_name", chat_user_info.getFirstName() + " " + chat_user_info.getLastName());
                        startActivity(intent);

                    }
                } else {
                    new Subscription_Class(Chat_Activity.this).initDialog(0, Constant.pre_regular_title, Constant.pre_regular_dis, Constant.pre_regular_period,Constant.pre_regular_prise);

                }

                break;
            case R.id.more:
                if (frag_container.getVisibility() == View.VISIBLE)
                    frag_container.setVisibility(View.GONE);
                showPopup(view);
                break;
            case R.id.tool_click:
                if (frag_container.getVisibility() == View.VISIBLE)
                    frag_container.setVisibility(View.GONE);
                else
                    frag_container.setVisibility(View.VISIBLE);
                break;
            case R.id.send_btn:
                try {
                    // Text goes out directly as SM with type 1 and the current milliseconds as
                    // local key, with no pending entry; the message is added when its RM echo
                    // arrives. Clearing the field afterwards hides send_btn again.
                    String localKey = String.valueOf(System.currentTimeMillis());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("en", "SM");
                    JSONObject data = new JSONObject();
                    data.put("user_id", user.getUserId());
                    data.put("user_token", user.getUserToken());
                    data.put("chat_id", chat_id);
                    data.put("message_to", chat_user_info.getUserId());
                    data.put("message", write_msg.getText().toString().trim());
                    data.put("message_local_key", localKey);
                    data.put("message_type", "1");

                    jsonObject.put("data", data);
                    socketEventCall(jsonObject);
                    write_msg.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (frag_container.getVisibility() == View.VISIBLE)
                        frag_container.setVisibility(View.GONE);
                    Intent intent = new Intent(Chat_Activity.this, Videocall_Activity.class);
                    intent.putExtra("call", 1);
                    intent.putExtra("chat_id", chat_id);
                    intent.putExtra("message_to", chat_user_info.getUserId());
                    intent.putExtra("user_id", user.getUserId());
                    intent.putExtra("user_token", user.getUserToken());
                    intent.putExtra("chat_name", chat_user_info.getFirstName() + " " + chat_user_info.getLastName());
                    startActivity(intent);

                }
                break;
            // Codes 110, 111 and 112 close the panel and open the gallery, the video picker or an
            // audio picker when granted, and show a toast when refused. Their results return as
            // 100, 101 and 102 in onActivityResult.
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frag_container.setVisibility(View.GONE);
                    Intent intent = new Intent(Chat_Activity.this, Gallery_Activity.class);
                    startActivityForResult(intent, 100);
                } else {
                    frag_container.setVisibility(View.GONE);
                    Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
                }
                break;
            case 112:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frag_container.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    // ACTION_PICK is tried first; if starting it throws, ACTION_GET_CONTENT is
                    // used instead.
                    try {
                        intent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(intent, 102);
                    } catch (Exception e) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 102);
                    }
                } else {
                    frag_container.setVisibility(View.GONE);
                    Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
                }
                break;
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frag_container.setVisibility(View.GONE);
                    Intent intent = new Intent(Chat_Activity.this, Video_Activity.class);
                    startActivityForResult(intent, 101);
                } else {
                    frag_container.setVisibility(View.GONE);
                    Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1110:
                // Opens the location picker only when the first two results are both granted; a
                // refusal does nothing.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Chat_Activity.this, Location_Get_Activity.class);
                    startActivityForResult(intent, 103);
                    frag_container.setVisibility(View.GONE);
                }
                break;
            case 1010:
                // Refreshes the whole list once the first two results are granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    chat_adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "Please allow this permission...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private boolean checkSelfPermission(String permission, int requestCode) {
        // Returns true when the permission is held; otherwise it requests every entry of
        // REQUESTED_PERMISSIONS, not only the one checked, and returns false.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_chat);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Sends the delete request, removes this chat's rows from the Database by local key
            // and closes the screen.
            case R.id.delete_chat:
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_id", user.getUserId());
                hashMap.put("user_token", user.getUserToken());
                hashMap.put("chat_id", chat_id);
                hashMap.put("chat_created_by", chat_created_by);
                hashMap.put("chat_created_to", chat_created_to);
                deleteChat(hashMap);
                for (int i = 0; i < data_chat_list.size(); i++) {
                    database.deleteChat(data_chat_list.get(i).getMessageLocalKey());
                }
                finish();
                break;
            // Sends the clear request and removes the same rows, but keeps the screen open with an
            // emptied list.
            case R.id.clear_chat:
                HashMap<String, String> hashMap1 = new HashMap<>();
                hashMap1.put("user_id", user.getUserId());
                hashMap1.put("user_token", user.getUserToken());
                hashMap1.put("chat_id", chat_id);
                hashMap1.put("chat_created_by", chat_created_by);
                hashMap1.put("chat_created_to", chat_created_to);
                clearChat(hashMap1);
                for (int i = 0; i < data_chat_list.size(); i++) {
                    database.deleteChat(data_chat_list.get(i).getMessageLocalKey());
                }
                data_chat_list.clear();
                chat_adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled. Each branch sets temp and a new key, adds
        // a pending entry with messageAdd, then uploads with uploadChatFile.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    temp = 2;
                    key = String.valueOf(System.currentTimeMillis());
                    source = data.getStringExtra("path");
                    // Compression runs off the UI thread. The decode reads only the bounds, and
                    // those become ImageCompression's maximum height and width, so the limits
                    // equal the original size. The entry and the upload then start back on the UI
                    // thread.
                    new Thread(() -> {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(source, options);
                        ImageCompression.maxHeight = options.outHeight;
                        ImageCompression.maxWidth = options.outWidth;
                        String source_file = ImageCompression.compressImage(source, Chat_Activity.this);
                        runOnUiThread(() -> {
                            messageAdd(key, "", 2, source_file);
                            uploadChatFile(2, key, temp, source_file, "");
                        });
                    }).start();
                    break;
                case 102:
                    temp = 4;
                    key = String.valueOf(System.currentTimeMillis());
                    // ImageFilePath turns the picked audio uri into a file path.
                    source = ImageFilePath.getPath(Chat_Activity.this, data.getData());
                    messageAdd(key, "", 4, source);
                    uploadChatFile(4, key, temp, source, "");
                    break;
                case 101:
                    temp = 3;
                    key = String.valueOf(System.currentTimeMillis());
                    // The duration in ms shows hours only from one hour up. Example: 3,725,000 ms
                    // gives 3725 s, which is 1 h, 2 min and 5 s, shown as 01:02:05; 75,000 ms
                    // shows 01:15. A missing or non-numeric duration shows 00:00, and a missing
                    // file leaves formatted at its earlier value.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    File file = new File(data.getStringExtra("path"));
                    if (file.exists()) {
                        retriever.setDataSource(this, Uri.parse(file.getAbsolutePath()));
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                            int timeInMillisec = Integer.parseInt(time);
                            int duration = timeInMillisec / 1000;
                            int hours = duration / 3600;
                            int minutes = duration / 60 - hours * 60;
                            int seconds = duration - hours * 3600 - minutes * 60;
                            if (hours == 0) {
                                formatted = String.format("%02d:%02d", minutes, seconds);
                            } else {
                                formatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            }
                        } else {
                            formatted = String.format("%02d:%02d", 0, 0);
                        }

                        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    source = data.getStringExtra("path");
                    messageAdd(key, formatted, 3, source);
                    uploadChatFile(3, key, temp, source, formatted);
                    break;
                case 103:
                    temp = 5;
                    key = String.valueOf(System.currentTimeMillis());
                    // The location picker returns lat, long and an image name in the app's file
                    // storage. The snapshot is sent as type 2 with the message lat_lang, for
                    // example 12.5_77.25.
                    lat = Double.parseDouble(data.getStringExtra("lat"));
                    lang = Double.parseDouble(data.getStringExtra("long"));
                    File file1 = getFileStreamPath(data.getStringExtra("image"));
                    source = file1.getAbsolutePath();
                    messageAdd(key, lat + "_" + lang, 2, source);
                    uploadChatFile(2, key, temp, source, lat + "_" + lang);
                    break;
            }
        }

    }


    public void messageAdd(String key, String formatted, int messageType, String source) {
        // Builds the pending entry: id 0, not yet sent and not failed, stamped with the device
        // clock. It is shown and stored at once; the RM echo with the same local key replaces it
        // later, and OnFileError can mark it failed.
        MessageData messageData = new MessageData();
        messageData.setMessageLocalKey(key);
        messageData.setId(0);
        messageData.setMessageTo(Integer.valueOf(chat_user_info.getUserId()));
        messageData.setMessageBy(Integer.valueOf(user.getUserId()));
        messageData.setMessageFiles(source);
        messageData.setMessageId("");
        messageData.setChatId(Integer.valueOf(chat_id));
        messageData.setLocaltime("");
        messageData.setStatus(0);
        messageData.setMessageDeletedBy(0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = new Date();
        String format1 = format.format(date);
        messageData.setCreatedDate(format1);

        messageData.setMessage(formatted);
        messageData.setMessageType(messageType);
        messageData.setSuccessSend(false);
        messageData.setFailed(false);
        chat_adapter.addMessage(messageData);
        database.addChat(messageData);

    }

    @Override
    public void OnFileResponse(JSONObject jsonObject, ApiCall apiCall, String key, int temp, String source, String formated) {
        // For UPLOAD_CHAT_FILE, the first ResponseData item becomes message_files, and the SM
        // event carries the same local key so its echo can replace the pending entry. Depending on
        // temp, the local file is copied into the matching send folder under that name with
        // slashes removed; for example a/b.jpg becomes ab.jpg.
        if (apiCall == ApiCall.UPLOAD_CHAT_FILE) {
            try {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("en", "SM");
                JSONObject data = new JSONObject();
                data.put("user_id", user.getUserId());
                data.put("user_token", user.getUserToken());
                data.put("chat_id", chat_id);
                data.put("message_to", chat_user_info.getUserId());
                data.put("message_local_key", key);
                data.put("message_files", jsonObject.getJSONArray("ResponseData").get(0));
                if (temp == 2) {
                    copyFile(source, Constant.send_photos_path + "/" + String.valueOf(jsonObject.getJSONArray("ResponseData").get(0)).replace("/", ""));
                    data.put("message", formated);
                    data.put("message_type", "2");
                } else if (temp == 3) {
                    copyFile(source, Constant.send_videos_path + "/" + String.valueOf(jsonObject.getJSONArray("ResponseData").get(0)).replace("/", ""));
                    data.put("message", formated);
                    data.put("message_type", "3");
                } else if (temp == 4) {
                    copyFile(source, Constant.send_audio_path + "/" + String.valueOf(jsonObject.getJSONArray("ResponseData").get(0)).replace("/", ""));
                    data.put("message", formated);
                    data.put("message_type", "4");
                } else if (temp == 5) {
                    data.put("message", formated);
                    data.put("message_type", "2");
                } else if (temp == 6) {
                    // A recording already lives in send_audio_path, so it is renamed rather than
                    // copied; a location, temp 5, keeps no local copy.
                    File currentFile = new File(source);
                    File dirPath = new File(Constant.send_audio_path, String.valueOf(jsonObject.getJSONArray("ResponseData").get(0)).replace("/", ""));
                    if (currentFile.exists()) {
                        currentFile.renameTo(dirPath);
                    }
                    data.put("message", formated);
                    data.put("message_type", "4");
                }

                jsonObject1.put("data", data);
                socketEventCall(jsonObject1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnFileError(ApiCall apiCall, String key) {
        if (apiCall == ApiCall.UPLOAD_CHAT_FILE) {
            // Searches back from the newest entry for the upload's key, marks the first match
            // failed and redraws only that row.
            for (int i = data_chat_list.size() - 1; i >= 0; i--) {
                if (data_chat_list.get(i).getMessageLocalKey().equals(key)) {
                    data_chat_list.get(i).setFailed(true);
                    chat_adapter.notifyItemChanged(data_chat_list.indexOf(data_chat_list.get(i)));
                    break;
                }
            }
        }
    }


    // For Sending files locally
    public static void copyFile(String fromPath, String toPath) throws IOException {
        // Creates the target's folders and an empty target file when missing, then copies the
        // whole source through file channels. Both channels are closed in finally, and any
        // IOException goes to the caller.
        File currentFile = new File(fromPath);
        File dirPath = new File(toPath);

        if (!dirPath.getParentFile().exists()) {
            dirPath.getParentFile().mkdirs();
        }
        if (!dirPath.exists()) {
            dirPath.createNewFile();
        }
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(currentFile).getChannel();
            dst = new FileOutputStream(dirPath).getChannel();
            dst.transferFrom(src, 0, src.size());
        } finally {
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, matching onCreate, so no SocketEvent reaches a destroyed
        // screen; Glide's requests for the app are then paused.
        EventBus.getDefault().unregister(this);
        Glide.with(getApplicationContext()).pauseRequests();

    }

    /**
     * Orders messages by created date in the shared pattern, read in the device zone. An
     * unparsable date compares as equal, so Collections.sort, being stable, keeps that pair in its
     * current order.
     */
    class StringDateComparator implements Comparator<MessageData> {
        SimpleDateFormat sdf;

        public StringDateComparator() {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        public int compare(MessageData lhs, MessageData rhs) {
            try {
                return sdf.parse(lhs.getCreatedDate()).compareTo(sdf.parse(rhs.getCreatedDate()));
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}

/*
 * Runs one voice call screen in two modes, chosen by the "call" intent extra. With 1, the caller
 * sends a CALLING socket event and starts a 45-second timeout. With 0, the receiver joins the chat
 * room over the socket, loads the caller's picture through a USER_INFO request and plays the
 * ringtone. The two sides coordinate through CALL_DATA socket events. The receiver's accept sends
 * answer 1. The caller's onSocketEvent then starts the on-screen timer and the Agora engine once
 * microphone permission is held; any other answer closes the screen. mRtcEngine being non-null
 * marks a started call. endCall, the hang-up button and onDestroy use it to decide whether to
 * leave the channel and destroy the engine.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Calling_Activity extends BaseActivity implements View.OnClickListener {


    private ImageView receive_cut, receive_attend, send_cut, mute, speaker;
    private LinearLayout call_attend_lay, call_send_lay;
    private CustomTextView chat_user_name, calling;
    private Ringtone ringtone;
    private Chronometer start_timer;

    /**
     * 1 on the caller's side and 0 on the receiver's side. The extra defaults to 0, so an intent
     * without it opens the receiving mode.
     */
    private int call;
    private String chat_id, message_to, user_id, user_token, chat_profile, message_by;
    private CircleImageView chat_pic;
    private String chat_name;
    /**
     * Created only when call is 1, which is why endCall and onDestroy check call before cancelling
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Stays null until initializeAgoraEngine succeeds. Hang-up paths use its value to tell a
     * started call from one still ringing.
     */
    private RtcEngine mRtcEngine;
    private MainUser user;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;


    /**
     * Event handler registered into RTC engine for RTC callbacks.
     * Note that UI operations needs to be in UI thread because RTC
     * engine deals with the events in a separate thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserOffline(final int uid, int reason) {
            Calling_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Calling_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };


    /**
     * Shared teardown: cancels the caller's timeout, leaves and destroys the engine if it was
     * created, and tells the other side with CALL_DATA answer 0. It then stops the ringtone and
     * closes the screen. The sent payload is
     * {"en":"CALL_DATA","data":{"chat_id":…,"call_data":{"answer":0}}}.
     */
    private void endCall() {
        if (call == 1) {
            countDownTimer.cancel();
        }
        if (mRtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
        }

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "CALL_DATA");

            JSONObject obj = new JSONObject();
            obj.put("chat_id", chat_id);

            JSONObject callData = new JSONObject();
            callData.put("answer", 0);
            obj.put("call_data", callData);

            jsonObject.put("data", obj);
            // A JSONException only skips sending; the ringtone is still stopped and the screen
            // still finishes.
            socketEventCall(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ringtone.stop();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        EventBus.getDefault().register(this);
        user = getMainUser();

        // Extras are read before initView, because initView writes chat_name into the title view.
        call = getIntent().getIntExtra("call", 0);
        chat_id = getIntent().getStringExtra("chat_id");
        message_to = getIntent().getStringExtra("message_to");
        user_id = getIntent().getStringExtra("user_id");
        user_token = getIntent().getStringExtra("user_token");
        chat_name = getIntent().getStringExtra("chat_name");

        // The ringtone is created on both sides but played only in the receiving branch below.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));


        initView();
        initListener();

        if (call == 1) {
            // Runs 45000 ms, ticking every 1000 ms only for logging. If nobody answers, onFinish
            // posts an SM message of type "7" with an empty text and then calls endCall, so an
            // unanswered outgoing call lasts at most 45 seconds.
            countDownTimer = new CountDownTimer(45000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("Data", "onTick: ====>" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("en", "SM");

                        JSONObject obj = new JSONObject();
                        obj.put("user_id", user_id);
                        obj.put("user_token", user_token);
                        obj.put("chat_id", chat_id);
                        obj.put("message_to", message_to);
                        obj.put("message", "");
                        obj.put("message_type", "7");
                        // The current time in milliseconds, as a string, serves as the message's
                        // local key.
                        obj.put("message_local_key", String.valueOf(System.currentTimeMillis()));

                        jsonObject.put("data", obj);
                        socketEventCall(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    endCall();
                }
            }.start();

            // These visibility settings override the ones made in initView. The caller sees
            // call_attend_lay; the receiver sees call_send_lay.
            call_send_lay.setVisibility(View.GONE);
            call_attend_lay.setVisibility(View.VISIBLE);

            chat_profile = getIntent().getStringExtra("chat_profile");
            Glide.with(this).load(chat_profile).into(chat_pic);
            calling.setText("Calling...");

            try {
                JSONObject jsonObject = new JSONObject();
                // Tells the other side a call is starting, using message type "5" and the same
                // chat_id the Agora channel will later use.
                jsonObject.put("en", "CALLING");

                JSONObject obj = new JSONObject();
                obj.put("user_id", user_id);
                obj.put("user_token", user_token);
                obj.put("chat_id", chat_id);
                obj.put("message_to", message_to);
                obj.put("message_type", "5");
                jsonObject.put("data", obj);
                socketEventCall(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (call == 0) {
            // The receiver looks up the caller by the message_by id. The reply arrives in
            // OnResponse and sets the profile picture there.
            message_by = getIntent().getStringExtra("message_by");

            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", user.getUserId());
            map.put("user_token", user.getUserToken());
            map.put("id", message_by);
            userInfo(map);

            call_send_lay.setVisibility(View.VISIBLE);
            call_attend_lay.setVisibility(View.GONE);
            calling.setText("Ringing...");
            joinChatRoom();

            // setLooping exists only from API 28 (P). On older devices the ringtone plays once
            // instead of repeating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
    }

    /**
     * Any broadcast with action "video" closes this screen. The receiver is live only between
     * onResume and onPause.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, new IntentFilter("video"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with registering in onResume, so each register has
        // exactly one matching unregister.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void OnResponse(JSONObject jResponseObj, ApiCall API) {
        if (API == ApiCall.USER_INFO) {
            try {
                JSONObject data = jResponseObj.getJSONObject("ResponseData");
                MainUser user = new Gson().fromJson(data.toString(), MainUser.class);
                Glide.with(Calling_Activity.this).load(user.getImages().get(0).getUrl()).into(chat_pic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent socketEvent) {
        if (socketEvent.getType().equals("CALL_DATA")) {
            try {
                JSONObject jsonObject = socketEvent.getJsonObject().getJSONObject("data");
                if (jsonObject.getString("answer").equals("1")) {
                    // If the microphone permission is missing, a request is made and nothing else
                    // happens here. onRequestPermissionsResult repeats these same steps once it is
                    // granted.
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
                        start_timer.setVisibility(View.VISIBLE);
                        calling.setVisibility(View.GONE);
                        // Setting the base to the current elapsed time makes the chronometer count
                        // from 00:00.
                        start_timer.setBase(SystemClock.elapsedRealtime()-0);
                        start_timer.start();
                        ringtone.stop();
                        initAgoraEngineAndJoinChannel();
                        countDownTimer.cancel();
                    }
                } else {

                    // Any answer other than "1" ends the call. A started call releases the engine;
                    // otherwise the caller's timeout is cancelled.
                    if (mRtcEngine != null) {
                        leaveChannel();
                        RtcEngine.destroy();
                    }else if (call == 1) {
                       countDownTimer.cancel();
                    }

                    ringtone.stop();
                    finish();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the engine, then joins, in that order, because joinChannel uses mRtcEngine directly.
     * Speakerphone starts off, which matches the speaker button starting unselected.
     */
    private void initAgoraEngineAndJoinChannel() {

        initializeAgoraEngine();
        joinChannel();
        if (mRtcEngine != null) {
            mRtcEngine.setEnableSpeakerphone(false);
        }
    }


    private void initializeAgoraEngine() {
        try {
            // A failure to create the engine becomes a RuntimeException, so the screen stops
            // rather than running on with a null engine.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }


    private void joinChannel() {
        // Both sides pass the same chat_id as the channel name, which is what places them in one
        // call.
        mRtcEngine.joinChannel("", chat_id, "Extra Optional Data", 0); // if you do not specify the uid, we will generate the uid for you
    }

    private void initListener() {
        receive_cut.setOnClickListener(this);
        receive_attend.setOnClickListener(this);
        send_cut.setOnClickListener(this);
        mute.setOnClickListener(this);
        speaker.setOnClickListener(this);
    }

    private void initView() {
        receive_cut = findViewById(R.id.receive_cut);
        receive_attend = findViewById(R.id.receive_attend);
        send_cut = findViewById(R.id.send_cut);
        mute = findViewById(R.id.mute);
        speaker = findViewById(R.id.speaker);

        call_attend_lay = findViewById(R.id.call_attend_lay);
        call_send_lay = findViewById(R.id.call_send_lay);
        chat_user_name = findViewById(R.id.chat_user_name);
        calling = findViewById(R.id.calling);
        start_timer = findViewById(R.id.start_timer);
        chat_pic = findViewById(R.id.chat_pic);

        // These defaults are replaced in onCreate once call is known.
        call_send_lay.setVisibility(View.GONE);
        call_attend_lay.setVisibility(View.VISIBLE);

        chat_user_name.setText(chat_name);

        start_timer.stop();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.receive_cut:
                endCall();
                break;
            // While no engine exists, hanging up first sends the same type "7" SM message as the
            // timeout. Only after that does the shared teardown run.
            case R.id.send_cut:
                if (mRtcEngine == null) {
                    if (call == 1) {
                        countDownTimer.cancel();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("en", "SM");

                        JSONObject obj = new JSONObject();
                        obj.put("user_id", user_id);
                        obj.put("user_token", user_token);
                        obj.put("chat_id", chat_id);
                        obj.put("message_to", message_to);
                        obj.put("message", "");
                        obj.put("message_type", "7");
                        obj.put("message_local_key", String.valueOf(System.currentTimeMillis()));

                        jsonObject.put("data", obj);
                        socketEventCall(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                endCall();
                break;

            case R.id.receive_attend:

                // Only a regular subscription may accept. Otherwise a subscription dialog opens,
                // and the ringtone keeps playing.
                if (Prefrancemanager.getSubscriptionRegular()) {

                    ringtone.stop();
                    // The receiver joins the channel before sending answer 1. The caller, on
                    // getting that answer, joins the same chat_id channel.
                    initAgoraEngineAndJoinChannel();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("en", "CALL_DATA");

                        JSONObject obj = new JSONObject();
                        obj.put("chat_id", chat_id);

                        JSONObject callData = new JSONObject();
                        callData.put("answer", 1);
                        obj.put("call_data", callData);

                        jsonObject.put("data", obj);
                        socketEventCall(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    call_send_lay.setVisibility(View.GONE);
                    call_attend_lay.setVisibility(View.VISIBLE);
                } else {
                    new Subscription_Class(this).initDialog(0, Constant.pre_regular_title,
                            Constant.pre_regular_dis, Constant.pre_regular_period, Constant.pre_regular_prise);
                }
                break;

            case R.id.mute:
                onLocalAudioMuteClicked(v);
                break;

            case R.id.speaker:
                onSwitchSpeakerphoneClicked(v);
                break;
        }

    }


    private void joinChatRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "JCR");

            JSONObject obj = new JSONObject();
            obj.put("user_id", user.getUserId());
            obj.put("user_token", user.getUserToken());
            obj.put("chat_id", chat_id);

            jsonObject.put("data", obj);
            socketEventCall(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the view's selected state, where selected means muted and the icon is tinted with
     * colorPrimary. Before the engine exists, only the icon changes.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        if (mRtcEngine != null) {
            mRtcEngine.muteLocalAudioStream(iv.isSelected());
        }
    }

    /**
     * Same toggle as mute, where selected means speakerphone on. It is passed to the engine only
     * once mRtcEngine exists.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        if (mRtcEngine != null) {
            mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts an asynchronous
     * request and returns false, and the outcome comes back through onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The answer came in before the microphone was allowed: the call starts now.
                    start_timer.setVisibility(View.VISIBLE);
                    calling.setVisibility(View.GONE);
                    start_timer.setBase(SystemClock.elapsedRealtime()-0);
                    start_timer.start();
                    ringtone.stop();
                    initAgoraEngineAndJoinChannel();
                    countDownTimer.cancel();
                } else {
                    // A denied or cancelled request ends the call and sends answer 0 to the other
                    // side.
                    endCall();
                }
                break;
            }
        }
    }


    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register call in onCreate, so no socket events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        // The screen can also be closed by the "video" broadcast, mid-ring or mid-call.
        ringtone.stop();
        // Same release steps as endCall, but without sending CALL_DATA, because the screen may
        // close without the user hanging up.
        if (call == 1) {
            countDownTimer.cancel();
        }
        if (mRtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts as a hang-up, so leaving this screen always tells the other side answer 0.
        endCall();
    }
}

/*
 * Runs the connected video call on the io.agora.rtc engine after the ringing screen hands over
 * chat_id and the caller ids. Once the three permissions are granted, it creates the engine, sets
 * the video format, shows the local preview and joins a channel named by chat_id. Engine callbacks
 * are moved to the UI thread to add remote renderers. A local hang-up sends CALL_DATA with answer
 * 0 and leaves the channel, while an incoming CALL_DATA with answer "0" tears down without sending
 * anything. onDestroy leaves the channel and destroys the engine.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Videocall_Attend_Activity extends BaseActivity implements View.OnClickListener {
    private FrameLayout remote_video_view_container, local_video_view_container;
    private ImageView video_mute, video_cut, video_change;
    private int call;
    private String chat_id, message_to, user_id, user_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocall_attend);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The views must exist before the engine setup below, which adds renderers to these
        // containers.
        initView();
        initListener();
        call = getIntent().getIntExtra("call", 0);
        chat_id = getIntent().getStringExtra("chat_id");
        message_to = getIntent().getStringExtra("message_to");
        user_id = getIntent().getStringExtra("user_id");
        user_token = getIntent().getStringExtra("user_token");
        // The && short-circuits on the first missing permission, which requests all three. Joining
        // then continues in onRequestPermissionsResult.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }
    }

    private void initListener() {
        video_change.setOnClickListener(this);
        video_cut.setOnClickListener(this);
        video_mute.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        if (event.getType().equals("CALL_DATA")) {
            try {
                JSONObject data = event.getJsonObject().getJSONObject("data");
                String answer = data.getString("answer");
                // Only "0" is acted on, and any other answer is ignored. Nothing is sent back,
                // because the other side ended the call.
                if (answer.equals("0")) {
                    removeLocalVideo();
                    removeRemoteVideo();
                    leaveChannel();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        remote_video_view_container = findViewById(R.id.remote_video_view_container);
        local_video_view_container = findViewById(R.id.local_video_view_container);
        video_mute = findViewById(R.id.video_mute);
        video_cut = findViewById(R.id.video_cut);
        video_change = findViewById(R.id.video_change);
    }

    /**
     * The engine must exist before it is configured, and the channel is joined last so that the
     * video setup is already in place.
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        setupVideoConfig();
        setupLocalVideo();
        joinChannel();
    }

    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        // Sets 640x360 at 15 fps with the standard bitrate, fixed to portrait.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    private void initializeEngine() {
        try {
            // Any failure while creating the engine is rethrown as a RuntimeException with the
            // stack trace attached, which ends the activity.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupLocalVideo() {
        // Drawn as a media overlay so the local preview sits above the remote video.
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        mLocalView.setZOrderMediaOverlay(true);
        local_video_view_container.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    private void joinChannel() {
        // Joins with an empty token, the channel name chat_id, an info string and uid 0, which
        // lets the engine assign the uid.
        mRtcEngine.joinChannel("", chat_id, "Extra Optional Data", 0);
    }

    // Adds a renderer for the given uid unless one is already present
    private void setupRemoteVideo(int uid) {
        // Looks for a child whose tag equals uid, so repeated callbacks add no duplicates. For
        // example, if onRemoteVideoStateChanged fires twice for uid 42, the second call finds tag
        // 42 and returns. mRemoteView keeps only the renderer added most recently.
        int count = remote_video_view_container.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = remote_video_view_container.getChildAt(i);
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }
        if (view != null) {
            return;
        }
        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        remote_video_view_container.addView(mRemoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        mRemoteView.setTag(uid);
    }

    /**
     * Removes only the renderer held in mRemoteView.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            remote_video_view_container.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults.length > 0) {
                // If any of the three permissions is denied, endCall runs, which also tells the
                // other side with answer 0.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] !=
                        PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    endCall();
                    return;
                }
                initEngineAndJoinChannel();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_change:
                onSwitchCameraClicked();
                break;

            case R.id.video_cut:
                endCall();
                break;
            case R.id.video_mute:
                onLocalAudioMuteClicked();
                break;
        }
    }

    /**
     * Removes the views and leaves the channel, then sends CALL_DATA with answer 0 and finishes.
     * The engine itself is destroyed in onDestroy.
     */
    private void endCall() {
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "CALL_DATA");
            JSONObject senderData = new JSONObject();
            senderData.put("chat_id", chat_id);
            JSONObject callData = new JSONObject();
            callData.put("answer", 0);
            senderData.put("call_data", callData);
            jsonObject.put("data", senderData);
            socketEventCall(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    private void leaveChannel() {
        // mRtcEngine is still null if the screen closes before the permissions were granted.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    private void removeLocalVideo() {
        if (mLocalView != null) {
            local_video_view_container.removeView(mLocalView);
        }
        mLocalView = null;
    }

    /**
     * Flips mMuted, passes it to the engine, and swaps the icon: btn_mute is shown while muted and
     * btn_unmute otherwise.
     */
    public void onLocalAudioMuteClicked() {
        mMuted = !mMuted;
        mRtcEngine.muteLocalAudioStream(mMuted);
        int res = mMuted ? R.drawable.btn_mute : R.drawable.btn_unmute;
        Glide.with(this).load(res).into(video_mute);

    }

    public void onSwitchCameraClicked() {
        mRtcEngine.switchCamera();
    }


    /**
     * Starts false, so the first tap mutes the microphone.
     */
    private boolean mMuted;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Leaves the channel before the engine is destroyed. Both steps are skipped if the engine
        // was never created.
        if (mRtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
        }
    }

    private SurfaceView mLocalView;

    @Override
    public void onBackPressed() {
        // super is not called here; finish inside endCall closes the screen after the hang-up is
        // sent.
        endCall();

    }

    private SurfaceView mRemoteView;

    /**
     * The engine calls these off the UI thread, so every view change is posted through
     * runOnUiThread. onUserOffline posts an empty task.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private RtcEngine mRtcEngine;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int PERMISSION_REQ_ID = 22;

}

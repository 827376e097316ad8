/*
 * Shows the ringing screen for a video call, and the "call" intent extra picks the direction: 1
 * for an outgoing call, 0 for an incoming one. Signalling goes out as JSON objects through
 * socketEventCall and comes back as SocketEvent posts on EventBus. A CALL_DATA event with answer
 * "1" hands the same ids to Videocall_Attend_Activity, and any other answer closes the screen. A
 * front-camera preview is drawn into mLocalContainer once all three permissions are granted. The
 * outgoing 45-second timer and the incoming looping ringtone are stopped by endCall, by an answer,
 * or in onDestroy.
 */
package com.tellevo.meet.people.dating.Activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellevo.meet.people.dating.ApiModels.MainUser;
import com.tellevo.meet.people.dating.Constant.Constant;
import com.tellevo.meet.people.dating.Custom.CustomTextView;
import com.tellevo.meet.people.dating.Event.SocketEvent;
import com.tellevo.meet.people.dating.R;
import com.tellevo.meet.people.dating.Utils.Prefrancemanager;
import com.tellevo.meet.people.dating.Utils.Subscription_Class;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Videocall_Activity extends BaseActivity implements View.OnClickListener {
    private ImageView receive_cut, sender_cut, receive_attend;
    private FrameLayout mLocalContainer;
    private CameraView cameraView;
    private Camera cameraObject;
    /**
     * Holds the "call" extra, which defaults to 0 when it is absent. Any value other than 0 or 1
     * sets up neither branch of onCreate, so no timer, ringtone or button visibility is set.
     */
    private int call;
    /**
     * These come from intent extras. The outgoing messages use user_id and user_token from the
     * intent, while joinChatRoom uses the stored MainUser instead.
     */
    private String chat_id, message_to, user_id, user_token, chat_name;
    private CustomTextView chat_user_name, calling;
    /**
     * Created only on the incoming branch and null otherwise, so every stop is guarded.
     */
    private Ringtone ringtone;
    /**
     * Created only on the outgoing branch and null otherwise, so every cancel outside sender_cut
     * is guarded.
     */
    private CountDownTimer countDownTimer;
    private MainUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocall);
        // Registered before any socket message is sent so that CALL_DATA replies reach
        // onSocketEvent; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Read only by joinChatRoom.
        user = getMainUser();
        call = getIntent().getIntExtra("call", 0);
        chat_id = getIntent().getStringExtra("chat_id");
        message_to = getIntent().getStringExtra("message_to");
        user_id = getIntent().getStringExtra("user_id");
        user_token = getIntent().getStringExtra("user_token");
        chat_name = getIntent().getStringExtra("chat_name");
        // Runs after the extras are read because it sets chat_name on the view, and before the
        // branch below because the branch changes the buttons' visibility.
        initView();
        initListener();
        if (call == 1) {
            // Gives the callee 45000 ms, ticking every 1000 ms, and each tick only logs. If
            // nothing ends the call first, onFinish sends an "SM" message with message_type "8"
            // and an empty text, then endCall also sends CALL_DATA with answer 0.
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
                        JSONObject senderdata = new JSONObject();
                        senderdata.put("user_id", user_id);
                        senderdata.put("user_token", user_token);
                        senderdata.put("chat_id", chat_id);
                        senderdata.put("message_to", message_to);
                        senderdata.put("message", "");
                        senderdata.put("message_type", "8");
                        // The current epoch milliseconds as a decimal string, so each message gets
                        // a fresh key.
                        senderdata.put("message_local_key", String.valueOf(System.currentTimeMillis()));
                        jsonObject.put("data", senderdata);
                        socketEventCall(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    endCall();

                }
            }.start();
            receive_cut.setVisibility(View.GONE);
            receive_attend.setVisibility(View.GONE);
            sender_cut.setVisibility(View.VISIBLE);
            calling.setText("Calling...");
            // Sent once when the outgoing screen opens, after the timer has started, with
            // message_type "6".
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("en", "CALLING");
                JSONObject senderdata = new JSONObject();
                senderdata.put("user_id", user_id);
                senderdata.put("user_token", user_token);
                senderdata.put("chat_id", chat_id);
                senderdata.put("message_to", message_to);
                senderdata.put("message_type", "6");
                jsonObject.put("data", senderdata);
                socketEventCall(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (call == 0) {
            receive_cut.setVisibility(View.VISIBLE);
            receive_attend.setVisibility(View.VISIBLE);
            sender_cut.setVisibility(View.GONE);
            calling.setText("Ringing...");
            // The incoming side joins the chat room by sending "JCR" before it starts ringing.
            joinChatRoom();
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(this, notification);
            // Ringtone.setLooping exists only from API 28, so on older devices the ringtone plays
            // once and then stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
    }

    /**
     * Sends "JCR" with the id and token of the stored MainUser rather than the intent extras. A
     * JSONException is only logged.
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
     * Runs on the main thread, so it can start activities and touch the views. A missing "answer"
     * key throws a JSONException, which is logged, and the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(SocketEvent event) {
        if (event.getType().equals("CALL_DATA")) {
            try {
                JSONObject data = event.getJsonObject().getJSONObject("data");
                String answer = data.getString("answer");
                if (answer.equals("1")) {
                    // The answer was accepted. The attend screen gets call=1 and the same ids but
                    // not chat_name. Any ringtone is stopped later by onDestroy, after finish.
                    Intent intent = new Intent(Videocall_Activity.this, Videocall_Attend_Activity.class);
                    intent.putExtra("call", 1);
                    intent.putExtra("chat_id", chat_id);
                    intent.putExtra("message_to", message_to);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("user_token", user_token);
                    startActivity(intent);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    finish();
                } else {
                    finish();
                    // The timer only exists for outgoing calls, the ringtone only for incoming ones
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initListener() {
        receive_cut.setOnClickListener(this);
        sender_cut.setOnClickListener(this);
        receive_attend.setOnClickListener(this);
    }

    private void initView() {
        receive_cut = findViewById(R.id.receive_cut);
        sender_cut = findViewById(R.id.sender_cut);
        receive_attend = findViewById(R.id.receive_attend);
        mLocalContainer = findViewById(R.id.mLocalContainer);
        chat_user_name = findViewById(R.id.chat_user_name);
        calling = findViewById(R.id.calling);
        chat_user_name.setText(chat_name);
        // The && short-circuits. The first missing permission requests all three and returns
        // false, so the preview is created later in onRequestPermissionsResult instead of here.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            cameraObject = getCamera();
            cameraView = new CameraView(this, cameraObject);
            mLocalContainer.addView(cameraView);
        }
    }

    /**
     * Returns true only if the single permission is already granted. Otherwise it asks for the
     * whole REQUESTED_PERMISSIONS array under requestCode and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is true between onStart and onStop and false after the screen stops.
        Prefrancemanager.putVideoCall(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Prefrancemanager.putVideoCall(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, so a "video" broadcast closes the
        // screen only while it is in the foreground. Because the calls are paired,
        // unregisterReceiver always finds it registered.
        registerReceiver(broadcastReceiver, new IntentFilter("video"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // The preview is built only when entries 0, 1 and 2 are all granted, matching the
            // order of REQUESTED_PERMISSIONS. Otherwise nothing happens and the screen keeps going
            // without a preview.
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                cameraObject = getCamera();
                cameraView = new CameraView(this, cameraObject);
                mLocalContainer.addView(cameraView);
            }
        }
    }

    // Opens the front-facing camera, or returns null if there is none
    private Camera getCamera() {
        // Takes the first front-facing camera. For example, with camera 0 facing back and camera 1
        // facing front, the loop stops at index 1 and opens camera 1.
        int cameraCount = Camera.getNumberOfCameras();
        int cameraId = -1;
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = camIdx;
                break;
            }
        }
        return cameraId >= 0 ? Camera.open(cameraId) : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receive_attend:
                // Answering needs a regular subscription. Without one, a subscription dialog opens
                // and the call keeps ringing.
                if (Prefrancemanager.getSubscriptionRegular()) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Clears every notification this app has posted before leaving the ringing
                        // screen.
                        notificationManager.cancelAll();
                        JSONObject jsonObject = new JSONObject();
                        // Tells the caller the call was accepted (answer 1 under call_data), then
                        // opens the attend screen with the same ids.
                        jsonObject.put("en", "CALL_DATA");
                        JSONObject senderData = new JSONObject();
                        senderData.put("chat_id", chat_id);
                        JSONObject callData = new JSONObject();
                        callData.put("answer", 1);
                        senderData.put("call_data", callData);
                        jsonObject.put("data", senderData);
                        socketEventCall(jsonObject);
                        Intent intent = new Intent(Videocall_Activity.this, Videocall_Attend_Activity.class);
                        intent.putExtra("call", 1);
                        intent.putExtra("chat_id", chat_id);
                        intent.putExtra("message_to", message_to);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("user_token", user_token);
                        startActivity(intent);
                        finish();
                        ringtone.stop();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Subscription_Class subscription_class = new Subscription_Class(this);
                    subscription_class.initDialog(0, Constant.pre_regular_title,
                            Constant.pre_regular_dis, Constant.pre_regular_period, Constant.pre_regular_prise);
                }
                break;
            case R.id.receive_cut:
                // Declining goes through endCall, which sends answer 0 and closes the screen.
                endCall();
                break;
            case R.id.sender_cut:
                // sender_cut is visible only on the outgoing branch, which is where the timer is
                // created. This sends the same "SM" message as the timeout, then hangs up.
                countDownTimer.cancel();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("en", "SM");
                    JSONObject senderdata = new JSONObject();
                    senderdata.put("user_id", user_id);
                    senderdata.put("user_token", user_token);
                    senderdata.put("chat_id", chat_id);
                    senderdata.put("message_to", message_to);
                    senderdata.put("message", "");
                    senderdata.put("message_type", "8");
                    senderdata.put("message_local_key", String.valueOf(System.currentTimeMillis()));
                    jsonObject.put("data", senderdata);
                    socketEventCall(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                endCall();
                break;

        }
    }

    /**
     * The shared hang-up path for decline, cancel, timeout and back. It stops the timer and the
     * ringtone, sends CALL_DATA with answer 0, then finishes.
     */
    private void endCall() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (ringtone != null) {
            ringtone.stop();
        }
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

    @Override
    public void onBackPressed() {
        // The hang-up event is sent before the default back handling runs.
        endCall();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a finished screen from receiving further CALL_DATA events.
        EventBus.getDefault().unregister(this);
        // The screen can also be closed by the "video" broadcast while it rings.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (ringtone != null) {
            ringtone.stop();
        }
        if (cameraObject != null) {
            // Releases the camera opened by getCamera so that it can be opened again later.
            cameraObject.release();
        }
    }

    /**
     * A SurfaceView that starts the camera preview from the holder callback once its surface
     * exists. The camera may be null.
     */
    private class CameraView extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder surfaceHolder;
        private Camera camera;

        public CameraView(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // A device without a front camera shows no preview.
            if (camera == null) {
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Turns the preview 90 degrees for portrait. setDisplayOrientation exists only
                    // from API 8. If setPreviewDisplay throws an IOException, the error is dropped
                    // and no preview is shown.
                    camera.setDisplayOrientation(90);
                }
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    }

    /**
     * The order matters: index 0, 1 and 2 are checked one by one in initView and
     * onRequestPermissionsResult.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The request code that onRequestPermissionsResult matches against.
     */
    private static final int PERMISSION_REQ_ID = 22;


    /**
     * Any "video" broadcast closes the screen without sending a hang-up event. The timer and
     * ringtone are then stopped in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                finish();
            }
        }
    };

}

/*
 * Stand-in for Agora's RtcEngine (io.agora.rtc): the real SDK is native Android code that cannot load
 * here; written from the app's calls (Calling_Activity, Videocall_Attend_Activity). It carries no sound
 * or picture. Channels are an in-process registry by name: engines that join the same name learn of
 * each other through their handlers (user joined, remote video state, user offline), as two devices in
 * one call would. Each create() makes a new engine, so a test can drive the other device with its own;
 * destroy() releases the engine made last.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RtcEngine {
    /** joinChannel while already in a channel. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final AtomicInteger UIDS = new AtomicInteger(1000);
    private static RtcEngine last;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int channelProfile;
    private boolean video, speakerphone, audioMuted, frontCamera = true;
    private VideoEncoderConfiguration encoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        last = new RtcEngine(handler);
        return last;
    }

    public static void destroy() {
        RtcEngine engine;
        synchronized (RtcEngine.class) {
            engine = last;
            last = null;
        }
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    /** Joins the named channel with the given uid, or a new one for 0; both sides hear of each other. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : UIDS.incrementAndGet();
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
        }
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (RtcEngine other : others) {
            learnOf(other);
            other.learnOf(this);
        }
        return 0;
    }

    private void learnOf(RtcEngine other) {
        handler.onUserJoined(other.uid, 0);
        if (other.video) {
            handler.onRemoteVideoStateChanged(other.uid, Constants.REMOTE_VIDEO_STATE_DECODING,
                    Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, 0);
        }
    }

    /** Leaves the channel; the engines still in it are told this uid went offline. */
    public int leaveChannel() {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            others = new ArrayList<>(members);
            channel = null;
        }
        remoteCanvases.clear();
        for (RtcEngine other : others) {
            other.remoteCanvases.remove(uid);
            other.handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT);
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }
}

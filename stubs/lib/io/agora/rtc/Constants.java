/*
 * Stand-in for Agora's io.agora.rtc.Constants: the real SDK is native Android code that cannot load
 * here. Only the values the app and the RtcEngine stand-in use.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    /** onUserOffline reason: the remote user left the channel. */
    public static final int USER_OFFLINE_QUIT = 0;
    /** onRemoteVideoStateChanged state and reason: a remote user's video arrives. */
    public static final int REMOTE_VIDEO_STATE_DECODING = 2;
    public static final int REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED = 6;
}

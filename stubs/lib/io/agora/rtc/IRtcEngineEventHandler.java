/*
 * Stand-in for Agora's IRtcEngineEventHandler: the real SDK is native Android code that cannot load
 * here. The callbacks the app's call screens override; each does nothing unless overridden.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** This engine joined the channel under the given uid. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another engine is (or came) in the same channel. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** Another engine left the channel. */
    public void onUserOffline(int uid, int reason) {
    }

    /** The video of another engine in the channel changed state. */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}

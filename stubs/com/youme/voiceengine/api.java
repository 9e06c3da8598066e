// Stand-in for the YouMe voice SDK (the voice service is not to be had here): each call's outcome
// goes to the callback given to SetCallback, with the SDK's event codes; setters log what they set.
package com.youme.voiceengine;

import android.util.Log;

public class api {

    public static final String TAG = "youme";

    private static YouMeCallBackInterface callback;

    public static void SetCallback(YouMeCallBackInterface cb) {
        callback = cb;
    }

    /**
     * The stub always reports error code 0, synchronously, before the call returns.
     */
    private static void report(int event, String channel, String param) {
        if (callback != null) {
            callback.onEvent(event, 0, channel, param);
        }
    }

    /**
     * Arguments are ignored; always returns 0.
     */
    public static int init(String appKey, String appSecret, int serverRegion, String extServerRegionName) {
        report(0, "", "");
        return 0;
    }

    public static int joinChannelSingleMode(String userID, String channelID, int userRole) {
        report(2, channelID, userID);
        return 0;
    }

    public static int leaveChannelAll() {
        report(5, "", "");
        return 0;
    }

    public static void pauseChannel() {
        report(6, "", "");
    }

    public static void resumeChannel() {
        report(7, "", "");
    }

    public static void setUseMobileNetworkEnabled(boolean enabled) {
        Log.d(TAG, "useMobileNetwork " + enabled);
    }

    public static void setReleaseMicWhenMute(boolean enabled) {
        Log.d(TAG, "releaseMicWhenMute " + enabled);
    }

    public static void setMicrophoneMute(boolean mute) {
        Log.d(TAG, "microphoneMute " + mute);
    }

    public static void setSpeakerMute(boolean mute) {
        Log.d(TAG, "speakerMute " + mute);
    }

    public static void setVolume(int volume) {
        Log.d(TAG, "volume " + volume);
    }
}

/*
 * Turns the "ContentSteering" block of the SDK params into a gate object that callers query before
 * running a content steering check at startup or during playback. fromSDKParams returns null
 * unless the block exists and Enable is exactly 1, so any instance it builds reports isEnabled
 * true. The two check flags and the two timings then come from the same block.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

/**
 * "ContentSteering": {
 * "Enable": 1,
 * "CheckAtStartup": 1,
 * "CheckAtPlaying": 1,
 * "FirstFrameTimeoutMS": 1000,
 * "TimerMinIntervalMS": 4000
 * }
 */
public class ContentSteeringParameters {
    private int mEnable = 0;
    private int mEnableCheckAtStartup = 0;
    private int mEnableCheckAtPlaying = 0;
    /**
     * -1 marks a timing that was not configured, and fromSDKParams passes -1 as the fallback so a
     * missing key keeps that meaning.
     */
    public int firstFrameTimeoutMS = -1;
    public int timerMinIntervalMS = -1;

    public static ContentSteeringParameters fromSDKParams(JSONObject sdkParams) {
        if (sdkParams == null) {
            return null;
        }

        JSONObject contentSteeringObject = sdkParams.optJSONObject("ContentSteering");
        if (contentSteeringObject == null) {
            return null;
        }

        int enable = contentSteeringObject.optInt("Enable");
        if (enable != 1) {
            return null;
        }

        ContentSteeringParameters contentSteeringParams = new ContentSteeringParameters();
        contentSteeringParams.mEnable = enable;
        // optInt yields 0 for a missing or non-numeric key, so a check flag is off unless the
        // block sets it to exactly 1.
        contentSteeringParams.mEnableCheckAtStartup = contentSteeringObject.optInt("CheckAtStartup");
        contentSteeringParams.mEnableCheckAtPlaying = contentSteeringObject.optInt("CheckAtPlaying");
        contentSteeringParams.firstFrameTimeoutMS = contentSteeringObject.optInt("FirstFrameTimeoutMS", -1);
        contentSteeringParams.timerMinIntervalMS = contentSteeringObject.optInt("TimerMinIntervalMS", -1);
        return contentSteeringParams;
    }

    public boolean isAtPlayingEnabled() {
        // Both gates must hold: for {"Enable":1,"CheckAtStartup":1} this returns false, while
        // isAtStartupEnabled returns true.
        return isEnabled() && mEnableCheckAtPlaying == 1;
    }

    public boolean isAtStartupEnabled() {
        return isEnabled() && mEnableCheckAtStartup == 1;
    }

    public boolean isEnabled() {
        return mEnable == 1;
    }

    @Override
    public String toString() {
        return "ContentSteeringParameters{" +
                "Enable=" + mEnable +
                ", EnableCheckAtStartup=" + mEnableCheckAtStartup +
                ", EnableCheckAtPlaying=" + mEnableCheckAtPlaying +
                ", firstFrameTimeoutMS=" + firstFrameTimeoutMS +
                ", timerMinIntervalMS=" + timerMinIntervalMS +
                '}';
    }
}

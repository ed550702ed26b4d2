/*
 * Holds audio-watermark settings parsed from the AudioWatermark object of an SDK parameter JSON,
 * returning null unless its Enabled key is exactly 1.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

public class AudioWatermarkParameters {
    private int mEnable = 0;
    private int mEnablePrivateRoom = 0;

    public static AudioWatermarkParameters fromSDKParams(JSONObject sdkParams) {
        if (null == sdkParams) {
            return null;
        }

        JSONObject audioWatermarkJson = sdkParams.optJSONObject("AudioWatermark");
        if (null == audioWatermarkJson) {
            return null;
        }

        // The key here is Enabled, whereas the audio-metric settings read Enable.
        int enable = audioWatermarkJson.optInt("Enabled");
        if (1 != enable) {
            return null;
        }

        AudioWatermarkParameters params = new AudioWatermarkParameters();
        params.mEnable = enable;
        // A missing EnablePrivateRoom falls to 0, so isPrivateRoomEnabled is false.
        params.mEnablePrivateRoom = audioWatermarkJson.optInt("EnablePrivateRoom");

        return params;
    }

    public boolean isEnabled() {
        return mEnable == 1;
    }

    public boolean isPrivateRoomEnabled() {
        return mEnablePrivateRoom == 1;
    }

    @Override
    public String toString() {
        return "AudioWatermarkParameters{" +
                "Enabled=" + mEnable +
                ", EnablePrivateRoom=" + mEnablePrivateRoom +
                '}';
    }
}

/*
 * Holds audio-metric settings parsed from the AudioMetric object of an SDK parameter JSON.
 * fromSDKParams returns an instance only when Enable is exactly 1 and copies flags and timing
 * values over the field defaults. The integer flags are exposed as booleans that are true only for
 * the value 1. The model path is not read from JSON and must be supplied through setModelPath.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

public class AudioMetricParameters {
    private int mEnable = 0;
    private String mModelName = null;
    private String mModelPath = null;
    private int mEnableDetectBeforeAE = 0;
    private int mEnableDetectAfterAE = 0;
    /**
     * Defaults of 60000 ms, 10000 ms and 10 s apply when the matching key is absent from the JSON.
     */
    private int mTimerIntervalInMillis = 60000;
    private int mTimerDelayTimeInMillis = 10000;
    private int mDetectBufferTimeInSecond = 10;
    private int mUsePoolHandle = 0;
    private int mEnableGetResInStop = 0;
    private int mEnableCalcBadRate = 0;
    private int mEnableFakeStereo = 0;

    public static AudioMetricParameters fromSDKParams(JSONObject sdkParams) {
        if (null == sdkParams) {
            // Null sdkParams, a missing or non-object AudioMetric, or Enable other than 1 all
            // yield null, so callers get null for disabled.
            return null;
        }

        JSONObject audioMetricJson = sdkParams.optJSONObject("AudioMetric");
        if (null == audioMetricJson) {
            return null;
        }

        int enable = audioMetricJson.optInt("Enable");
        if (1 != enable) {
            return null;
        }

        AudioMetricParameters params = new AudioMetricParameters();
        params.mEnable = enable;
        // optString gives an empty string rather than null when ModelName is absent.
        params.mModelName = audioMetricJson.optString("ModelName");
        params.mEnableDetectBeforeAE = audioMetricJson.optInt("EnableDetectBeforeAE");
        params.mEnableDetectAfterAE = audioMetricJson.optInt("EnableDetectAfterAE");
        // has() only checks presence: a present but non-numeric Interval becomes 0 through optInt
        // instead of keeping the 60000 default; the same holds for the next two keys.
        if (audioMetricJson.has("Interval")) {
            params.mTimerIntervalInMillis = audioMetricJson.optInt("Interval");
        }
        if (audioMetricJson.has("DelayTime")) {
            params.mTimerDelayTimeInMillis = audioMetricJson.optInt("DelayTime");
        }
        if (audioMetricJson.has("DetectBufferTime")) {
            params.mDetectBufferTimeInSecond = audioMetricJson.optInt("DetectBufferTime");
        }

        // These four flags have no presence check and fall to 0, which reads as disabled, when
        // missing.
        params.mUsePoolHandle = audioMetricJson.optInt("UsePoolHandle");
        params.mEnableGetResInStop = audioMetricJson.optInt("EnableGetResInStop");
        params.mEnableCalcBadRate = audioMetricJson.optInt("EnableCalcBadRate");
        params.mEnableFakeStereo = audioMetricJson.optInt("EnableFakeStereo");

        return params;
    }

    public int getDetectBufferTimeInSecond() {
        return mDetectBufferTimeInSecond;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getModelPath() {
        return mModelPath;
    }

    public int getTimerDelayTimeInMillis() {
        return mTimerDelayTimeInMillis;
    }

    public int getTimerIntervalInMillis() {
        return mTimerIntervalInMillis;
    }

    public boolean isCalcBadRateEnabled() {
        // A flag value of 2 or any other number except 1 counts as disabled.
        return mEnableCalcBadRate == 1;
    }

    public boolean isDetectAfterAEEnabled() {
        return mEnableDetectAfterAE == 1;
    }

    public boolean isDetectBeforeAEEnabled() {
        return mEnableDetectBeforeAE == 1;
    }

    public boolean isEnabled() {
        // True for every object from fromSDKParams; only an instance made with the implicit
        // constructor reports false.
        return mEnable == 1;
    }

    public boolean isFakeStereoEnabled() {
        return mEnableFakeStereo == 1;
    }

    public boolean isGetResInStopEnabled() {
        return mEnableGetResInStop == 1;
    }

    public boolean isPoolHandleUsed() {
        return mUsePoolHandle == 1;
    }

    public void setModelPath(String modelPath) {
        mModelPath = modelPath;
    }

    @Override
    public String toString() {
        return "AudioMetricParameters{" +
                "Enable=" + mEnable +
                ", ModelName='" + mModelName + '\'' +
                ", ModelPath='" + mModelPath + '\'' +
                ", EnableDetectBeforeAE=" + mEnableDetectBeforeAE +
                ", EnableDetectAfterAE=" + mEnableDetectAfterAE +
                ", TimerIntervalInMillis=" + mTimerIntervalInMillis +
                ", TimerDelayTimeInMillis=" + mTimerDelayTimeInMillis +
                ", DetectBufferTimeInSecond=" + mDetectBufferTimeInSecond +
                ", UsePoolHandle=" + mUsePoolHandle +
                ", EnableGetResInStop=" + mEnableGetResInStop +
                ", EnableCalcBadRate=" + mEnableCalcBadRate +
                ", EnableFakeStereo=" + mEnableFakeStereo +
                '}';
    }
}

/*
 * Reads frame-dropping settings from either of two JSON sources into one shape: the "DropFrames"
 * block of a performance downgrade list, or the "DropBFrameConfig" block of the SDK params. Both
 * entry points return null when their block is missing, and both hand the block to from for the
 * field copy.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

/**
 * DropFrames 参数解析
 * 格式为:
 * <p>
 * "DropFrames" : {
 * "Enable" : 1,
 * "MinFPS" : 18,
 * "DropRate" : 0,
 * "EnableDumpData" : 0
 * }
 */
public class DropBFrameConfig {
    public int enable;
    public int minFps;
    public int dropRate;
    public int enableDumpData;

    public static DropBFrameConfig fromPerformanceDowngradeResult(JSONObject performanceDowngradeResult) {
        if (performanceDowngradeResult == null) {
            return null;
        }
        JSONObject obj = performanceDowngradeResult.optJSONObject("DropFrames");
        return from(obj);
    }

    public static DropBFrameConfig fromSDKParams(JSONObject sdkParams) {
        if (sdkParams == null) {
            return null;
        }

        JSONObject obj = sdkParams.optJSONObject("DropBFrameConfig");
        return from(obj);
    }

    /**
     * There is no Enable gate here, so any block that is present yields an object, even when
     * Enable is 0.
     */
    public static DropBFrameConfig from(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // The constructor sets every field to -1, but optInt then writes 0 for any missing key. -1
        // therefore survives only in an instance that from did not fill or that clear has reset.
        DropBFrameConfig config = new DropBFrameConfig();
        config.enable = obj.optInt("Enable");
        config.minFps = obj.optInt("MinFPS");
        config.dropRate = obj.optInt("DropRate");
        config.enableDumpData = obj.optInt("EnableDumpData");

        return config;
    }

    public DropBFrameConfig() {
        clear();
    }

    public void clear() {
        enable = -1;
        minFps = -1;
        dropRate = -1;
        enableDumpData = -1;
    }

    @Override
    public String toString() {
        return "DropBFrameConfig{" +
                "enable=" + enable +
                ", minFPS=" + minFps +
                ", dropRate=" + dropRate +
                ", enableDumpData=" + enableDumpData +
                '}';
    }
}

/*
 * Holds the latest performance downgrade decision (a total score, the frame-drop settings and the
 * AE, SR and SP switches) and tells a listener what changed. from builds a first snapshot from a
 * response. updateResult merges later responses into the same instance: it calls the matching
 * per-setting listener method with the old and new values, then stores the new value. If anything
 * moved, it calls onChanged once at the end. -1 marks a switch that no response has set yet.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

public class PerformanceDowngradeResult {

    /**
     * Callbacks run synchronously inside updateResult. Each per-setting callback sees the old
     * value as its field, because the field is replaced only after the callback returns.
     */
    public interface Listener {
        public void onChanged(JSONObject perfStrategyLog, JSONObject perfDowngradeList);
        public void onDropBFrameChanged(DropBFrameConfig oldConfig, DropBFrameConfig newConfig);
        public void onEnableAEChanged(int oldState, int newState);
        public void onEnableSRChanged(int oldState, int newState);
        public void onEnableSPChanged(int oldState, int newState);
    }

    private String errorInfo;
    public double totalScore;
    public Listener listener;
    /**
     * This is initialized at its declaration so that it exists before the constructor body runs
     * clear, which calls clear on it.
     */
    public DropBFrameConfig dropBFrameConfig = new DropBFrameConfig();
    public int enableAE;
    public int enableSR;
    public int enableSP;

    public static PerformanceDowngradeResult from(JSONObject perfStrategyResponseOBJ) {
        if (perfStrategyResponseOBJ == null) {
            return null;
        }

        PerformanceDowngradeResult result = new PerformanceDowngradeResult();

        JSONObject perfStrategyLog = perfStrategyResponseOBJ.optJSONObject("perf_strategy_log");
        if (perfStrategyLog != null) {
            result.errorInfo = perfStrategyLog.optString("error_info");
            // optDouble returns NaN for a missing key, so a log block without total_score leaves
            // totalScore as NaN rather than -1.
            result.totalScore = perfStrategyLog.optDouble("total_score");
        }

        JSONObject perfDowngradeList = perfStrategyResponseOBJ.optJSONObject("perf_downgrade_list");
        if (perfDowngradeList != null) {
            // The config is replaced as a whole, so a downgrade list without a DropFrames block
            // leaves this null instead of the cleared default.
            result.dropBFrameConfig = DropBFrameConfig.fromPerformanceDowngradeResult(perfDowngradeList);

            JSONObject audioEffectObj = perfDowngradeList.optJSONObject("AudioEffect");
            if (audioEffectObj != null && audioEffectObj.has("Enable")) {
                result.enableAE = audioEffectObj.optInt("Enable");
            }

            JSONObject videoEffectObj = perfDowngradeList.optJSONObject("VideoEffect");
            if (videoEffectObj != null) {
                if (videoEffectObj.has("EnableSR")) {
                    result.enableSR = videoEffectObj.optInt("EnableSR");
                }
                if (videoEffectObj.has("EnableSP")) {
                    result.enableSP = videoEffectObj.optInt("EnableSP");
                }
            }
        }

        return result;
    }

    public PerformanceDowngradeResult() {
        clear();
    }

    /**
     * clear also drops the listener, so a caller that clears must set the listener again to keep
     * getting callbacks.
     */
    public void clear() {
        errorInfo = "";
        totalScore = -1;
        listener = null;
        dropBFrameConfig.clear();
        enableAE = -1;
        enableSR = -1;
        enableSP = -1;
    }

    @Override
    public String toString() {
        return "PerformanceDowngradeResult{" +
                "errorInfo='" + errorInfo + '\'' +
                ", totalScore=" + totalScore +
                ", listener=" + listener +
                ", dropFrame=" + dropBFrameConfig +
                ", enableAE=" + enableAE +
                ", enableSR=" + enableSR +
                ", enableSP=" + enableSP +
                '}';
    }

    public void updateResult(JSONObject perfStrategyResponseOBJ) {
        if (perfStrategyResponseOBJ == null) {
            return;
        }

        //parse perf_strategy_log
        JSONObject perfStrategyLog = perfStrategyResponseOBJ.optJSONObject("perf_strategy_log");
        if (perfStrategyLog != null) {
            errorInfo = perfStrategyLog.optString("error_info");
            totalScore = perfStrategyLog.optDouble("total_score");
        }

        // parse perf_downgrade_list
        JSONObject perfDowngradeList = perfStrategyResponseOBJ.optJSONObject("perf_downgrade_list");
        if (perfDowngradeList == null) {
            // Without a downgrade list, only the error info and score are updated and no callback
            // fires.
            return;
        }

        boolean changed = false;

        DropBFrameConfig newDropFrameConfig = DropBFrameConfig.fromPerformanceDowngradeResult(perfDowngradeList);
        if (newDropFrameConfig != null) {
            // The comparison is field by field, and a null current config counts as a change. A
            // response without DropFrames leaves the current config untouched.
            boolean dropBFrameChanged = dropBFrameConfig == null
                    || dropBFrameConfig.enable != newDropFrameConfig.enable
                    || dropBFrameConfig.minFps != newDropFrameConfig.minFps
                    || dropBFrameConfig.dropRate != newDropFrameConfig.dropRate
                    || dropBFrameConfig.enableDumpData != newDropFrameConfig.enableDumpData;
            if (dropBFrameChanged) {
                if (listener != null) {
                    listener.onDropBFrameChanged(dropBFrameConfig, newDropFrameConfig);
                }
                dropBFrameConfig = newDropFrameConfig;
                changed = true;
            }
        }

        // audio effect
        JSONObject audioEffectObj = perfDowngradeList.optJSONObject("AudioEffect");
        if (audioEffectObj != null) {
            // Passing the current value as the fallback makes a missing key match the current
            // state, so no change is reported. For example, with enableAE at -1, {"Enable":1}
            // calls onEnableAEChanged(-1, 1) and stores 1.
            int enableAEState = audioEffectObj.optInt("Enable", enableAE);
            if (enableAE != enableAEState) {
                if (listener != null) {
                    listener.onEnableAEChanged(enableAE, enableAEState);
                }
                enableAE = enableAEState;
                changed = true;
            }
        }

        // video effect
        JSONObject videoEffectObj = perfDowngradeList.optJSONObject("VideoEffect");
        if (videoEffectObj != null) {
            int enableSRState = videoEffectObj.optInt("EnableSR", enableSR);
            if (enableSR != enableSRState) {
                if (listener != null) {
                    listener.onEnableSRChanged(enableSR, enableSRState);
                }
                enableSR = enableSRState;
                changed = true;
            }

            int enableSPState = videoEffectObj.optInt("EnableSP", enableSP);
            if (enableSP != enableSPState) {
                if (listener != null) {
                    listener.onEnableSPChanged(enableSP, enableSPState);
                }
                enableSP = enableSPState;
                changed = true;
            }
        }

        // onChanged fires at most once per call, however many settings changed, and receives the
        // raw blocks; perfStrategyLog may be null here.
        if (changed && listener != null) {
            listener.onChanged(perfStrategyLog, perfDowngradeList);
        }
    }
}

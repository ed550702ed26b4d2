/*
 * Accumulates running averages of audio quality measurements from a stream of JSON detection
 * results and exposes them as report objects. updateDetectResult parses each result, averages nine
 * level measurements and, when present, eight anomaly scores, and keeps the latest bad-rate
 * object. getAvgDetectResult and getBadRateResult turn that state into JSON whose keys end in _af
 * or _bf depending on the constructor flag. All state is read and written under mLock, so a reader
 * sees a whole update, never part of one.
 */
package com.ss.videoarch.liveplayer.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMetricResult {
    /**
     * Raw text of the last result that parsed; stays null until one does, which makes
     * getAvgDetectResult return null.
     */
    private String mCurrentDetectResult = null;
    /**
     * Divisor of the level averages; bumped before they are updated so the first result's values
     * are taken as they are.
     */
    private long mDetectResultCount = 0;
    private float mAvgLoudness = 0;
    private float mAvgLRRmsDiff = 0;
    private float mAvgClippingRate = 0;
    private float mAvgLDynamicRange = 0;
    private float mAvgRDynamicRange = 0;
    private float mAvgLSNR = 0;
    private float mAvgRSNR = 0;
    private float mAvgLBackNoise = 0;
    private float mAvgRBackNoise = 0;

    /**
     * Counts only results carrying anomaly_info.score, so score averages can use a smaller
     * divisor; three results with one score block leave the score averages equal to that block's
     * values.
     */
    private long mDetectScoreCount = 0;
    private float mClippingAvgScore = 0;
    private float mCutoffFrequencyAvgScore = 0;
    private float mDynamicRangeAvgScore = 0;
    private float mLoudnessAvgScore = 0;
    private float mPeakAvgScore = 0;
    private float mSilenceAvgScore = 0;
    private float mSnrAvgScore = 0;
    private float mWorstAvgScore = 0;

    /**
     * Counts results carrying anomaly_info.bad_rate; only the latest such object is kept in
     * mBadRateResult, not an average.
     */
    private long mDetectBadRateCount = 0;
    private JSONObject mBadRateResult = null;

    /**
     * Selects the suffix added to every output key.
     */
    private final boolean mIsDetectAfterAE;
    private final Object mLock = new Object();

    public AudioMetricResult(boolean isDetectAfterAE) {
        mIsDetectAfterAE = isDetectAfterAE;
    }

    /**
     * detect_count becomes detect_count_af when mIsDetectAfterAE is true, else detect_count_bf.
     */
    private String appendSuffix(String str) {
        StringBuilder builder = new StringBuilder();
        builder.append(str);
        if (mIsDetectAfterAE) {
            builder.append("_af");
        } else {
            builder.append("_bf");
        }
        return builder.toString();
    }

    /**
     * Reads json[outerName][innerName]. A missing outer key or non-object value yields 0.
     */
    private float getFloatValue(JSONObject json, String outerName, String innerName) {
        if (null == json) {
            return 0;
        }

        if (json.has(outerName)) {
            return getFloatValue(json.optJSONObject(outerName), innerName);
        }

        return 0;
    }

    /**
     * A missing key, JSON null or non-numeric value yields 0, and that 0 still enters the average.
     */
    private float getFloatValue(JSONObject json, String name) {
        if (null == json) {
            return 0;
        }

        if (json.has(name)) {
            return (float) json.optDouble(name, 0);
        }

        return 0;
    }

    public JSONObject getAvgDetectResult() {
        synchronized (mLock) {
            if (mCurrentDetectResult == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            try {
                // Once mCurrentDetectResult is set this count is at least 1, so these keys are
                // always present; score keys appear only after some result had a score block.
                if (mDetectResultCount > 0) {
                    json.put(appendSuffix("detect_count"), mDetectResultCount);
                    json.put(appendSuffix("loudness"), mAvgLoudness);
                    json.put(appendSuffix("left_right_rms_diff"), mAvgLRRmsDiff);
                    json.put(appendSuffix("clipping_rate"), mAvgClippingRate);
                    json.put(appendSuffix("left_dynamicrange"), mAvgLDynamicRange);
                    json.put(appendSuffix("right_dynamicrange"), mAvgRDynamicRange);
                    json.put(appendSuffix("left_snr"), mAvgLSNR);
                    json.put(appendSuffix("right_snr"), mAvgRSNR);
                    json.put(appendSuffix("left_backnoise"), mAvgLBackNoise);
                    json.put(appendSuffix("right_backnoise"), mAvgRBackNoise);
                }

                if (mDetectScoreCount > 0) {
                    json.put(appendSuffix("score_count"), mDetectScoreCount);
                    json.put(appendSuffix("score_clipping"), mClippingAvgScore);
                    json.put(appendSuffix("score_cutoff_frequency"), mCutoffFrequencyAvgScore);
                    json.put(appendSuffix("score_dynamic_range"), mDynamicRangeAvgScore);
                    json.put(appendSuffix("score_loudness"), mLoudnessAvgScore);
                    json.put(appendSuffix("score_peak"), mPeakAvgScore);
                    json.put(appendSuffix("score_silence"), mSilenceAvgScore);
                    json.put(appendSuffix("score_snr"), mSnrAvgScore);
                    json.put(appendSuffix("worst_score"), mWorstAvgScore);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    public JSONObject getBadRateResult() {
        synchronized (mLock) {
            JSONObject json = new JSONObject();
            try {
                // The count is written even when 0, so this object is never empty; bad_rate is
                // added only after one has been seen.
                json.put(appendSuffix("detect_bad_rate_count"), mDetectBadRateCount);
                if (mBadRateResult != null) {
                    json.put(appendSuffix("bad_rate"), mBadRateResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    public String getCurrentDetectResult() {
        synchronized (mLock) {
            return mCurrentDetectResult;
        }
    }

    public void updateDetectResult(String detectResult) {
        // Null or empty text is ignored without touching the counts.
        if (TextUtils.isEmpty(detectResult)) {
            return;
        }

        synchronized (mLock) {
            try {
                // Parsing comes first, so malformed text throws before any field changes and
                // leaves all averages and the stored text as they were.
                JSONObject jsonObj = new JSONObject(detectResult);
                mCurrentDetectResult = detectResult;
                mDetectResultCount++;

                // Incremental mean avg += (x - avg) / n: loudness values 10, 20, 60 give 10, then
                // 10 + 10/2 = 15, then 15 + 45/3 = 30, the plain mean, without keeping a sum.
                mAvgLoudness += (getFloatValue(jsonObj, "loudness", "integrated_loudness") - mAvgLoudness) / mDetectResultCount;
                mAvgLRRmsDiff += (getFloatValue(jsonObj, "rms_stats", "left_right_diff") - mAvgLRRmsDiff) / mDetectResultCount;
                mAvgClippingRate += (getFloatValue(jsonObj, "clipping", "rate") - mAvgClippingRate) / mDetectResultCount;
                mAvgLDynamicRange += (getFloatValue(jsonObj, "rms_stats", "dynamic_range_left") - mAvgLDynamicRange) / mDetectResultCount;
                mAvgRDynamicRange += (getFloatValue(jsonObj, "rms_stats", "dynamic_range_right") - mAvgRDynamicRange) / mDetectResultCount;
                mAvgLSNR += (getFloatValue(jsonObj, "rms_stats", "estimated_snr_left") - mAvgLSNR) / mDetectResultCount;
                mAvgRSNR += (getFloatValue(jsonObj, "rms_stats", "estimated_snr_right") - mAvgRSNR) / mDetectResultCount;
                mAvgLBackNoise += (getFloatValue(jsonObj, "rms_stats", "background_noise_left") - mAvgLBackNoise) / mDetectResultCount;
                mAvgRBackNoise += (getFloatValue(jsonObj, "rms_stats", "background_noise_right") - mAvgRBackNoise) / mDetectResultCount;

                JSONObject anomalyInfoJson = jsonObj.optJSONObject("anomaly_info");

                // Without anomaly_info, the level averages above are already updated and only the
                // score and bad-rate state is skipped.
                if (null == anomalyInfoJson) {
                    return;
                }

                JSONObject scoreJson = anomalyInfoJson.optJSONObject("score");
                if (scoreJson != null) {
                    mDetectScoreCount++;
                    // Same incremental mean, divided by mDetectScoreCount, which is incremented
                    // first so the first score block is taken as it is.
                    mClippingAvgScore = mClippingAvgScore + (getFloatValue(scoreJson, "score_clipping") - mClippingAvgScore) / mDetectScoreCount;
                    mCutoffFrequencyAvgScore = mCutoffFrequencyAvgScore + (getFloatValue(scoreJson, "score_cutoff_frequency") - mCutoffFrequencyAvgScore) / mDetectScoreCount;
                    mDynamicRangeAvgScore = mDynamicRangeAvgScore + (getFloatValue(scoreJson, "score_dynamic_range") - mDynamicRangeAvgScore) / mDetectScoreCount;
                    mLoudnessAvgScore = mLoudnessAvgScore + (getFloatValue(scoreJson, "score_loudness") - mLoudnessAvgScore) / mDetectScoreCount;
                    mPeakAvgScore = mPeakAvgScore + (getFloatValue(scoreJson, "score_peak") - mPeakAvgScore) / mDetectScoreCount;
                    mSilenceAvgScore = mSilenceAvgScore + (getFloatValue(scoreJson, "score_silence") - mSilenceAvgScore) / mDetectScoreCount;
                    mSnrAvgScore = mSnrAvgScore + (getFloatValue(scoreJson, "score_snr") - mSnrAvgScore) / mDetectScoreCount;
                    mWorstAvgScore = mWorstAvgScore + (getFloatValue(scoreJson, "worst_score") - mWorstAvgScore) / mDetectScoreCount;
                }

                JSONObject badRateJson = anomalyInfoJson.optJSONObject("bad_rate");
                if (badRateJson != null) {
                    mDetectBadRateCount++;
                    // Overwrites any earlier bad_rate object; only the count accumulates.
                    mBadRateResult = badRateJson;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

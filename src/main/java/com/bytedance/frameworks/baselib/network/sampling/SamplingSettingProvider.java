/*
 * Keeps one process-wide store of SLA sampling settings, keyed by SDK aid, and decides per request
 * whether API logs may be collected. updateSamplingSettingIfChanged builds a setting from JSON
 * through SlaSamplingSettingCreator and stores it only when it differs from the stored one. It
 * also records why no setting exists and, on its first call, how many seconds passed since the
 * init time set by setMelveRenInitTime. That delay is only meaningful if setMelveRenInitTime runs
 * before the first update. Readers fetch a setting by SDK aid and call
 * SlaApiLogSamplingRule.isMatchRule, which returns a SamplingResult carrying a SamplingResultCode.
 */
package com.bytedance.frameworks.baselib.network.sampling;

import android.os.SystemClock;

import com.bytedance.frameworks.baselib.network.utils.PatternWrap;
import com.bytedance.retrofit2.client.Request;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SamplingSettingProvider {

    public static final String KEY_SLA_API_ALLOW_COLLECTION = "x-tt-sla-api-allow-collection";
    public static final String KEY_SLA_HAS_SAMPLED = "x-tt-sla-has-sampled";
    public static final String KEY_SLA_NO_SETTING_REASON = "x-tt-sla-no-setting-reason";
    public static final String KEY_SLA_SAMPLING_RESULT_CODE = "x-tt-sla-sampling-result-code";
    public static final String KEY_SLA_FIRST_CONFIG_DELAY = "x-tt-sla-first-config-delay";
    public static final String KEY_SLA_SAMPLING_DURATION = "x-tt-sla-sampling-duration";
    private static SamplingSettingProvider sInstance;
    /**
     * SlaSamplingSettingKey compares only the SDK aid, so the map holds at most one setting per
     * SDK aid. A newer setting with the same SDK aid replaces the older one even when its host aid
     * differs.
     */
    private final ConcurrentHashMap<SlaSamplingSettingKey, SlaSamplingSetting> mSamplingSettingMap =
            new ConcurrentHashMap<>();
    /**
     * Stays NO_CALLBACK until a non-null setting arrives, parsing a setting throws, or a caller sets
     * another reason.
     */
    private volatile NoSettingReason mNoSettingReason = NoSettingReason.NO_CALLBACK;
    /**
     * Stays -1 until setMelveRenInitTime runs. The update method subtracts it from
     * SystemClock.uptimeMillis, so callers must pass a value on that same clock.
     */
    private volatile long mMelveRenInitTime = -1;
    /**
     * -1 means no update has run yet. After the first updateSamplingSettingIfChanged call it holds
     * whole seconds and is never recomputed.
     */
    private volatile long mConfigFetchDelayAfterMelveRenInit = -1;

    // Sampling Setting 功能开关
    private volatile EnumSet<SamplingSettingType> mSupportedSamplingTypes =
            EnumSet.noneOf(SamplingSettingType.class);

    /**
     * Synchronizing on the class makes concurrent first callers share a single instance.
     */
    public static synchronized SamplingSettingProvider getInstance() {
        if (sInstance == null) {
            sInstance = new SamplingSettingProvider();
        }
        return sInstance;
    }

    public void clearSettingMapForTesting() {
        mSamplingSettingMap.clear();
    }

    public long getConfigFetchDelayAfterMelveRenInit() {
        return mConfigFetchDelayAfterMelveRenInit;
    }

    /**
     * Same as looking up SDK aid 0, the aid the three-argument SlaSamplingSetting constructor
     * assigns.
     */
    public SlaSamplingSetting getCurrentSamplingSetting() {
        return getCurrentSamplingSetting(0);
    }

    public NoSettingReason getNoSettingReason() {
        return mNoSettingReason;
    }

    /**
     * Returns the live set rather than a copy, so later setSlaEnabled calls are visible to anyone
     * holding it.
     */
    public EnumSet<SamplingSettingType> getSupportedSamplingTypes() {
        return mSupportedSamplingTypes;
    }

    public boolean isSamplingSettingEmpty() {
        return mSamplingSettingMap.isEmpty();
    }

    public void setNoSettingReason(NoSettingReason reason) {
        mNoSettingReason = reason;
    }

    /**
     * Adds or removes SLARDAR in place. Repeating the same call leaves the set unchanged.
     */
    public void setSlaEnabled(boolean slaEnabled) {
        if (slaEnabled) {
            mSupportedSamplingTypes.add(SamplingSettingType.SLARDAR);
        } else {
            mSupportedSamplingTypes.remove(SamplingSettingType.SLARDAR);
        }
    }

    public void setMelveRenInitTime(long timeMs) {
        mMelveRenInitTime = timeMs;
    }

    /**
     * Returns true only when a non-null setting was built and nothing equal was stored under its
     * key. It returns false for a null setting, an unchanged setting, or an exception. Feeding the
     * same JSON twice gives true, then false.
     */
    public boolean updateSamplingSettingIfChanged(JSONObject json, int hostAid) {
        try {
            // 初始化耗时由第一次更新配置决定
            if (mConfigFetchDelayAfterMelveRenInit < 0) {
                // Runs only on the first call, even if the setting below turns out null or parsing
                // throws. The result is whole seconds, truncated: init at 5000 ms and first update
                // at 12500 ms gives (7500) / 1000 = 7. If setMelveRenInitTime was never called, the
                // start is -1 and the result is roughly the raw uptime in seconds.
                mConfigFetchDelayAfterMelveRenInit = (SystemClock.uptimeMillis() - mMelveRenInitTime) / 1000;
            }

            // 获取当前默认上传配置
            SlaSamplingSetting setting = SlaSamplingSettingCreator.create(json, hostAid);
            // Returns without touching mNoSettingReason, so an earlier value such as NO_CALLBACK
            // is kept.
            if (setting == null) {
                // 返回配置为空，说明无默认配置
                return false;
            }
            // 说明有默认配置，标记
            mNoSettingReason = NoSettingReason.NONE;

            // 更新配置
            SlaSamplingSettingKey key = setting.getKey();
            SlaSamplingSetting old = mSamplingSettingMap.get(key);
            // Equality covers host aid, SDK aid and both rules, so a change to any of them
            // replaces the stored entry.
            if (old == null || !old.equals(setting)) {
                mSamplingSettingMap.put(key, setting);
                return true;
            }
        } catch (Exception e) {
            // By now the first-call delay may already be recorded. A later successful update
            // resets the reason to NONE.
            e.printStackTrace();
            mNoSettingReason = NoSettingReason.PARSE_CONFIG_HAS_EXCEPTION;
        }
        return false;
    }

    /**
     * A fresh key works for lookup because key equality and hashing use only the SDK aid. Returns
     * null when no setting is stored for that aid.
     */
    public SlaSamplingSetting getCurrentSamplingSetting(int sdkAid) {
        SlaSamplingSettingKey settingKey = new SlaSamplingSettingKey(sdkAid);
        return mSamplingSettingMap.get(settingKey);
    }

    /**
     * The defaults describe a request that was never judged. isMatchRule sets only hasPreSampling,
     * apiAllowCollection and resultCode, leaving logType, noSettingReason and firstConfigDelay at
     * these defaults.
     */
    public static class SamplingResult {
        // 是否已经过采样规则判断
        public boolean hasPreSampling = false;
        // 是否允许上报
        public boolean apiAllowCollection = false;
        // 标记匹配到的规则，防止Boolean无法表示有配置但是未命中的情况
        public SamplingResultCode resultCode = SamplingResultCode.ResultNone;
        // 未匹配上参考Unknown值
        public SamplingLogType logType = SamplingLogType.UnknownLogType;
        // 标记无配置原因
        public NoSettingReason noSettingReason = NoSettingReason.NONE;
        // 首次拉取设置的时间距离初始化的延迟
        public long firstConfigDelay = -1;
    }

    /**
     * Each constant carries an explicit int exposed through getValue, independent of ordinal. The
     * numbering has gaps, for example 102 and 108 to 119.
     */
    public enum SamplingResultCode {
        ResultNone(0),
        ResultSlaDisabled(100),
        ResultSlaNoSetting(101),
        ResultSlaMoveLineFeature(103),
        ResultSlaInvalidSdkAidHeader(104),
        ResultSlaNoAvailableSetting(105),
        ResultSlaNoAvailableRule(106),
        ResultSlaInvalidRequest(107),
        ResultSlaBaseApiAll(120),
        ResultSlaApiAllUpload(121),
        ResultSlaUrlRegexBlackList(122),
        // 有配置但未命中任何采集规则
        ResultSlaNoMatchRule(129),
        ResultSlaHitCommonLogType(130),
        ResultSlaApiAllowList(131),
        ;

        final int code;

        SamplingResultCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public enum SamplingLogType {
        UnknownLogType(0), // 未识别
        SlaApiLog(1),
        SlaEventLog(2),
        ;

        final int code;

        SamplingLogType(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public static class SlaEventLogSamplingRule {
        private Set<String> mEventLogTypeSet;

        public SlaEventLogSamplingRule(Set<String> eventLogTypeSet) {
            mEventLogTypeSet = eventLogTypeSet;
        }

        /**
         * Compares the two sets by content through Objects.equals, so two null sets are equal. Any
         * exception thrown while comparing yields false.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            try {
                if (o == null || getClass() != o.getClass()) return false;
                SlaEventLogSamplingRule that = (SlaEventLogSamplingRule) o;
                return Objects.equals(mEventLogTypeSet, that.mEventLogTypeSet);
            } catch (Exception e) {
                return false;
            }
        }

        public Set<String> getEventLogTypeSet() {
            return mEventLogTypeSet;
        }
    }

    public static class SlaApiLogSamplingRule {
        private boolean mEnableBaseApiAll;
        private boolean mEnableApiAllUpload;
        private List<PatternWrap> mUrlRegexBlackPatternList;
        private List<PatternWrap> mApiPatternList;

        private List<String> mUrlRegexBlackStringList;
        private List<String> mApiStringList;

        public SlaApiLogSamplingRule(boolean enableBaseApiAll, boolean enableApiAllUpload,
                                     List<PatternWrap> urlRegexBlackPatternList,
                                     List<String> urlRegexBlackStringList,
                                     List<PatternWrap> apiPatternList,
                                     List<String> apiStringList) {
            mEnableBaseApiAll = enableBaseApiAll;
            mEnableApiAllUpload = enableApiAllUpload;
            mUrlRegexBlackPatternList = urlRegexBlackPatternList;
            mApiPatternList = apiPatternList;
            mUrlRegexBlackStringList = urlRegexBlackStringList;
            mApiStringList = apiStringList;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            try {
                if (o == null || getClass() != o.getClass()) return false;
                SlaApiLogSamplingRule that = (SlaApiLogSamplingRule) o;
                // Compares the two flags and the two PatternWrap lists, not the string lists. Two
                // rules that differ only in their string lists are therefore equal, and
                // updateSamplingSettingIfChanged will not replace one with the other.
                return mEnableBaseApiAll == that.mEnableBaseApiAll && mEnableApiAllUpload == that.mEnableApiAllUpload && Objects.equals(mUrlRegexBlackPatternList, that.mUrlRegexBlackPatternList) && Objects.equals(mApiPatternList, that.mApiPatternList);
            } catch (Exception e) {
                return false;
            }
        }

        public List<String> getApiStringList() {
            return mApiStringList;
        }

        public boolean getEnableApiAllUpload() {
            return mEnableApiAllUpload;
        }

        public boolean getEnableBaseApiAll() {
            return mEnableBaseApiAll;
        }

        public List<String> getUrlRegexBlackStringList() {
            return mUrlRegexBlackStringList;
        }

        /**
         * The checks run in a fixed order and the first hit wins: base-all, then the blacklist,
         * then all-upload, then the allow list, else no match. With base-all on, a blacklisted URL
         * is still allowed with code 120. With all-upload on and a blacklist hit, collection is
         * refused with code 122.
         */
        public SamplingResult isMatchRule(Request request) {
            SamplingResult samplingResult = new SamplingSettingProvider.SamplingResult();
            samplingResult.hasPreSampling = true;
            if (mEnableBaseApiAll) {
                samplingResult.apiAllowCollection = true;
                samplingResult.resultCode = SamplingResultCode.ResultSlaBaseApiAll;
                return samplingResult;
            }
            // A null or empty blacklist is skipped. Each pattern calls find against the full
            // request URL.
            if (mUrlRegexBlackPatternList != null && !mUrlRegexBlackPatternList.isEmpty()) {
                for (PatternWrap rule : mUrlRegexBlackPatternList) {
                    if (rule.find(request.getUrl())) {
                        samplingResult.apiAllowCollection = false;
                        samplingResult.resultCode = SamplingResultCode.ResultSlaUrlRegexBlackList;
                        return samplingResult;
                    }
                }
            }

            if (mEnableApiAllUpload) {
                samplingResult.apiAllowCollection = true;
                samplingResult.resultCode = SamplingResultCode.ResultSlaApiAllUpload;
                return samplingResult;
            }

            // A null or empty allow list falls through to the no-match result. Unlike the
            // blacklist, each pattern calls matches against the request path, not the URL.
            if (mApiPatternList != null && !mApiPatternList.isEmpty()) {
                for (PatternWrap rule : mApiPatternList) {
                    if (rule.matches(request.getPath())) {
                        samplingResult.apiAllowCollection = true;
                        samplingResult.resultCode = SamplingResultCode.ResultSlaApiAllowList;
                        return samplingResult;
                    }
                }
            }
            // 未命中任何采集规则
            samplingResult.apiAllowCollection = false;
            samplingResult.resultCode = SamplingResultCode.ResultSlaNoMatchRule;
            return samplingResult;
        }
    }

    /**
     * The three-argument constructor fixes the SDK aid at 0. No setter exists, so host and SDK
     * aids stay fixed after construction.
     */
    public static class SlaSamplingSetting {
        private int mHostAid;
        private int mSdkAid;
        private SlaSamplingSettingKey mSlaSamplingSettingKey;
        private SlaApiLogSamplingRule mApiLogSamplingRule;
        private SlaEventLogSamplingRule mEventLogSamplingRule;

        public SlaSamplingSetting(int hostAid,
                                  SlaApiLogSamplingRule apiLogSamplingRule,
                                  SlaEventLogSamplingRule eventLogSamplingRule) {
            this(hostAid, 0, apiLogSamplingRule, eventLogSamplingRule);
        }

        public SlaSamplingSetting(int hostAid, int sdkAid,
                                  SlaApiLogSamplingRule apiLogSamplingRule,
                                  SlaEventLogSamplingRule eventLogSamplingRule) {
            mHostAid = hostAid;
            mSdkAid = sdkAid;
            mApiLogSamplingRule = apiLogSamplingRule;
            mEventLogSamplingRule = eventLogSamplingRule;
        }

        /**
         * Used by updateSamplingSettingIfChanged to detect changes. Rule comparison goes through
         * the rule classes' own equals.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SlaSamplingSetting that = (SlaSamplingSetting) o;
            return mHostAid == that.mHostAid && mSdkAid == that.mSdkAid && Objects.equals(mApiLogSamplingRule, that.mApiLogSamplingRule) && Objects.equals(mEventLogSamplingRule, that.mEventLogSamplingRule);
        }

        public int getHostAid() {
            return mHostAid;
        }

        /**
         * Created on first use and cached. The cached key stays correct because mSdkAid never
         * changes after construction.
         */
        public SlaSamplingSettingKey getKey() {
            if (mSlaSamplingSettingKey == null) {
                mSlaSamplingSettingKey = new SlaSamplingSettingKey(mSdkAid);
            }
            return mSlaSamplingSettingKey;
        }

        public int getSdkAid() {
            return mSdkAid;
        }

        public SlaApiLogSamplingRule getSlaApiLogSamplingRule() {
            return mApiLogSamplingRule;
        }

        public SlaEventLogSamplingRule getSlaEventLogSamplingRule() {
            return mEventLogSamplingRule;
        }
    }

    /**
     * hashCode agrees with equals on the SDK aid alone, which ConcurrentHashMap needs so that keys
     * built separately find the same entry.
     */
    public static class SlaSamplingSettingKey {
        private int mSdkAid;

        public SlaSamplingSettingKey(int sdkAid) {
            mSdkAid = sdkAid;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SlaSamplingSettingKey that = (SlaSamplingSettingKey) o;
            return mSdkAid == that.mSdkAid;
        }

        @Override public int hashCode() {
            return Objects.hash(mSdkAid);
        }
    }

    /**
     * SLARDAR is the only constant that setSlaEnabled toggles.
     */
    public enum SamplingSettingType {
        NONE(0),
        SLARDAR(1),
        APPLOG(2),
        ;

        final int code;

        SamplingSettingType(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    /**
     * NONE is set after a successful parse, NO_CALLBACK is the provider's starting value, and
     * PARSE_CONFIG_HAS_EXCEPTION is set when an update throws. The other constants arrive through
     * setNoSettingReason.
     */
    public enum NoSettingReason {
        NONE(0), // 标记已拿到此AID对应的配置项
        NO_CALLBACK(1), // 未收到配置回调
        CONFIG_EMPTY(2), // 配置为空
        AID_FETCH_FAILED(3), // AID无法获取
        NO_MATCHING_CONFIG(4), // 无匹配配置
        PARSE_CONFIG_HAS_EXCEPTION(5),
        ;

        final int code;

        NoSettingReason(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }
}

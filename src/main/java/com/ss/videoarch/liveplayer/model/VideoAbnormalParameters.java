/*
 * Reads the "VideoAbnormal" block of the SDK params into the settings for video abnormality
 * detection. fromSDKParams returns null when the params are null, the block is missing or Enable
 * is not exactly 1, so a returned instance always has mEnable set to 1.
 */
package com.ss.videoarch.liveplayer.model;

import org.json.JSONObject;

/**
 * VideoAbnormal 参数解析
 * 格式为:
 * "VideoAbnormal": {  //视频异常检测配置
 * "Enable": 1,             // 是否启用视频异常检测，0 ：否，1: 是
 * "Interval": 2000,        // 检测异常策略2，3的检测间隔，单位为ms
 * "Strategy": 2,           // 对连续的黑图次数多系统丢弃处理，0：不支持，1：连续三张黑图丢弃，2：给黑图计算时间戳，连续2秒视频解码无媒体时间前进，3：1和2的组合
 * "EnableNotifyImmediately": 1,        // 播放开始时检测到视频黑屏时是否立即通知，0：否，1：是
 * "BlackMinDurationInMS": 2000,        // 检测为黑屏的最短时长。单位毫秒。只有当Strategy配置为3时有效
 * "YBlackTolerance": 16,     // 多少的Y值容忍度是黑色，范围0~255
 * "UVBlackTolerance": 8,     // 多少的UV值容忍度是黑色，范围0~255
 * "RecordCountThres": 600    // 最多一次性多少条视频异常记录上报到服务器
 * }
 */
public class VideoAbnormalParameters {

    // 是否启用视频异常检测，0 ：否，1: 是
    public int mEnable = 0;

    //检测异常策略2，3的检测间隔，单位为ms
    public int  mInterval;

    //对连续的黑图次数多系统丢弃处理，0：不支持，1：连续三张黑图丢弃，2：给黑图计算时间戳，连续2秒视频解码无媒体时间前进，3：1和2的组合
    public int  mStrategy;

    //播放开始时检测到视频黑屏时是否立即通知，0：否，1：是
    public int  mEnableNotifyImmediately;

    //检测为黑屏的最短时长。单位毫秒。只有当Strategy配置为3时有效
    public int  mBlackMinDurationInMS;

    //多少的Y值容忍度是黑色，范围0~255
    public int mYBlackTolerance;

    //多少的UV值容忍度是黑色，范围0~255
    public int mUVBlackTolerance;

    //最多一次性多少条视频异常记录上报到服务器
    public int mRecordCountThreshold;

    // 初始化参数.
    public static VideoAbnormalParameters fromSDKParams(JSONObject sdkParams) {
        // Only mEnable has an initializer, so an instance made with new directly has every other
        // value at 0, including both tolerances. Only this method applies the 16 and 8 fallbacks.
        if (sdkParams == null) {
            return null;
        }

        JSONObject videoAbnormalObj = sdkParams.optJSONObject("VideoAbnormal");
        if (videoAbnormalObj == null) {
            return null;
        }

        // optInt gives 0 for a missing key, which fails this check, so detection stays off unless
        // the block sets Enable to 1.
        int enable = videoAbnormalObj.optInt("Enable");
        if (enable != 1) {
            return null;
        }

        VideoAbnormalParameters videoAbnormalParameters = new VideoAbnormalParameters();
        videoAbnormalParameters.mEnable = enable;
        // A missing key here becomes 0: for example, no Interval gives mInterval 0, and no
        // RecordCountThres gives a threshold of 0.
        videoAbnormalParameters.mInterval = videoAbnormalObj.optInt("Interval");
        videoAbnormalParameters.mStrategy = videoAbnormalObj.optInt("Strategy");
        videoAbnormalParameters.mEnableNotifyImmediately = videoAbnormalObj.optInt("EnableNotifyImmediately");
        videoAbnormalParameters.mBlackMinDurationInMS = videoAbnormalObj.optInt("BlackMinDurationInMS");
        // Tolerance values are copied as given; a missing key takes the fallback of 16 for Y and 8
        // for UV.
        videoAbnormalParameters.mYBlackTolerance = videoAbnormalObj.optInt("YBlackTolerance", 16);
        videoAbnormalParameters.mUVBlackTolerance = videoAbnormalObj.optInt("UVBlackTolerance", 8);
        videoAbnormalParameters.mRecordCountThreshold = videoAbnormalObj.optInt("RecordCountThres");

        return videoAbnormalParameters;
    }

    @Override
    public String toString() {
        return "VideoAbnormalParameters{" +
                "Enable=" + mEnable +
                ", Interval=" + mInterval +
                ", Strategy=" + mStrategy +
                ", EnableNotifyImmediately=" + mEnableNotifyImmediately +
                ", BlackMinDurationInMS=" + mBlackMinDurationInMS +
                ", YBlackTolerance=" + mYBlackTolerance +
                ", UVBlackTolerance=" + mUVBlackTolerance +
                ", RecordCountThreshold=" + mRecordCountThreshold +
                '}';
    }
}

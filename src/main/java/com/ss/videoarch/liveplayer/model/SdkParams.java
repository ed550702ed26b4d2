/*
 * Plain holder of current stream readings. Numeric fields start at -1 and strings start empty,
 * meaning not yet set.
 */
package com.ss.videoarch.liveplayer.model;

public class SdkParams {
    public long vbitrate = -1;   // 当前播放的视频流码率
    public long v_rtbitrate = -1;  // 当前视频码率
    public long v_rtbitrate_timestamp = -1;  // 当前视频码率采样时间戳
    public long v_rtbitrate_std = -1;
    public long v_rtbitrate_pct = -1;
    public long fastOpenDuration = -1; // 快启动模式的持续时长

    public long gop = -1L;
    public String resolution = "";
    public String suggestFormat = "";
    public String vCodec = "";
}

// Stand-in for the cast sink SDK (com.zaltatro.cast.common.sink): cast, mirror and statistics events.
package com.zaltatro.cast.common.sink;

import com.zaltatro.cast.common.api.CodecType;
import java.util.HashMap;

public interface IMirrorListener {
    void onStatistics(Statistics statistics);

    void onAudioOutput(String clientId, CodecType.ACODEC_ID codecId, byte[] data, int sampleRate, int channels,
                       int bitDepth, int frameSize, long ts);

    void onInviteResult(boolean status);

    void onNotifyLatency(String clientID, Long frameIndex, HashMap<String, Long> latencyMap);

    void onError(String clientID, int errorCode, String errorMsg);

    void onVideoOutput(String clientId, CodecType.VCODEC_ID codecId, byte[] data, int width, int height, long ts,
                       int outputBufferIndex);

    void onVolume(String clientId, int volume);

    void onCast(int id, CastInfo castInfo);

    /** stat is JSON, e.g. {"networkLatency": 800}. */
    void onSinkStuckStat(int id, String clientIp, String stat);

    void onSinkLatencyStat(int id, String clientIp, String stat);
}

// Stand-in for the cast sink SDK (com.zaltatro.cast.common): the codec ids of raw mirror output.
package com.zaltatro.cast.common.api;

public final class CodecType {
    private CodecType() {}

    public enum ACODEC_ID { AAC, PCM, OPUS }

    public enum VCODEC_ID { H264, H265 }
}

/*
 * Collects shared live-player constants: short string keys for resolutions, protocols and stream
 * formats, integer ids for ABR methods and race results, and default ports kept as strings.
 */
package com.ss.videoarch.liveplayer;

public interface LiveConfigKey {
    String AUDIO = "ao";
    String BACKUP = "backup";
    String FHD = "fhd";
    String FLV = "flv";
    String HIGH = "hd";
    String HLS = "hls";
    String LOW = "ld";
    String MAIN = "main";
    String MEDIUM = "md";
    String ORIGIN = "origin";
    String QUIC = "quic";
    String QUICSDP = "quicsdp";
    String RAD = "rad";
    String STANDARD = "sd";
    String TCP = "tcp";
    String TSL = "tsl";
    String UHD = "uhd";
    String NONE = "none";
    String PROTOCOL_TLS = "TLS";

    String H2 = "h2";
    String H2Q = "h2q";
    String LIVE = "live";
    String RTM = "rtm";
    String RTMP = "rtmp";
    String TLS = "tls";
    String LLS = "lls";
    String RTC = "rtc";
    String ABR_BB_4LIVE = "abr_bb_4live";
    String CMAF = "cmaf";
    String AUTO = "auto";

    /**
     * -1 selects no ABR method; the named methods use ids 0 to 6.
     */
    int LIVE_ABR_METHOD_NONE = -1;
    int LIVE_ABR_METHOD_BB4Live = 0;
    int LIVE_ABR_METHOD_BB4LiveV2 = 1;
    int LIVE_ABR_METHOD_BB4LiveSNK = 2;
    int LIVE_ABR_METHOD_DD4Live = 3;
    int LIVE_ABR_METHOD_MPC4Live = 4;
    int LIVE_ABR_METHOD_PID4Live = 5;
    int LIVE_ABR_METHOD_DU4Live = 6;

    /**
     * These ints overlap: Downgrade and Upgrade reuse 1 and 2, the values of the two race results,
     * so a value only has meaning in its context.
     */
    int Unknown = 0;
    int H2_RACE_RESULT_QUIC = 1;
    int H2_RACE_RESULT_TLS = 2;
    int Downgrade = 1;
    int Upgrade = 2;

    String DEFAULT_TLS_PORT = "443";
    String DEFAULT_QUIC_PORT = "80";
    String DEFAULT_TCP_PORT = "80";
    String DEFAULT_KCP_PORT = "8848";
    /**
     * Seven resolution keys in a fixed order, from ORIGIN first to AUDIO last.
     */
    String[] resolution = {ORIGIN, UHD, FHD, HIGH, STANDARD, LOW, AUDIO};
}

/*
 * Holds the sink API's shared constants: option keys, action codes, and choices for player,
 * resolution, display, volume, auth, MIME type, preempt mode, decoder, protocol, cast type, mirror
 * reset, language, preferred IP and surface. The numbers are unique only within one prefix, so 1
 * is OPTION_DEVICE_NAME, PLAYER_SYSTEM, DECODER_SYSTEM and AUTH_MODE_FIXED at once, and the
 * meaning of a value depends on which call receives it. Option keys sit in three bands: 1 to 25
 * and 32 to 35, 10021 to 10077, and 100041 to 100042.
 */
package com.ss.cast.sink.api;

public interface IAPI {
    int OPTION_DEVICE_NAME = 1;
    int OPTION_RESOLUTION = 2;
    int OPTION_MAX_FPS = 3;
    int OPTION_SHOW_FPS = 4;
    int OPTION_DEBUG = 5;
    int OPTION_DISPLAY_MODE = 6;
    int OPTION_PREEMPT_MODE = 7;
    int OPTION_AUTH_MODE = 8;
    int OPTION_LANGUAGE = 9;
    int OPTION_USE_BYTE_LINK_PLAYER = 10;
    int OPTION_RESET_PLAYER_WHEN_MIRROR = 11;
    int OPTION_REVERSE_CONTROL = 12;
    int OPTION_SERVER_LISTENER = 13;
    int OPTION_QR_LISTENER = 14;
    int OPTION_SHOW_DETAIL_CAST_INFO = 15;
    int OPTION_PLAYER_TYPE = 16;
    int OPTION_SURFACE_TYPE = 17;
    int OPTION_AUTH_CALLBACK = 18;
    int OPTION_MIRROR_DECODER = 19;
    int OPTION_PREFER_IP = 20;
    int OPTION_SET_VOLUME_TYPE = 21;
    int OPTION_DMPLISTENER = 22;
    int OPTION_ACTIVECONTROL = 23;
    int OPTION_SERVERINFO = 24;
    int OPTION_MULTICAST = 25;
    int OPTION_SET_AESKEY = 33;
    int OPTION_VERSION = 32;
    int OPTION_SET_AJB_PARAM = 34;
    int OPTION_SET_AVSYNC = 35;
    int OPTION_SET_LIBRARY_LOADER = 100041;
    int OPTION_SET_LOGGER = 100042;
    int OPTION_SET_OUTPUT_SURFACE = 10021;
    int OPTION_SET_FILE_LOG_ENABLED = 10022;
    int OPTION_SET_AUDIO_LISTENER = 10026;
    int OPTION_CONFIG_RTCLINK_SINK = 10071;
    int OPTION_SET_DISPLAY_BUFFER = 10066;
    int OPTION_SET_STAT_WHEN_CALLBACK = 10075;
    int OPTION_SET_ENABLE_RANDOM_PORT = 10076;
    int OPTION_SET_PREEMPT_POLICY = 10077;
    int OPTION_SET_SINK_DATA_LISTENER = 10028;
    int OPTION_SET_DECODE_INPUT = 10029;
    int OPTION_SET_DECODE_OUTPUT = 10030;
    int OPTION_SET_RENDER = 10031;
    int OPTION_SET_ENABLE_VIDEO_NATIVE_DECODE = 10032;
    int OPTION_START_REMOTE_MIRROR = 10069;
    int OPTION_STOP_REMOTE_MIRROR = 10070;
    int INVALID_CALL = -1;
    int VALID_CALL = 0;
    /**
     * The action codes form two blocks, 4097 to 4101 (0x1001 to 0x1005) and 8193 to 8198 (0x2001
     * to 0x2006).
     */
    int ACTION_CHANGEAUTHMODE = 4101;
    int ACTION_CHANGEDEVICENAME = 4100;
    int ACTION_DMP_BROWSEDEVICE = 8196;
    int ACTION_DMP_BROWSEFOLDER = 8197;
    int ACTION_DMP_SEARCH = 8195;
    int ACTION_DMP_START = 8193;
    int ACTION_DMP_STOP = 8194;
    int ACTION_PUBLISHSERVICE = 4097;
    int ACTION_STARTSERVER = 4098;
    int ACTION_STOPSERVER = 4099;
    int ACTION_USER_MANAGER = 8198;
    int PLAYER_DEFAULT = 0;
    int PLAYER_SYSTEM = 1;
    int PLAYER_IJK = 2;
    /**
     * Width and height are joined by '*', so "1280*720" means 1280 wide by 720 high.
     */
    String RESOLUTION_1080 = "1920*1080";
    String RESOLUTION_720 = "1280*720";
    String RESOLUTION_AUTO = "";
    int DISPLAY_MODE_ORIGINAL = 0;
    int DISPLAY_MODE_FULLSCREEN = 1;
    int VOLUME_AUTO = 0;
    int VOLUME_MUSIC = 1;
    int VOLUME_SYSTEM = 2;
    int VOLUME_ALL = 3;
    int AUTH_MODE_FREE = 0;
    int AUTH_MODE_FIXED = 1;
    int AUTH_MODE_RANDOM = 2;
    /**
     * These differ from GardaLorSink's VIDEO to ARTICLE values of 0 to 3, and audio comes before
     * video here: AUDIO is 101 and VIDEO is 102, while in GardaLorSink VIDEO is 0 and AUDIO is 1.
     */
    int MIME_TYPE_UNKNOWN = 0;
    int MIME_TYPE_AUDIO = 101;
    int MIME_TYPE_VIDEO = 102;
    int MIME_TYPE_PHOTO = 103;
    int MIME_TYPE_ARTICLE = 104;
    /**
     * Here AVOID_HARASS is 2 and RESTRICTED is 1, the reverse of PreemptMode and GardaLorSink.
     */
    int PREEMPT_MODE_FREE = 0;
    int PREEMPT_MODE_AVOID_HARASS = 2;
    int PREEMPT_MODE_RESTRICTED = 1;
    int DECODER_AUTO = 0;
    int DECODER_SYSTEM = 1;
    int DECODER_SOFTWARE = 2;
    int DECODER_HISI = 3;
    int DECODER_ALL_WINNER = 4;
    /**
     * Unknown is 1 here, not 0, and DMP stands apart at 101.
     */
    int PROTOCOL_UNKNOWN = 1;
    int PROTOCOL_BYTE_LINK_FP = 2;
    int PROTOCOL_BYTE_LINK = 3;
    int PROTOCOL_AIRPARROT = 4;
    int PROTOCOL_DLNA = 5;
    int PROTOCOL_DMP = 101;
    int CAST_TYPE_URL = 1;
    int CAST_TYPE_MIRROR = 2;
    int MIRROR_RESET_AUTO = 0;
    int MIRROR_RESET_OPEN = 1;
    int MIRROR_RESET_CLOSE = 2;
    /**
     * The system choice is -1, so the explicit languages can start at 0.
     */
    int LANG_SYSTEM = -1;
    int LANG_EN = 0;
    int LANG_CH_SIMPLIFIED = 1;
    int LANG_CH_TRADITIONAL = 2;
    int PREFER_IP_AUTO = 0;
    int PREFER_IP_AP = 1;
    int PREFER_IP_NET = 2;
    int SURFACE_AUTO = 0;
    int SURFACE_SURFACE_VIEW = 1;
    int SURFACE_GLSURFACE_VIEW = 2;
    /**
     * The cloud and local values are 100 and 101 here, while GardaLorSink uses 0 and 1.
     */
    int PREEMPT_CLOUD = 100;
    int PREEMPT_LOCAL = 101;

}

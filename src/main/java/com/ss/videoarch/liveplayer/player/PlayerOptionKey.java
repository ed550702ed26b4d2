/*
 * Gathers integer constants, each naming a media player option by a fixed number, with no methods
 * and no state beyond these values. Every value in the class is distinct, and the declarations are
 * not sorted by number, so values in the 1500s, 1700s, 35000s, 42000s and 43000s sit side by side.
 * Each is a static final int set from a literal, so the compiler copies the number into any class
 * that reads it, and changing a value here does not reach callers until they are recompiled.
 */
package com.ss.videoarch.liveplayer.player;

/**
 * Only public static final int fields are declared, and the implicit public constructor builds an
 * object that carries nothing, so the fields are read through the class name.
 */
public class PlayerOptionKey {
    /**
     * The keys are not ordered: this first one is 42048, while later ones drop to 1510 or climb
     * past 43000. To find a free number for a new key, check the whole list rather than the last
     * line.
     */
    public static final int MEDIA_PLAYER_OPTION_SLEEP_WHEN_ASYNC_FLUSH = 42048;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_LLASH_SHUTDOWN_IN_STOP = 42111;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_AUDIO_MANAGER = 42112;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_THREAD2_PRIORITY = 42116;
    public static final int MEDIA_PLAYER_OPTION_THREAD2_PRIORITY_VALUE = 42117;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_VIDEO_RENDER_STALL_AFTER_AV_SYNC = 42118;
    public static final int MEDIA_PLAYER_OPTION_RESET_AUDIO_CALIBRATE_WHEN_PTS_ROLLBACK = 42122;
    public static final int MEDIA_PLAYER_OPTION_REFINE_BUFFER_CHECK_LOCK = 42126;
    public static final int MEDIA_PLAYER_OPTION_SPECIFY_MEDIACODEC_TYPE = 42128;
    public static final int MEDIA_PLAYER_OPTION_USE_LOW_LATENCY_DECODER = 42129;
    /**
     * From here through the VIDEO_ABNORMAL record-count threshold, the keys with the
     * VIDEO_ABNORMAL prefix take numbers between 42302 and 42318, but not every number in that
     * range: 42304, 42305, 42310 and 42314 to 42317 are not used in this class.
     */
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_DETECT_INTERVAL = 42302;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_DETECT_STRATEGY = 42303;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_CHECK_COUNT = 42306;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_CHECK_ERROR_COUNT = 42307;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_ENABLE_NOTIFY_IMMEDIATELY = 42308;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_CONTINUE_CHECK = 42309;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_Y_BLACK_TOLERANCE = 42311;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_UV_BLACK_TOLERANCE = 42312;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_MIN_DURATION_IN_MS = 42313;
    public static final int MEDIA_PLAYER_OPTION_VIDEO_ABNORMAL_RECORD_COUNT_THRESHOLD = 42318;
    public static final int MEDIA_PLAYER_OPTION_DIRECT_BYTEVC1_THREAD_COUNT = 42321;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_OPTIMIZE_COMPRESSOR = 42854;
    public static final int MEDIA_PLAYER_OPTION_HW_DECODER_BLOCK_TIMEOUT_MS = 42900;
    public static final int MEDIA_PLAYER_OPTION_REPORT_SPS_PPS_IN_DECODER = 42968;
    /**
     * At 35001, this is the only key between the four-digit ones and the 42000s.
     */
    public static final int MEDIA_PLAYER_OPTION_SET_SURFACE_TIMEOUT = 35001;
    /**
     * The three DROP_FRAME keys here are consecutive, 1510 to 1512, while the DROP_FRAME dump key
     * further down uses 42512, so keys that share a prefix need not share a range.
     */
    public static final int MEDIA_PLAYER_OPTION_DROP_FRAME_BY_USER = 1510;
    public static final int MEDIA_PLAYER_OPTION_DROP_FRAME_MIN_FPS = 1511;
    public static final int MEDIA_PLAYER_OPTION_DROP_FRAME_RATE = 1512;
    public static final int MEDIA_PLAYER_OPTION_IS_COMMON_PARAMS_STR = 1746;
    /**
     * The VVC keys run without a gap from 42501 to 42506, and 42508, 42509 and 42510 appear on
     * later lines out of order.
     */
    public static final int MEDIA_PLAYER_OPTION_VVC_LOW_LATENCY = 42501;
    public static final int MEDIA_PLAYER_OPTION_VVC_NALSIZE_CHECK = 42502;
    public static final int MEDIA_PLAYER_OPTION_VVC_WPP_MODE = 42503;
    public static final int MEDIA_PLAYER_OPTION_VVC_THREAD_NUM = 42504;
    public static final int MEDIA_PLAYER_OPTION_VVC_PARALLEL_FRAMES = 42505;
    public static final int MEDIA_PLAYER_OPTION_VVC_ADVANCED_SIMD = 42506;
    /**
     * This key is declared ahead of 42509 although its value is larger. Declaration order has no
     * effect, since each field is a separate literal constant.
     */
    public static final int MEDIA_PLAYER_OPTION_SEI_SYNC_MAX_THRESHOLD = 42510;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_SEI_SYNC_OPTIMIZE = 42509;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_DATA_SPACE_OPTIMIZE = 42716;
    public static final int MEDIA_PLAYER_OPTION_RENDER_DATA_SPACE_ADAPT = 42717;
    public static final int MEDIA_PLAYER_OPTION_DECODER_NOT_REUSED = 42901;
    public static final int MEDIA_PLAYER_OPTION_FIRST_DESTROY_THEN_CREATE = 42055;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_AUDIO_DECODER_PLUGIN = 42706;
    public static final int MEDIA_PLAYER_OPTION_AUDIO_GRAPH_MAX_CACHE_SIZE = 42924;
    public static final int MEDIA_PLAYER_OPTION_AUDIO_DECODER_MAX_CACHE_SIZE = 42925;
    public static final int MEDIA_PLAYER_OPTION_DROP_FRAME_ENABLE_DUMP = 42512;
    public static final int MEDIA_PLAYER_OPTION_AUDIO_SAMPLE_MAP = 42707;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_CHECK_AUDIO_CHANNEL = 42514;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_PARSE_SEI_IN_DECODER = 42515;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_CHECK_SEI_LINK_TYPE = 42516;
    public static final int MEDIA_PLAYER_OPTION_IS_SEI_LINK_DELAY_UPLOAD_TIME = 42517;
    public static final int MEDIA_PLAYER_OPTION_IS_LIVE_BALANCE_SMOOTH_TYPE = 42518;
    public static final int MEDIA_PLAYER_OPTION_LIVE_PRE_PREPARE = 42508;
    /**
     * Together with 42508 on the line above, the pre-decode keys use 42508 and 42520 to 42524. The
     * numbers 42520 to 42523 follow declaration order, and 42524 takes the ENABLE_ prefix.
     */
    public static final int MEDIA_PLAYER_OPTION_LIVE_PRE_DECODE_REQUEST_DURATION = 42520;
    public static final int MEDIA_PLAYER_OPTION_LIVE_RENDER_PRE_DECODED_FRAME = 42521;
    public static final int MEDIA_PLAYER_OPTION_LIVE_USE_PRE_DECODE_BUFFER = 42522;
    public static final int MEDIA_PLAYER_OPTION_LIVE_PRE_DECODE_READ_PRE_DECODED_DURATION = 42523;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_LIVE_PRE_DECODE_AUTO_PAUSE = 42524;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_LIVE_SEI_CONTENT_OPTIMIZE = 42570;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_LIVE_SEI_OPEN_LIVE_BALANCE = 42571;
    public static final int MEDIA_PLAYER_OPTION_BACKUP_NOTIFIED_SEI_BEFORE_FIRST_FRAME = 42572;
    public static final int MEDIA_PLAYER_OPTION_CREATE_VIDEO_DECODER_EARLY = 42922;
    public static final int MEDIA_PLAYER_OPTION_CREATE_AUDIO_TRACK_EARLY = 42032;

    public static final int MEDIA_PLAYER_OPTION_ENABLE_MC_MONITOR = 42039;
    public static final int MEDIA_PLAYER_OPTION_CODEC_POOL_DISCARD_DECODER_WHEN_SET_SURFACE_TIMEOUT = 42939;
    public static final int MEDIA_PLAYER_OPTION_AUDIO_GET_LATENCY_FREQUENCY = 42043;
    public static final int MEDIA_PLAYER_OPTION_AUDIO_PRE_ROLL_TIMEOUT = 42703;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_AVG_FRAME_RATE = 42800;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_FRAMEWORK = 42700;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_BIN_CONTROL = 42702;
    public static final int MEDIA_PLAYER_OPTION_START_ELEMENT_DISTRIBUTE = 42711;
    public static final int MEDIA_PLAYER_OPTION_FIX_BIN_BUFFERING = 42710;
    public static final int MEDIA_PLAYER_OPTION_FRAMEWORK_STOP_IO = 42727;
    /**
     * Most keys from here on are in the 43000s, including the BUFFER_CONTROL group at 43301 to
     * 43304 and 43309, which is declared out of numeric order: 43301, 43302, 43309, 43304, 43303.
     */
    public static final int MEDIA_PLAYER_OPTION_ENABLE_STRATEGY_CENTER = 43000;
    public static final int MEDIA_PLAYER_OPTION_PLAYER_MAIN_CLOCK_THREAD_SAFE = 43313;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_BUFFER_CONTROL = 43301;
    public static final int MEDIA_PLAYER_OPTION_BUFFER_CONTROL_CHECK = 43302;
    public static final int MEDIA_PLAYER_OPTION_BUFFER_CONTROL_PLAYER_COUNT = 43309;
    public static final int MEDIA_PLAYER_OPTION_BUFFER_CONTROL_FRAMEWORK = 43304;
    public static final int MEDIA_PLAYER_OPTION_BUFFER_CONTROL_ELEMENT_INTERACTION = 43303;
    public static final int MEDIA_PLAYER_OPTION_MERGE_AUDIO_GRAPH_OUTLET = 43312;
    public static final int MEDIA_PLAYER_OPTION_OUTLET_EVENT_DRIVE = 43314;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_PRE_ROLL_OPT = 42721;
    public static final int MEDIA_PLAYER_OPTION_FIX_MEDIACODEC_MEM_CRASH = 42062;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_UNIFY_CODEC = 42724;
    public static final int MEDIA_PLAYER_OPTION_ENABLE_UNIFY_CODEC_REUSE = 42725;
    public static final int MEDIA_PLAYER_OPTION_KERNEL_SET_SURFACE_OPTIMIZE = 42921;
    /**
     * At 43315, this is the largest value in the class. Because 43313 and 43314 appear on earlier
     * lines, the first unused number above the 43300 group is 43316.
     */
    public static final int MEDIA_PLAYER_OPTION_BUFFER_START_DELAY_TIME = 43315;
}

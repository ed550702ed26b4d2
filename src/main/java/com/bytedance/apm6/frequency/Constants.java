/*
 * Shared string keys and event names for the frequency package, plus a factor for turning
 * milliseconds into minutes.
 */
package com.bytedance.apm6.frequency;

class Constants {

    static final String KEY_COUNT = "count";
    static final String KEY_DURATION = "duration";
    static final String KEY_BACKGROUND = "background";
    static final String KEY_FRONT = "front";
    static final String KEY_FREQUENCY_REDUCTION = "frequency_reduction";
    static final String KEY_FREQUENCY_PER_MIN = "frequency_per_min";
    static final String KEY_DETAILS = "details";
    static final String KEY_CATEGORY = "category";
    static final String KEY_KEY = "key";
    static final String KEY_EXCEPTION_REASON = "exception_reason";

    /**
     * Multiplying a millisecond count by this gives minutes as a float: 90000 ms times 1/60000 is
     * 1.5 minutes, with float rounding possible on other values.
     */
    static final float MS_TO_MIN_FACTOR = 1.0f / (1000.0f * 60);
    static final String KEY_TOTAL_COUNT = "total_count";
    static final String KEY_TOP_DATA = "top_data";
    static final String KEY_EVENT_SAMPLING_RATE = "sampling_rate";
    static final String KEY_IS_FRONT = "is_front";
    static final String EVENT_FREQUENCY_MONITOR = "apm_frequency_monitor";
    static final String EVENT_FREQUENCY_EXCEPTION_MONITOR = "apm_frequency_exception_monitor";
}

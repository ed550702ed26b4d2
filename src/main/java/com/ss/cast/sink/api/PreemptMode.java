package com.ss.cast.sink.api;

/**
 * 抢占模式类
 */
public interface PreemptMode {
    /**
     * These match GardaLorSink's PREEMPT_MODE_* values but not IAPI's, where 1 and 2 are swapped.
     */
    int PREEMPT_MODE_FREE = 0;
    int PREEMPT_MODE_AVOID_HARASS = 1;
    int PREEMPT_MODE_RESTRICTED = 2;
}

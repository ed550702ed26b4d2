/*
 * Repeats a runnable on a scheduled executor with a fixed delay in seconds, starting at once on
 * construction; setInterval reschedules, close cancels without interrupting, and run submits one
 * extra execution.
 */
package com.bytedance.applog.priority.original

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal open class Timer(
    val executor: ScheduledExecutorService?,
    val runnable: Runnable?,
    interval: Long
) {
    private var scheduler: ScheduledFuture<*>? = null

    init {
        this.setInterval(interval)
    }

    fun close() {
        scheduler?.cancel(false)
        scheduler = null
    }

    open fun run() {
        executor?.submit {
            runnable?.run()
        }
    }

    // Interval in seconds; a non-positive or maximal value only cancels the running schedule.
    open fun setInterval(interval: Long) {
        close()
        if (interval <= 0 || interval >= Long.MAX_VALUE || runnable == null) {
            return
        }
        // e.g. interval 30 runs at once, then again 30 s after each run finishes; a null executor
        // schedules nothing.
        scheduler = executor?.scheduleWithFixedDelay(runnable, 0, interval, TimeUnit.SECONDS)
    }
}

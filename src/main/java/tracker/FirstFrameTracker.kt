package tracker

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import logging.Logger

/**
 * Tracks first-frame attempts keyed by an attempt id (the client IP): an attempt is begun on
 * connect and then completed by the first cast, aborted, cancelled, or failed with reason
 * "timeout" once [defaultTimeoutMs] passes. Counts are kept per attempt id and go on across
 * attempts. A complete or abort with no open attempt reports matched = false, a null context and
 * -1 for count and duration. Timeouts run on the main looper; call it from the main thread.
 */
class FirstFrameTracker<C>(
    private val logTag: String,
    private val defaultTimeoutMs: Long,
    private val onFail: (context: C?, attemptCount: Long, attemptId: String, matched: Boolean, reason: String) -> Unit,
) {
    private class Attempt<C>(val context: C, val count: Long, val startMs: Long, val timeout: Runnable)

    private val handler = Handler(Looper.getMainLooper())
    private val attempts = HashMap<String, Attempt<C>>()
    private val counts = HashMap<String, Long>()

    fun begin(attemptId: String, context: C, onBegin: (context: C?, attemptCount: Long, attemptId: String) -> Unit) {
        attempts.remove(attemptId)?.let { handler.removeCallbacks(it.timeout) }
        val count = (counts[attemptId] ?: 0L) + 1
        counts[attemptId] = count
        val timeout = Runnable { fail(attemptId, "timeout") }
        attempts[attemptId] = Attempt(context, count, SystemClock.elapsedRealtime(), timeout)
        handler.postDelayed(timeout, defaultTimeoutMs)
        Logger.d(logTag, "begin: attemptId = $attemptId, attemptCount = $count")
        onBegin(context, count, attemptId)
    }

    fun complete(
        attemptId: String,
        onComplete: (context: C?, attemptCount: Long, attemptId: String, matched: Boolean, firstFrameDurationMs: Long) -> Unit,
    ) {
        val attempt = close(attemptId)
        Logger.d(logTag, "complete: attemptId = $attemptId, matched = ${attempt != null}")
        if (attempt == null) {
            onComplete(null, -1L, attemptId, false, -1L)
        } else {
            onComplete(attempt.context, attempt.count, attemptId, true, SystemClock.elapsedRealtime() - attempt.startMs)
        }
    }

    fun abort(attemptId: String, onAbort: (context: C?, attemptCount: Long, attemptId: String, matched: Boolean) -> Unit) {
        val attempt = close(attemptId)
        Logger.d(logTag, "abort: attemptId = $attemptId, matched = ${attempt != null}")
        onAbort(attempt?.context, attempt?.count ?: -1L, attemptId, attempt != null)
    }

    /** Fails every open attempt with [reason]. */
    fun cancel(reason: String) {
        attempts.keys.toList().forEach { fail(it, reason) }
    }

    private fun fail(attemptId: String, reason: String) {
        val attempt = close(attemptId) ?: return
        Logger.d(logTag, "fail: attemptId = $attemptId, reason = $reason")
        onFail(attempt.context, attempt.count, attemptId, true, reason)
    }

    private fun close(attemptId: String): Attempt<C>? =
        attempts.remove(attemptId)?.also { handler.removeCallbacks(it.timeout) }
}

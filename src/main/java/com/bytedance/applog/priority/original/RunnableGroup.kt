/*
 * Wraps a Group so that a single-threaded scheduled executor drives it. On each tick, run checks
 * the network through the callback, builds a lazily loaded header, and launches the group's doWork
 * on a coroutine scope with the tick time in seconds. The GroupInterface queries and mutations are
 * forwarded straight to the wrapped group. flush adds an extra tick on top of the fixed-delay
 * schedule, and destroy tears down the timer, the scope and the executor.
 */
package com.bytedance.applog.priority.original

import com.bytedance.applog.log.AbsLogger
import com.bytedance.applog.priority.PriorityCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 用于对Group作为外观的代理对象
 * 使用单线程定时器保证Group定时工作
 */
internal class RunnableGroup(val group: Group, val logger: AbsLogger, val callback: PriorityCallback) : GroupInterface, Runnable {
    private var executors: ScheduledExecutorService? = null
    private var timer: ScheduledFuture<*>? = null
    private var doScope: CoroutineScope? = null

    init {
        // SupervisorJob keeps one failed launch from cancelling the scope for later ticks. Set
        // before scheduling, so the first tick already sees it.
        doScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        executors = Executors.newSingleThreadScheduledExecutor()
        // An initial delay of 0 makes the first tick run at once. The delay counts from the end of
        // run, but run only launches a coroutine, so the spacing does not wait for doWork to
        // finish.
        timer = executors?.scheduleWithFixedDelay(this, 0, minInterval(), TimeUnit.SECONDS)
    }

    // 定时间隔至少为1秒
    private fun minInterval(): Long {
        // For example, a configured interval of 0 or -5 becomes 1.
        return 1L.coerceAtLeast(group.config.interval)
    }

    override fun groupId(): Int {
        return group.groupId()
    }

    override fun interval(): Int {
        return group.interval()
    }

    override fun clear() {
        group.clear()
    }

    /**
     * 强制让timer立即执行一次
     */
    override fun flush() {
        group.flush()
        // The extra run goes to the same single thread, so it never overlaps a scheduled tick, and
        // it leaves the fixed-delay schedule unchanged.
        executors?.submit(this)
    }

    // 停止定时器并清理相关依赖
    override fun destroy() {
        // Passing false lets a run already in progress finish. Cancelling the scope then stops
        // doWork coroutines that have already been launched.
        timer?.cancel(false)
        timer = null
        doScope?.cancel()
        doScope = null
        executors?.shutdown()
        executors = null
    }

    override suspend fun doWork(header: Lazy<JSONObject?>, runTimeSecs: Long) {
        group.doWork(header, runTimeSecs)
    }

    override fun match(eventType: Model.EventType, event: String, paramJson: JSONObject?): Boolean {
        return group.match(eventType, event, paramJson)
    }

    override fun insertEvent(eventType: Model.EventType, eventName: String, json: JSONObject): Model.EventKey {
        return group.insertEvent(eventType, eventName, json)
    }

    override fun getEventCount(): Int {
        return group.getEventCount()
    }

    override fun isEmpty() = group.isEmpty()

    /**
     * This wrapper never reports a timeout itself.
     */
    override fun isTimeout(runTimeSecs: Long) = false

    override fun run() {
        logger.info("RunnableGroup:run") { "================ $this start run ===============" }
        if (!callback.isNetworkAvailable()) {
            logger.info("RunnableGroup:run") { "${this@RunnableGroup} run with no network, now will skip..." }
            return
        }
        // The loader yields null when the header body is empty or unparsable. A parse failure is
        // sent to the monitor only when monitoring is enabled.
        val header = LocalLazy(object : ValueLoader<JSONObject> {
            override fun load(): JSONObject? {
                val headerBody = callback.getHeaderJson()
                return if (headerBody.isNullOrEmpty()) {
                    logger.info("RunnableGroup:run") { "$this run blocked by header is not ready!" }
                    null
                } else {
                    try {
                        JSONObject(headerBody)
                    } catch (e: Exception) {
                        if (callback.isMonitorEnabled()) {
                            callback.monitorError("priority parse header error", "$e")
                        }
                        logger.err("RunnableGroup:run", null) { "$this header parse error!" }
                        null
                    }
                }
            }
        })
        // The start time is taken before the launch, so doWork receives the tick time rather than
        // the time the coroutine starts.
        val start = System.currentTimeMillis() / 1000
        // Once destroy has nulled the scope, no work is launched.
        doScope?.launch {
            doWork(header, start)
        }
    }

    override fun toString(): String {
        return "RunnableGroup($group)"
    }
}

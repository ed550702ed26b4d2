/*
 * Turns app sessions into "launch" and "terminate" events, sends them through EventTracker, and
 * keeps in a SessionDatabase whatever cannot be sent yet. newSession sets the current session id
 * and tries to track a launch at once, storing it if that fails. When the id changes, it schedules
 * a replay of stored launches and terminates, then notifies the listener. Replays are serialized
 * by a mutex, and each event tracked successfully has its stored rows deleted, so rows that fail
 * stay for a later pass.
 */
package com.bytedance.applog.priority.original

import com.bytedance.applog.priority.PriorityContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class AppSession(
    val context: PriorityContext,
    private val listener: AppSessionListener,
    private val eventTracker: EventTracker
) {
    /**
     * Lets only one history pass run at a time, whether it comes from the IO-thread path or from
     * syncPackHistorySessionEvents, so two passes do not read and track the same stored rows
     * together.
     */
    private val packingHistorySessionMutex = Mutex()
    /**
     * Lazy, so the database is created on first use and not when AppSession is constructed.
     */
    private val store by lazy { SessionDatabase(context.logger, context.context, context.config.appId) }
    /**
     * Written by newSession and read by the packing entry points, which may run on other threads.
     */
    @Volatile private var currentSessionId: String? = null

    /**
     * Replays all stored launches first, then stored terminates, skipping those of
     * excludedSessionId; withLock releases the mutex even when the body throws.
     */
    private suspend fun packHistorySessionEventsExcludeSession(excludedSessionId: String?) {
        packingHistorySessionMutex.withLock {
            try {
                val launches = store.getAllLaunch()
                context.logger.info(tag = "AppSession:packHistorySessionEvents") {
                    "$this start to pack history ${launches.size} launch event on ui thread with locked..."
                }
                // trackLaunch runs with its default removable = true, so each launch that is
                // tracked successfully is deleted from the store, and failed ones remain for the
                // next pass.
                for (item in launches) {
                    trackLaunch(item)
                }

                // Terminate records of the excluded session are not tracked in this pass and stay
                // in the store.
                val terminates = store.queryTerminates(excludedSessionId)
                context.logger.info(tag = "AppSession:packHistoryTerminates") {
                    "$this start to pack history ${terminates.size} terminate event on ui thread with locked..."
                }
                for (item in terminates) {
                    trackTerminate(item)
                }
            } catch (e: Throwable) {
                context.logger.err(tag = "AppSession:packHistoryTerminates", error = e) {
                    "$this track history terminates failed."
                }
            }
        }
    }

    /**
     * Pages are stored per session id and deleted by removeTerminate once that session's terminate
     * is tracked.
     */
    fun addPageDuration(sessionId: String, pageName: String, duration: Long, extraParams: String?) {
        context.logger.info(tag = "AppSession:addDuration") {
            "start to add session $sessionId, page: $pageName, duration: $duration ..."
        }
        store.insertPage(sessionId, pageName, duration, extraParams)
    }

    /**
     * Returns false only when the launch can be neither tracked nor stored. For example, a first
     * call with "A" (previous id null) packs history excluding "A" and calls the listener with
     * (true, "A", null). A second call with "A" tracks another launch but does neither.
     */
    fun newSession(sessionId: String, isForegroundSession: Boolean, timestamp: Long, extraParams: String?): Boolean {
        context.logger.info(tag = "AppSession:newSession") {
            "start to create session $sessionId, isForegroundSession: $isForegroundSession ..."
        }
        val prevSessionId = currentSessionId
        // Set before the launch outcome is known, so even a false return leaves sessionId as the
        // current session.
        currentSessionId = sessionId

        val launch = AppSessionLaunch(sessionId, isForegroundSession, toJson(extraParams), timestamp)
        // Blocks the calling thread until the tracker and, if needed, the store insert finish.
        val success = runBlocking {
            // When the launch cannot be tracked right away, keep it in the local store instead
            if (!trackLaunch(launch, false)) {
                if (!store.insertLaunch(sessionId, isForegroundSession, extraParams, launch.timestamp)) {
                    context.logger.err(tag = "AppSession:newSession", error = null) {
                        "insert launch: $sessionId to db failed ..."
                    }
                    return@runBlocking false
                }
            }
            return@runBlocking true
        }
        if (!success) {
            return false
        }

        if (prevSessionId != currentSessionId) {
            context.logger.info(tag = "AppSession:newSession") {
                "session changed from $prevSessionId -> $sessionId, isForegroundSession: $isForegroundSession ..."
            }

            // currentSessionId now equals sessionId, so the new session's own terminate records
            // are skipped by the replay.
            packHistorySessionEvents()

            // Listener exceptions are logged and swallowed, so a faulty listener does not change
            // the true result.
            try {
                listener.onSessionChanged(isForegroundSession, sessionId, prevSessionId)
            } catch (e: Throwable) {
                context.logger.err(tag = "AppSession:newSession", error = e) {
                    "session notify error..."
                }
            }
        }

        return true
    }

    fun packHistorySessionEvents() {
        context.logger.info(tag = "AppSession:packHistorySessionEvents") {
            "$this start to pack history session on ui thread..."
        }
        // Captured on the calling thread before switching threads, so a later newSession cannot
        // change which session this replay skips.
        val excludeId = currentSessionId
        runOnIOThread {
            packHistorySessionEventsExcludeSession(excludeId)
        }
    }

    fun removeLaunch(sessionId: String) {
        context.logger.info(tag = "AppSession:removeSessionLaunch") {
            "start to remove session launch: $sessionId ..."
        }
        store.removeLaunch(sessionId)
        context.logger.info(tag = "AppSession:removeSessionLaunch") {
            "session: $sessionId launch removed and current session id set null..."
        }
    }

    /**
     * Deleting the session's stored pages is how its terminate record is cleared.
     */
    fun removeTerminate(sessionId: String) {
        context.logger.info(tag = "AppSession:removeSessionTerminate") {
            "start to remove session: $sessionId ..."
        }
        store.removePages(sessionId)
        context.logger.info(tag = "AppSession:removeSessionTerminate") {
            "session: $sessionId terminate removed and current session id set null..."
        }
    }

    /**
     * Runs the replay in the caller's coroutine and suspends on the mutex, unlike
     * packHistorySessionEvents, which only schedules it on the IO thread.
     */
    suspend fun syncPackHistorySessionEvents() {
        context.logger.info(tag = "AppSession:packHistorySessionEvents") {
            "$this start to pack history session on ui thread..."
        }
        packHistorySessionEventsExcludeSession(currentSessionId)
    }

    /**
     * The payload is passed as a lazy JSON builder, so it is only built if the tracker reads it.
     * Returns the tracker's inserted flag.
     */
    suspend fun trackLaunch(
        launch: AppSessionLaunch,
        removable: Boolean = true,
    ): Boolean {
        context.logger.info("AppSession:trackLaunch") { "start track session launch: sessionId = ${launch.sessionId}" }
        val inserted = eventTracker.onEvent("launch", Model.EventType.Launch.type, lazy {
            val json = JSONObject()
            // Extra params are merged first, so fixed keys written below replace same-named keys
            // from them.
            if (launch.extraParams != null) {
                mergeJson(json, launch.extraParams)
            }
            json.put("session_id", launch.sessionId)
            if (!launch.isForeground) {
                json.put("is_background", true)
            }

            // Uses the launch's recorded timestamp, so a launch replayed later keeps its original
            // time.
            json.put("datetime", formatDateTime(launch.timestamp))
            json.put("local_time_ms", launch.timestamp)
            json.put("nt", context.config.eventMetaFactory.nt())
            // Launch events carry index 0, while terminate events carry 999999.
            json.put("tea_event_index", 0)
            val eventId = context.config.eventMetaFactory.eventId()
            json.put("event_id", eventId)
            // Both fields carry the same id; monitor_id holds it as a string.
            json.put("monitor_id", eventId.toString())

            val abSdkVersion = context.config.eventMetaFactory.abSdkVersion()
            if (!abSdkVersion.isNullOrEmpty()) {
                json.put("ab_sdk_version", abSdkVersion)
            }
            val stainedValue = context.config.eventMetaFactory.sentryStainedValue("launch")
            if (stainedValue > 0) {
                json.put("event_stained", stainedValue)
            }
            if (context.config.eventUidEnabled) {
                val eventUser = context.config.eventMetaFactory.user()
                if (eventUser != null) {
                    json.put("user_id", eventUser.userId)
                    json.put("user_unique_id", eventUser.uuid)
                    json.put("uid", eventUser.uid)
                    json.put("user_type", eventUser.userType)
                    json.put("user_is_login", eventUser.userIsLogin)
                    json.put("user_is_auth", eventUser.userIsAuth)
                }
            }
            return@lazy json
        })
        // Counted on every call, whether or not the event was inserted.
        context.config.priorityCallback.monitorIncreaseStats("priority_collect_launch", 1)

        context.logger.info("AppSession:trackLaunch") { "track session launch (sessionId = ${launch.sessionId}) inserted: $inserted" }

        if (inserted && removable) {
            removeLaunch(launch.sessionId)
        }
        return inserted
    }

    /**
     * Timestamps are taken at tracking time, so a terminate replayed later carries the replay
     * time, not the session's end.
     */
    suspend fun trackTerminate(session: AppSessionTerminate) {
        context.logger.info(tag = "AppSession:trackTerminate") {
            "start track session events: sessionId = ${session.sessionId}"
        }
        val inserted = eventTracker.onEvent("terminate", Model.EventType.Terminate.type, lazy {
            val json = JSONObject()
            val now = System.currentTimeMillis()
            if (session.extraParams.length() > 0) {
                mergeJson(json, session.extraParams)
            }
            json.put("session_id", session.sessionId)
            // Integer division, so for example a duration of 2500 is written as 2.
            json.put("duration", session.duration / 1000)
            json.put("activities", session.pageNames)

            json.put("datetime", formatDateTime(now))
            json.put("local_time_ms", now)
            // Whole seconds of the same now used for local_time_ms.
            json.put("stop_ts", now / 1000)
            json.put("nt", context.config.eventMetaFactory.nt())
            json.put("tea_event_index", 999999)
            val eventId = context.config.eventMetaFactory.eventId()
            json.put("event_id", eventId)
            json.put("monitor_id", eventId.toString())
            val abSdkVersion = context.config.eventMetaFactory.abSdkVersion()
            if (!abSdkVersion.isNullOrEmpty()) {
                json.put("ab_sdk_version", abSdkVersion)
            }
            val stainedValue = context.config.eventMetaFactory.sentryStainedValue("terminate")
            if (stainedValue > 0) {
                json.put("event_stained", stainedValue)
            }
            // User fields are added only when eventUidEnabled is on and the factory returns a
            // user.
            if (context.config.eventUidEnabled) {
                val eventUser = context.config.eventMetaFactory.user()
                if (eventUser != null) {
                    json.put("user_id", eventUser.userId)
                    json.put("user_unique_id", eventUser.uuid)
                    json.put("uid", eventUser.uid)
                    json.put("user_type", eventUser.userType)
                    json.put("user_is_login", eventUser.userIsLogin)
                    json.put("user_is_auth", eventUser.userIsAuth)
                }
            }
            return@lazy json
        })
        context.config.priorityCallback.monitorIncreaseStats("priority_collect_terminate", 1)

        context.logger.info(tag = "AppSession:trackTerminate") {
            "track session terminate (sessionId = ${session.sessionId}) inserted: $inserted"
        }

        // There is no removable switch here, so every successfully inserted terminate deletes its
        // stored pages.
        if (inserted) {
            removeTerminate(session.sessionId)
        }
    }

}

/*
 * Runs a casting receiver through GardaLorHelper and turns its server, mirror, reverse-control and
 * message callbacks into the app's CastService callbacks, keyed by session key. startService sets
 * four listeners and starts the server. From then on, connect, cast-info and disconnect events
 * pass through onCast into byteInfoMap, which maps each session key to the latest client ID and
 * CastInfo, and then out to the ProtocolCallback. The app acts on sessions through
 * protocolController and mirrorController, which read the same map to reach the SDK's loader and
 * active control. firstFrameTracker follows each client from connect to its first cast event, and
 * connect, success, failure, error and latency events are reported to DeviceRegistry.
 */
package com.cyvarel.gardalor

import castservice.CastService
import castservice.CastServiceCallback
import a6.MirrorController
import castservice.ProtocolCallback
import a6.ProtocolController
import castservice.ReverseControlCallback
import castservice.ReverseControlCallback.ReversePlayState
import castservice.VideoSizeChangeListener
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.FrameLayout
import app.gardalor.GardaLorHelper
import app.gardalor.SessionInfoFactory
import com.zaltatro.cast.common.api.CodecType
import com.zaltatro.cast.common.api.IMediaServiceListener
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl
import com.zaltatro.cast.common.api.multiple.IMultipleLoader
import com.zaltatro.cast.common.sink.CastInfo
import com.zaltatro.cast.common.sink.ClientInfo
import com.zaltatro.cast.common.sink.IMessageListener
import com.zaltatro.cast.common.sink.IMirrorListener
import com.zaltatro.cast.common.sink.IServerListener
import com.zaltatro.cast.common.sink.ServerInfo
import com.zaltatro.cast.common.sink.ServiceInfo
import com.zaltatro.cast.common.sink.Statistics
import com.cyvarel.gardalor.entity.ByteInfo
import app.device.DeviceRegistry
import logging.Logger
import toast.ToastUtil
import tracker.FirstFrameTracker
import org.json.JSONObject

/**
 * Created with the Application, and bytelinkSdk is built in the constructor, so only the setters
 * and startService are needed before events flow.
 */
class GardaLorManager(private val application: Application) : CastService {
    private val bytelinkSdk = GardaLorHelper(application)

    companion object {
        private const val TAG = "GardaLorManager"
        // Default limit given to firstFrameTracker for each attempt begun on connect; the tracker
        // reports failed attempts through the lambda in its constructor.
        private const val FIRST_FRAME_ATTEMPT_TIMEOUT_MS = 30_000L
    }

    /**
     * All four callbacks stay null until their setter runs. Every use below goes through a safe
     * call, so events that arrive earlier are dropped, not queued.
     */
    private var sessionCallback: ProtocolCallback? = null
    private var serviceCallback: CastServiceCallback? = null
    private var mirrorCallback: VideoSizeChangeListener? = null
    private var playerCallback: ReverseControlCallback? = null

    /**
     * Used only to show the weak-network toast on the main thread, whatever thread the stat
     * callback runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Used by protocolController and mirrorController, and to stop replaced or unsupported
     * clients; every use is a safe call.
     */
    private var multipleLoader: IMultipleLoader? = null
    private var multipleActiveControl: IMultipleActiveControl? = null

    /**
     * Data stored with one first-frame attempt, so reports made later by the tracker still carry
     * the service ID and client IP from the connect event.
     */
    private data class SinkFirstFrameAttemptContext(
        val clientId: Int,
        val clientIp: String,
    )

    /**
     * Attempts are keyed by client IP string. This lambda is the tracker's own failure report.
     * When it passes no context, client ID -1 is used, which reportSinkOnCastFail leaves out, and
     * the IP becomes empty, which putClientIp leaves out.
     */
    private val firstFrameTracker = FirstFrameTracker<SinkFirstFrameAttemptContext>(
        logTag = "bytelink_sink_first_frame",
        defaultTimeoutMs = FIRST_FRAME_ATTEMPT_TIMEOUT_MS,
    ) { context, attemptCount, attemptId, matched, reason ->
        reportSinkOnCastFail(
            id = context?.clientId ?: -1,
            clientIp = context?.clientIp.orEmpty(),
            attemptCount = attemptCount,
            attemptId = attemptId,
            matched = matched,
            failReason = reason,
        )
    }

    override fun setCastServiceCallback(callback: CastServiceCallback) {
        this.serviceCallback = callback
    }

    override fun setProtocolCallback(callback: ProtocolCallback) {
        sessionCallback = callback
    }

    override fun setReverseControlCallback(callback: ReverseControlCallback) {
        playerCallback = callback
    }

    override fun setVideoSizeChangeListener(mirrorCallback: VideoSizeChangeListener) {
        this.mirrorCallback = mirrorCallback
    }


    /**
     * Session state keyed by session key, which is the client ID's prefix before its first
     * underscore. Each ByteInfo holds the latest full client ID and CastInfo. Entries are added
     * only in doOnTypeStart and removed on TYPE_STOP, disconnect and grab.
     */
    private val byteInfoMap: HashMap<String, ByteInfo> = HashMap()

    /**
     * Cancels any pending first-frame attempt before unbinding, so the attempt ends with a reason
     * that names the unbind. stopService calls this after stopping the server.
     */
    fun unbindSdk() {
        Logger.i(TAG, "unBindSdk: called")
        firstFrameTracker.cancel("sdk_unbind_before_on_cast")
        bytelinkSdk.unBindSdk()
    }

    override fun startService(name: String, deviceId: String) {
        Logger.d(TAG, "startService: called, name = $name, deviceId = $deviceId")
        // The builder chain sets every listener before startServer, so the server never runs
        // without them.
        bytelinkSdk.setServiceName(name)
            .setDeviceId(deviceId)
            .setServerListener(serverListener)
            .setMessageListener(messageListener)
            .setMediaServiceListener(mediaServiceListener)
            .setMirrorListener(mirrorListener)
            .startServer()
        // The loader and active control are read only after startServer. Before that they are
        // null, and mirror loading, stop and volume calls do nothing.
        multipleLoader = bytelinkSdk.getMultipleLoader()
        multipleActiveControl = bytelinkSdk.getMultipleActiveControl()
    }

    /**
     * Reports a server-level SDK error. A null message is sent as an empty string, so err_msg is
     * always present.
     */
    private fun reportSinkServerError(serviceId: Int, errCode: Int, errMsg: String?) {
        val data = JSONObject().apply {
            putOpt("protocol", "bytelink")
            putOpt("sdk_callback", "onError")
            putOpt("service_id", serviceId)
            putOpt("err_code", errCode)
            putOpt("err_msg", errMsg ?: "")
        }
        Logger.d(TAG, "reportSinkServerError: called, data = $data")
        DeviceRegistry.report("cast_sdk_bytelink_sink_server_error", data)
    }

    /**
     * Service start, stop and error go to serviceCallback. Client connect and disconnect only open
     * or abort first-frame attempts and are not forwarded to the app.
     */
    private val serverListener = object : IServerListener {
        // ========== Service ==========
        override fun onStart(serviceId: Int, serverInfo: ServerInfo?) {
            Logger.i(TAG, "onStart: called, serviceId = $serviceId, serverInfo = $serverInfo")
            // Only serviceId is carried into the app's ServerInfo; the SDK's serverInfo is logged
            // and then dropped.
            serviceCallback?.onStart(
                serviceId,
                com.cyvarel.icast.entity.ServerInfo(
                    serviceId
                )
            )
        }

        override fun onStop(serviceId: Int) {
            Logger.i(TAG, "onStop: called, serviceId = $serviceId")
            // The pending attempt is ended with the stop reason before the app reacts to the stop.
            firstFrameTracker.cancel("server_stop_before_on_cast")
            serviceCallback?.onStop(serviceId)
        }

        override fun onError(serviceId: Int, errCode: Int, errMsg: String?) {
            Logger.e(TAG, "onError: called, id = $serviceId, errCode = $errCode, errMsg = $errMsg")
            // The order is report, then cancel, then forward, so the error report goes out even
            // when no callback is set.
            reportSinkServerError(serviceId, errCode, errMsg)
            firstFrameTracker.cancel("server_error_before_on_cast, errCode=$errCode, errMsg=$errMsg")
            serviceCallback?.onError(serviceId, errCode, errMsg)
        }

        // ========== Service ==========

        // ========== Client ==========
        override fun onConnect(serviceId: Int, clientInfo: ClientInfo?) {
            Logger.i(TAG, "onConnect: called, id = $serviceId, info = $clientInfo")
            // Opens a first-frame attempt keyed by the client's IP; a client without an IP opens
            // none.
            beginSinkFirstFrameAttempt(serviceId, clientInfo)
        }

        override fun onDisconnect(serviceId: Int, clientInfo: ClientInfo?) {
            Logger.i(TAG, "onDisconnect: called, id = $serviceId, info = $clientInfo")
            // Aborts by IP. onCast reaches the same attempt through resolveCastClientIp, so both
            // paths must give the same ID for one client.
            abortSinkFirstFrameAttempt(serviceId, resolveClientInfoIp(clientInfo), "disconnect_before_on_cast")
        }

        // ========== Client ==========
    }

    /**
     * Returns the stored key equal to the client ID's first-underscore prefix, or null if none
     * matches. Example: with key abc stored, clientId abc_2 gives abc; an ID with no underscore is
     * compared whole. This is a linear scan over all keys.
     */
    private fun matchSessionKey(clientId: String): String? {
        var comparedSessionKey = normalizeSessionKey(clientId)
        byteInfoMap.keys.forEach {
            if (TextUtils.equals(comparedSessionKey, it)) {
                Logger.d(TAG, "GardaLorManager.checkIp: branch=then; action=return")
                return it
            }
        }
        return null
    }

    /**
     * Only mime types 0 and 102 pass. onCast uses this to reject other types, and loadUrlCast
     * accepts the same pair.
     */
    private fun isSupportedMimeType(mimeType: Int): Boolean {
        return mimeType == 0 || mimeType == 102
    }

    /**
     * A null ClientInfo or a null ip gives an empty string, which the attempt helpers treat as
     * meaning no attempt.
     */
    private fun resolveClientInfoIp(clientInfo: ClientInfo?): String {
        return clientInfo?.ip.orEmpty()
    }

    /**
     * Prefers the SDK's client IP and falls back to the client ID without its last-underscore
     * suffix. With no ClientInfo, an ID of abc_def_7 yields abc_def. An empty result means no
     * attempt is touched.
     */
    private fun resolveCastClientIp(castInfo: CastInfo): String {
        val castClientIp = castInfo.clientInfo?.ip.orEmpty()
        if (castClientIp.isNotEmpty()) {
            return castClientIp
        }
        return normalizeClientId(castInfo.clientID)
    }

    /**
     * The begin callback reports the connect, preferring the tracker's stored context and falling
     * back to the service ID passed here.
     */
    private fun beginSinkFirstFrameAttempt(id: Int, clientInfo: ClientInfo?) {
        val attemptId = resolveClientInfoIp(clientInfo)
        if (attemptId.isEmpty()) {
            Logger.w(TAG, "startSinkFirstFrameAttempt: ignored, attemptId is empty, id = $id, info = $clientInfo")
            return
        }
        firstFrameTracker.begin(
            attemptId,
            SinkFirstFrameAttemptContext(
                clientId = id,
                clientIp = clientInfo?.ip.orEmpty(),
            ),
        ) { context, attemptCount, resolvedAttemptId ->
            reportSinkOnConnect(context?.clientId ?: id, context?.clientIp.orEmpty(), attemptCount, resolvedAttemptId)
        }
    }

    /**
     * Ends one attempt with the given reason and reports it as a cast failure, passing on the
     * tracker's matched flag.
     */
    private fun abortSinkFirstFrameAttempt(id: Int, attemptId: String, reason: String) {
        if (attemptId.isEmpty()) {
            Logger.w(TAG, "abortSinkFirstFrameAttempt: ignored, attemptId is empty, id = $id, failReason = $reason")
            return
        }
        firstFrameTracker.abort(attemptId) { context, attemptCount, resolvedAttemptId, matched ->
            reportSinkOnCastFail(context?.clientId ?: id, context?.clientIp.orEmpty(), attemptCount, resolvedAttemptId, matched, reason)
        }
    }

    /**
     * Closes this client's attempt on TYPE_CAST. Only a matched attempt is reported, with its
     * first-frame duration; an unmatched one produces no report at all.
     */
    private fun completeSinkFirstFrameAttempt(id: Int, castInfo: CastInfo) {
        val attemptId = resolveCastClientIp(castInfo)
        if (attemptId.isEmpty()) {
            Logger.w(TAG, "completeSinkFirstFrameAttempt: ignored, attemptId is empty, id = $id, castInfo = $castInfo")
            return
        }
        firstFrameTracker.complete(attemptId) { context, attemptCount, resolvedAttemptId, matched, firstFrameDurationMs ->
            if (!matched) {
                return@complete
            }
            reportSinkOnCast(
                context?.clientId ?: id,
                context?.clientIp.orEmpty(),
                castInfo,
                attemptCount,
                resolvedAttemptId,
                firstFrameDurationMs,
            )
        }
    }

    private fun reportSinkOnConnect(id: Int, clientIp: String, attemptCount: Long, attemptId: String) {
        val data = JSONObject().apply {
            putOpt("protocol", "bytelink")
            putOpt("sdk_callback", "onConnect")
            putOpt("client_id", id)
            putClientIp(clientIp)
            // Written as an unsigned decimal string, so a negative Long such as -1 appears as
            // 18446744073709551615 instead of with a minus sign. The other two attempt reports do
            // the same.
            putOpt("attempt_count", java.lang.Long.toUnsignedString(attemptCount))
            putOpt("attempt_id", attemptId)
        }
        Logger.d(TAG, "reportSinkOnConnect: called, data = $data")
        DeviceRegistry.report("cast_sdk_bytelink_sink_on_connect", data)
    }

    /**
     * matched is fixed to true because completeSinkFirstFrameAttempt calls this only for matched
     * attempts. A negative duration is left out rather than sent.
     */
    private fun reportSinkOnCast(
        id: Int,
        clientIp: String,
        castInfo: CastInfo,
        attemptCount: Long,
        attemptId: String,
        firstFrameDurationMs: Long,
    ) {
        val data = JSONObject().apply {
            putOpt("protocol", "bytelink")
            putOpt("sdk_callback", "onCast")
            putOpt("client_id", id)
            putClientIp(clientIp)
            putOpt("attempt_count", java.lang.Long.toUnsignedString(attemptCount))
            putOpt("attempt_id", attemptId)
            putOpt("matched", true)
            putOpt("info_type", castInfo.infoType)
            putOpt("cast_type", castInfo.castType)
            putOpt("mime_type", castInfo.mimeType)
            if (firstFrameDurationMs >= 0) {
                putOpt("first_frame_duration_ms", firstFrameDurationMs)
            }
        }
        Logger.d(TAG, "reportSinkOnCast: called, data = $data")
        DeviceRegistry.report("cast_sdk_bytelink_sink_on_cast", data)
    }

    /**
     * Shared by abort and by the tracker's failure lambda. It uses the same sdk_callback value as
     * the success report and differs by event name and fail_reason. Client ID -1 marks a missing
     * context and is omitted.
     */
    private fun reportSinkOnCastFail(
        id: Int,
        clientIp: String,
        attemptCount: Long,
        attemptId: String,
        matched: Boolean,
        failReason: String,
    ) {
        val data = JSONObject().apply {
            putOpt("protocol", "bytelink")
            putOpt("sdk_callback", "onCast")
            if (id != -1) {
                putOpt("client_id", id)
            }
            putClientIp(clientIp)
            putOpt("attempt_count", java.lang.Long.toUnsignedString(attemptCount))
            putOpt("attempt_id", attemptId)
            putOpt("matched", matched)
            putOpt("fail_reason", failReason)
        }
        Logger.d(TAG, "reportSinkOnCastFail: called, data = $data")
        DeviceRegistry.report("cast_sdk_bytelink_sink_on_cast_fail", data)
    }

    /**
     * Skips empty IPs, so no report carries a blank client_ip field.
     */
    private fun JSONObject.putClientIp(clientIp: String) {
        if (clientIp.isNotEmpty()) {
            putOpt("client_ip", clientIp)
        }
    }

    /**
     * Only errors, cast events and sink stats are handled. The audio, video, volume, invite,
     * latency-notify and statistics callbacks do nothing.
     */
    private val mirrorListener = object : IMirrorListener {
        override fun onStatistics(statistics: Statistics?) {}

        override fun onAudioOutput(
            clientId: String?,
            codecId: CodecType.ACODEC_ID?,
            data: ByteArray?,
            sampleRate: Int,
            channels: Int,
            bitDepth: Int,
            frameSize: Int,
            ts: Long
        ) {
        }

        override fun onInviteResult(status: Boolean) {
        }

        override fun onNotifyLatency(clientID: String?, frameIndex: Long?, latencyMap: HashMap<String, Long>?) {
        }

        override fun onError(clientID: String?, errorCode: Int, errorMsg: String?) {
            // The client ID's last-underscore suffix is stripped to get the IP used as the attempt
            // ID. The tracker is then cancelled with no attempt ID, only a reason.
            val clientIp = normalizeClientId(clientID)
            reportSinkMirrorError(clientIp, errorCode, errorMsg)
            firstFrameTracker.cancel("mirror_error_before_on_cast, clientIp=$clientIp, errCode=$errorCode, errMsg=$errorMsg")
        }

        override fun onVideoOutput(
            clientId: String?,
            codecId: CodecType.VCODEC_ID?,
            data: ByteArray?,
            width: Int,
            height: Int,
            ts: Long,
            outputBufferIndex: Int
        ) {
        }

        override fun onVolume(clientId: String?, volume: Int) {
        }

        override fun onCast(id: Int, castInfo: CastInfo?) {
            Logger.i(TAG, "onCast: called, id = $id, castInfo = $castInfo")
            // A null CastInfo is ignored entirely.
            castInfo ?: return
            val mimeType = castInfo.mimeType
            if (!isSupportedMimeType(mimeType)) {
                // TYPE_START
                if (castInfo.infoType == 100) {
                    Logger.w(TAG, "GardaLorManager.invoke: branch=else; action=external_effect; multipleActiveControlPresent=${multipleActiveControl != null}")
                    abortSinkFirstFrameAttempt(id, resolveCastClientIp(castInfo), "unsupported_mime_before_on_cast")
                    multipleActiveControl?.stop(castInfo.clientID, false)
                    sessionCallback?.onError(1)
                }
                return
            }

            // Dispatches on infoType; any value other than these four is ignored.
            when (castInfo.infoType) {
                100 -> {
                    Logger.i(TAG, "onCast: called, infoType = TYPE_START")
                    doOnTypeStart(castInfo)
                }

                101 -> {
                    Logger.i(TAG, "onCast: called, infoType = TYPE_CAST")
                    // Completion runs before doOnTypeCast, so the first-frame report goes out
                    // before the app loads the session.
                    completeSinkFirstFrameAttempt(id, castInfo)
                    doOnTypeCast(castInfo)
                }

                103 -> {
                    Logger.i(TAG, "onCast: called, infoType = TYPE_SIZE_CHANGED")
                    doOnTypeSizeChanged(castInfo)
                }

                102 -> {
                    Logger.i(TAG, "onCast: called, infoType = TYPE_STOP")
                    // The attempt is aborted before the session is torn down, so a stop that comes
                    // before any cast gets this reason.
                    abortSinkFirstFrameAttempt(id, resolveCastClientIp(castInfo), "type_stop_before_on_cast")
                    doOnTypeStop(castInfo)
                }
            }
        }

        override fun onSinkStuckStat(id: Int, clientIp: String?, stat: String?) {
            // Stuck stats only decide whether to show the weak-network toast; they are not
            // reported.
            if (isWeakNetwork(stat)) {
                Logger.d(TAG, "GardaLorManager.onSinkStuckStat: branch=then; action=external_effect")
                showWeakNetworkToastIfNeeded()
            }
        }

        override fun onSinkLatencyStat(id: Int, clientIp: String?, stat: String?) {
            // Every latency stat is reported, with its JSON fields merged into the report.
            reportSinkLatencyStat(id, clientIp, stat)
        }

    }

    /**
     * A null or blank stat sends only the base fields.
     */
    private fun reportSinkLatencyStat(id: Int, clientIp: String?, stat: String?) {
        val clientIpValue = clientIp.orEmpty()
        val data = JSONObject().apply {
            putOpt("protocol", "bytelink")
            putOpt("sdk_callback", "onSinkLatencyStat")
            putOpt("client_id", id)
            putClientIp(clientIpValue)
            if (!stat.isNullOrBlank()) {
                putStatFields(stat)
            }
        }
        Logger.d(TAG, "reportSinkLatencyStat: called, data = $data")
        DeviceRegistry.report("cast_sdk_bytelink_sink_latency_stat", data)
    }

    /**
     * The stripped client ID is sent as both client_ip and attempt_id, so mirror errors can be
     * joined with attempt reports for the same client.
     */
    private fun reportSinkMirrorError(clientIp: String, errCode: Int, errMsg: String?) {
        val data = JSONObject().apply {
            putOpt("protocol", "bytelink")
            putOpt("sdk_callback", "onError")
            putClientIp(clientIp)
            putOpt("attempt_id", clientIp)
            putOpt("err_code", errCode)
            putOpt("err_msg", errMsg ?: "")
        }
        Logger.d(TAG, "reportSinkMirrorError: called, data = $data")
        DeviceRegistry.report("cast_sdk_bytelink_sink_mirror_error", data)
    }

    /**
     * Copies every top-level field of the stat JSON into this report; a stat key equal to a base
     * field such as protocol replaces it. If the stat is not valid JSON, the error is logged and
     * the report is still sent without stat fields.
     */
    private fun JSONObject.putStatFields(stat: String) {
        try {
            val statJson = JSONObject(stat)
            val keys = statJson.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                putOpt(key, statJson.opt(key))
            }
        } catch (e: Exception) {
            Logger.e(TAG, "putStatFields: parse stat failed, stat = $stat", e)
        }
    }

    /**
     * Time the last weak-network toast was shown. Starting at 0 means the first toast is never
     * held back.
     */
    private var lastToastTime = 0L
    private fun showWeakNetworkToastIfNeeded() {
        val now = System.currentTimeMillis()
        // At most one toast per 5,000 ms. A toast at time t blocks later calls until t+5000, so a
        // call at t+3000 is skipped and one at t+5000 is shown. The new time is stored before
        // posting.
        if (now - lastToastTime < 5_000) {
            Logger.w(TAG, "GardaLorManager.showWeakNetworkToastIfNeeded: branch=then; action=return")
            return
        }
        lastToastTime = now
        mainHandler.post {
            ToastUtil.show(application.getString(com.cyvarel.common.R.string.tips_for_bad_network))
        }
    }

    /**
     * True only when networkLatency in the stat JSON is above 500. A missing field reads as 0, so
     * {"networkLatency":650} counts as weak while {} or blank input does not. A parse error counts
     * as not weak.
     */
    private fun isWeakNetwork(stat: String?): Boolean {
        if (stat.isNullOrBlank()) return false
        return try {
            val json = JSONObject(stat)
            json.optLong("networkLatency") > 500
        } catch (e: Exception) {
            Logger.e(TAG, "isWeakNetwork: parse stat failed, stat = $stat", e)
            false
        }
    }

    /**
     * Cuts at the last underscore: abc_def_7 becomes abc_def. An underscore at index 0 or at the
     * end leaves the ID unchanged, so _abc and abc_ come back as given; null or empty gives an
     * empty string.
     */
    private fun normalizeClientId(clientID: String?): String {
        if (clientID.isNullOrEmpty()) {
            return ""
        }
        val index = clientID.lastIndexOf("_")
        return if (index > 0 && index != clientID.lastIndex) {
            clientID.substring(0, index)
        } else {
            clientID
        }
    }

    /**
     * Unlike normalizeClientId, this cuts at the first underscore: abc_def_7 becomes abc. An ID
     * that starts with an underscore, or has none, is kept whole.
     */
    private fun normalizeSessionKey(sessionKey: String): String {
        val index = sessionKey.indexOf("_")
        return if (index > 0) {
            sessionKey.substring(0, index)
        } else {
            sessionKey
        }
    }

    /**
     * When a new client takes over a session key, the old client is stopped in the SDK. The same
     * ID means a repeated start, and nothing is stopped.
     */
    private fun stopReplacedClient(oldClientId: String, newClientId: String) {
        if (!TextUtils.equals(oldClientId, newClientId)) {
            Logger.d(TAG, "GardaLorManager.stopReplacedClient: branch=else; action=external_effect; multipleActiveControlPresent=${multipleActiveControl != null}")
            multipleActiveControl?.stop(oldClientId, false)
        }
    }

    /**
     * Ends a session on TYPE_STOP. The entry gets the final CastInfo, the app is told according to
     * the stop reason, and the key is removed. Reason 1 maps to onFinish; 2, 3 and any other value
     * map to onStop with -1, -2 and -3.
     */
    private fun doOnTypeStop(castInfo: CastInfo) {
        val clientId = castInfo.clientID
        Logger.d(TAG, "doOnTypeStop: called, clientId = $clientId")
        matchSessionKey(clientId)?.let {
            if (it.isNotEmpty()) {
                byteInfoMap[it]?.let { byteInfo ->
                    byteInfo.clientId = clientId
                    byteInfo.castInfo = castInfo
                    val sessionInfo = SessionInfoFactory.buildSessionInfo(
                        byteInfo, protocolController, mirrorController
                    )
                    // The non-null assertion holds because castInfo was assigned just above.
                    when (byteInfo.castInfo!!.stopInfo.stopReason) {
                        1 -> {
                            sessionCallback?.onFinish(it, sessionInfo)
                        }

                        2 -> {
                            sessionCallback?.onStop(it, sessionInfo, -1)
                        }

                        3 -> {
                            sessionCallback?.onStop(it, sessionInfo, -2)
                        }

                        else -> {
                            sessionCallback?.onStop(it, sessionInfo, -3)
                        }
                    }
                }
                // Removal comes after the callback, so the app's handler can still reach the entry
                // through the controllers in SessionInfo.
                byteInfoMap.remove(it)
            }
        }
    }

    /**
     * For URL casts, only mime types 0 and 102 produce onLoad; a null CastInfo or any other type
     * ends without a callback. Through onCast, only those two types get here.
     */
    private fun loadUrlCast(byteInfo: ByteInfo) {
        Logger.d(TAG, "loadUrlCast: called, byteInfo = $byteInfo")
        val mimeType = byteInfo.castInfo?.mimeType ?: return
        when (mimeType) {
            0, 102 -> {
                Logger.d(TAG, "loadUrlCast: called, case VIDEO, MIME_TYPE_VIDEO")
                SessionInfoFactory.buildSessionInfo(
                    byteInfo, protocolController, mirrorController
                ).let {
                    sessionCallback?.onLoad(byteInfo.sessionKey, it)
                }
            }
        }
    }

    /**
     * Mirror casts are loaded whatever their mime type. Rendering starts only when the app calls
     * startMirror with a container.
     */
    private fun loadMirrorCast(byteInfo: ByteInfo) {
        Logger.d(TAG, "loadMirrorCast: called, byteInfo = $byteInfo")
        SessionInfoFactory.buildSessionInfo(
            byteInfo, protocolController, mirrorController
        ).let {
            sessionCallback?.onLoad(byteInfo.sessionKey, it)
        }
    }

    /**
     * Forwards the new video width and height for a known session; an unknown client is ignored.
     */
    private fun doOnTypeSizeChanged(castInfo: CastInfo) {
        val clientId = castInfo.clientID
        Logger.d(TAG, "doOnTypeSizeChanged: called, clientId = $clientId")
        matchSessionKey(clientId)?.let {
            if (it.isNotEmpty()) {
                byteInfoMap[it]?.let { byteInfo ->
                    byteInfo.clientId = clientId
                    byteInfo.castInfo = castInfo
                    mirrorCallback?.onVideoSizeChanged(
                        it, castInfo.sizeInfo.width, castInfo.sizeInfo.height
                    )
                }
            }
        }
    }

    /**
     * Handles TYPE_CAST for a session opened by TYPE_START: the entry takes the new client ID and
     * CastInfo and is loaded by cast type. A TYPE_CAST with no matching session is dropped.
     */
    private fun doOnTypeCast(castInfo: CastInfo) {
        val clientId = castInfo.clientID
        Logger.d(TAG, "doOnTypeCast: called, clientId = $clientId")
        matchSessionKey(clientId)?.let {
            if (it.isNotEmpty()) {
                byteInfoMap[it]?.let { byteInfo ->
                    byteInfo.clientId = clientId
                    byteInfo.castInfo = castInfo
                    loadCast(byteInfo)
                }
            }
        }
    }

    /**
     * Opens a session or reuses one. With no match, the first-underscore prefix becomes the key
     * and a new entry is stored; with a match, the old client is stopped if its ID differs.
     * Example: key abc held by abc_1, then a start from abc_2, stops abc_1 and rebinds the key to
     * abc_2.
     */
    private fun doOnTypeStart(castInfo: CastInfo) {
        val clientId = castInfo.clientID
        Logger.d(TAG, "doOnTypeStart: called, clientId = $clientId")
        var sessionKey = matchSessionKey(clientId)
        if (sessionKey.isNullOrEmpty()) {
            sessionKey = normalizeSessionKey(clientId)
            byteInfoMap[sessionKey] = ByteInfo(sessionKey = sessionKey, clientId = clientId).apply {
                this.castInfo = castInfo
                Logger.d(TAG, "GardaLorManager.doOnTypeStart: branch=then; action=external_effect")
            }
        } else {
            var byteInfo = byteInfoMap[sessionKey]
            Logger.d(TAG, "GardaLorManager.doOnTypeStart: decision=${byteInfo}; byteInfoPresent=${byteInfo != null}")
            if (byteInfo == null) {
                byteInfo = ByteInfo(sessionKey = sessionKey, clientId = clientId)
            } else {
                stopReplacedClient(byteInfo.clientId, clientId)
                byteInfo.clientId = clientId
            }
            byteInfo.castInfo = castInfo
        }
        byteInfoMap[sessionKey]?.let {
            if (sessionKey.isNotEmpty()) {
                val sessionInfo = SessionInfoFactory.buildSessionInfo(
                    it, protocolController, mirrorController
                )
                sessionCallback?.onStart(sessionKey, sessionInfo)
            }
        }
    }

    /**
     * Picks URL or mirror loading for castType 1 or 2. Any other castType throws
     * IllegalStateException, which propagates out of onCast to whatever called it.
     */
    private fun loadCast(byteInfo: ByteInfo) {
        byteInfo.castInfo?.let {
            when (it.castType) {
                1 -> {
                    loadUrlCast(byteInfo)
                }

                2 -> {
                    loadMirrorCast(byteInfo)
                }

                else -> {
                    throw java.lang.IllegalStateException("loadCast: called. CastInfo's castType is invalid. Which is ${it.castType}")
                }
            }
        }
    }

    /**
     * Cancels pending attempts first so they end with the service-stop reason, then stops the
     * server, then unbinds, which cancels again with the unbind reason.
     */
    override fun stopService() {
        Logger.i(TAG, "stopService: called")
        firstFrameTracker.cancel("service_stop_before_on_cast")
        bytelinkSdk.stopServer()
        unbindSdk()
    }

    /**
     * Each call maps the SDK client ID to a session key through matchSessionKey and forwards it to
     * playerCallback. Unknown clients get defaults: STOPPED, duration and position 0, and the
     * interface's own default volume.
     */
    private val mediaServiceListener = object : IMediaServiceListener {
        override fun getPlayState(clientId: String?): String {
            Logger.d(TAG, "IMultipleReverseControl getPlayState: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            // Only PLAYING and PAUSED_PLAYBACK are passed through. Any other player state, a
            // missing callback or an unknown session reports STOPPED.
            var playState = "STOPPED"
            if (!sessionKey.isNullOrEmpty()) {
                var reversePlayState = playerCallback?.getPlayState(sessionKey)
                when (reversePlayState) {
                    ReversePlayState.PLAYING -> {
                        playState = "PLAYING"
                    }

                    ReversePlayState.PAUSED_PLAYBACK -> {
                        playState = "PAUSED_PLAYBACK"
                    }

                    else -> {}
                }
            }
            return playState
        }

        override fun onPlay(clientId: String?, speed: Float) {
            Logger.d(TAG, "IMultipleReverseControl onPlay: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                playerCallback?.onPlay(sessionKey, speed)
            }
        }

        // Speed-change events are ignored; only onPlay passes a speed to the player.
        override fun onSpeed(clientId: String?, speed: Float) {
        }

        override fun onPause(clientId: String?) {
            Logger.d(TAG, "IMultipleReverseControl onPause: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                playerCallback?.onPause(sessionKey)
            }
        }

        override fun onStop(clientId: String?) {
            Logger.d(TAG, "IMultipleReverseControl onStop: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                playerCallback?.onStop(sessionKey)
            }
        }

        override fun getDuration(clientId: String?): Int {
            Logger.d(TAG, "IMultipleReverseControl getDuration: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                return playerCallback?.getDuration(sessionKey) ?: 0
            }
            return 0
        }

        override fun getCurrentPosition(clientId: String?): Int {
            Logger.d(TAG, "IMultipleReverseControl getCurrentPosition: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                return playerCallback?.getCurrentPosition(sessionKey) ?: 0
            }
            return 0
        }

        override fun onSeek(clientId: String?, position: Long, mode: Int) {
            Logger.d(
                TAG, "IMultipleReverseControl onSeek: called, clientId = $clientId," +
                        " position = $position"
            )
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                // The seek mode is not passed on; only the position reaches the player.
                playerCallback?.onSeek(sessionKey, position)
            }
        }

        override fun getVolume(clientId: String?): Int {
            Logger.d(TAG, "IMultipleReverseControl getVolume: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                // Falls back to the interface default when no player callback is set.
                return playerCallback?.getVolume(sessionKey) ?: super.getVolume(
                    clientId
                )
            }
            return super.getVolume(clientId)
        }


        override fun onVolume(clientId: String?, volume: Int) {
            Logger.d(TAG, "IMultipleReverseControl onVolume: called, clientId = $clientId")
            var sessionKey = clientId?.let {
                matchSessionKey(it)
            }
            if (!sessionKey.isNullOrEmpty()) {
                playerCallback?.onVolume(sessionKey, volume)
            }
        }
    }

    /**
     * Incoming messages reach the app as a SessionInfo for the session; the message text itself
     * goes only to the log.
     */
    private val messageListener = object : IMessageListener {
        override fun onMessage(serviceInfo: ServiceInfo?, message: String?) {
            Logger.d(
                TAG,
                "onMessage: called, serviceInfo = $serviceInfo, message = $message"
            )
            serviceInfo?.let {
                // The service's ip is used directly as a map key, so a message reaches the app
                // only when that IP equals a stored session key.
                byteInfoMap[it.ip]?.let { byteInfo ->
                    val sessionInfo = SessionInfoFactory.buildSessionInfo(
                        byteInfo, protocolController, mirrorController
                    )
                    sessionCallback?.onMessage(byteInfo.sessionKey, sessionInfo)
                }
            }
        }

        override fun onMessageSync(messageRequest: String?): String {
            Logger.d(TAG, "onMessageSync: called, messageRequest = $messageRequest")
            return ""
        }
    }


    /**
     * Lets the app act on a session by key. Each action looks the key up in byteInfoMap, so keys
     * that were already removed are ignored.
     */
    private val protocolController = object : ProtocolController {

        override fun startMirror(sessionKey: String, surfaceView: FrameLayout) {
            Logger.d(TAG, "startMirror: called, sessionKey = $sessionKey, container = $surfaceView")
            byteInfoMap[sessionKey]?.let {
                Logger.d(TAG, "GardaLorManager.invoke: branch=else; action=external_effect; multipleLoaderPresent=${multipleLoader != null}")
                // The mirror is loaded for the session's latest client ID, using the given
                // container and its context.
                multipleLoader?.loadMirror(it.clientId, surfaceView.context, surfaceView)
            }
        }

        override fun disconnect(sessionKey: String) {
            Logger.d(TAG, "disconnect: called, sessionKey = $sessionKey")
            byteInfoMap[sessionKey]?.let {
                val castInfo = it.castInfo
                // 102 = TYPE_STOP
                if (castInfo?.infoType != 102) {
                    Logger.d(TAG, "GardaLorManager.invoke: branch=else; action=external_effect; multipleActiveControlPresent=${multipleActiveControl != null}")
                    multipleActiveControl?.stop(it.clientId, false)
                }
            }
            byteInfoMap.remove(sessionKey)
        }

        // Drops the session locally without stopping the client in the SDK, unlike disconnect.
        override fun grab(sessionKey: String) {
            Logger.d(TAG, "grab: called, sessionKey = $sessionKey")
            byteInfoMap.remove(sessionKey)
        }
    }

    private val mirrorController = object : MirrorController {
        override fun muteMirror(sessionKey: String, isMuted: Boolean) {
            Logger.d(TAG, "muteMirror: called, sessionKey = $sessionKey, mute = $isMuted")
            byteInfoMap[sessionKey]?.let {
                // Muting sets volume 0, and unmuting always sets 1 whatever level was in use
                // before.
                val volume = if (isMuted) 0f else 1f
                Logger.d(TAG, "GardaLorManager.invoke: branch=else; action=external_effect; multipleActiveControlPresent=${multipleActiveControl != null}")
                multipleActiveControl?.setPlayerVolume(it.clientId, volume)
            }
        }

        override fun sendMessage(sessionKey: String, message: String) {
            Logger.d(
                TAG,
                "sendMessage: called, sessionKey = $sessionKey, message = $message"
            )
            // Messages for keys not in byteInfoMap are dropped; otherwise the session's latest
            // CastInfo is sent along with the message.
            byteInfoMap[sessionKey]?.let {
                bytelinkSdk.sendMessage(it.castInfo, message)
            }
        }
    }
}

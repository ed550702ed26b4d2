/*
 * Wraps the cast sink SDK for an Android app: it builds an SDK Config from the stored device id
 * and service name, initializes the sink, and starts or stops the cast server. The sdkBound flag
 * is the shared state. bindSdk and startServer only run init while it is false. A successful init
 * sets the flag, and a failed one clears it and schedules a 10 s retry on the main looper.
 * startServer combines binding and starting, so callers need not call bindSdk first.
 */
package app.gardalor

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.zaltatro.cast.common.Logger
import com.zaltatro.cast.common.api.IMediaServiceListener
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl
import com.zaltatro.cast.common.api.multiple.IMultipleLoader
import com.zaltatro.cast.common.config.Config
import com.zaltatro.cast.common.config.IInitListener
import com.zaltatro.cast.common.sink.CastInfo
import com.zaltatro.cast.common.sink.IMessageListener
import com.zaltatro.cast.common.sink.IMirrorListener
import com.zaltatro.cast.common.sink.IServerListener
import com.ss.cast.sink.api.GardaLorSink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.Logger as AppLogger

class GardaLorHelper(
    private val application: Application,
) {

    companion object {
        private const val TAG = "GardaLorHelper"

    }

    private val autoRetry = true

    private var serviceName: String? = null
    private var deviceId: String? = null
    private var debugEnabled: Boolean = false

    /**
     * Runs after debugEnabled is set, because property initializers and init blocks run in the
     * order they appear; with debugEnabled false, the SDK Logger level becomes INFO.
     */
    init {
        Logger.setLogLevel(if (debugEnabled) Log.DEBUG else Log.INFO)
    }

    /**
     * Every SDK call in this class goes through this one sink, obtained when the helper is
     * constructed.
     */
    private val sink: GardaLorSink = GardaLorSink.getInstance()
    /**
     * Set only by a successful init callback; cleared by a failed init or unBindSdk. It decides
     * whether startServer runs init first and whether stopServer calls the sink.
     */
    private var sdkBound = false

    /**
     * Retries are posted here, so they run on the main thread whatever thread reported the init
     * error.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posted by bindSdk's error path; startServer and unBindSdk remove it so a stale bind retry
     * cannot start another init.
     */
    private val bindRetryRunnable = Runnable {
        AppLogger.debug(TAG, "Runnable: called, retry bind sdk.")
        bindSdk()
    }

    /**
     * Posted by startServer's error path, so a failed start keeps retrying init and start every 10
     * s until one succeeds or stopServer or unBindSdk removes it.
     */
    private val startRetryRunnable = Runnable {
        AppLogger.debug(TAG, "Runnable: called, retry start server.")
        startServer()
    }

    /**
     * Does nothing when already bound; otherwise it inits with a smaller config and leaves the
     * server stopped, so startServer is still needed afterwards.
     */
    fun bindSdk() {
        Log.i(TAG, "bindSdk: called")
        if (!sdkBound) {
            Log.i(TAG, "bindSdk: called, do bind sdk")
            sink.setOption(10074, true)
            // The Config is rebuilt on each call, so the latest deviceId and serviceName are used,
            // retries included.
            val config = Config.Builder()
                .setAppId("YOUR_APP_ID")
                .setDeviceId(deviceId)
                .setProjectId("YOUR_PROJECT_ID")
                .setServiceName(serviceName)
                .setLicensePath("gardalor/auth.license")
                .setLogger(SdkLogger())
                .enableDebug(debugEnabled)
                .build()

            sink.init(application.applicationContext, config, object : IInitListener {
                override fun onSuccess() {
                    AppLogger.info(TAG, "init sdk success.")
                    sdkBound = true
                    notifySdkBound()
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    AppLogger.error(TAG, "init sdk error, errCode = $errCode, errMsg = $errMsg.")
                    // Clearing the flag lets the retried bindSdk pass its guard; removing before
                    // posting keeps at most one bind retry pending.
                    sdkBound = false
                    // 在handler中延迟10秒进行重试
                    mainHandler.removeCallbacks(bindRetryRunnable)
                    mainHandler.postDelayed(bindRetryRunnable, 10_000L)
                }
            })

        }
    }

    private fun notifySdkBound() {}

    /**
     * Drops a pending bind or start retry first, so that retry cannot run init again right after
     * deInit.
     */
    fun unBindSdk() {
        AppLogger.info(TAG, "unBindSdk: called")
        mainHandler.removeCallbacks(bindRetryRunnable)
        mainHandler.removeCallbacks(startRetryRunnable)
        sink.deInit()
        sdkBound = false
    }

    /**
     * Each listener setter passes its argument straight to the sink, whether bound or not, and
     * returns this for chaining.
     */
    fun setServerListener(serverListener: IServerListener?): GardaLorHelper {
        AppLogger.debug(TAG, "setServerListener: called")
        sink.setServerListener(serverListener)
        return this@GardaLorHelper
    }

    fun setMirrorListener(mirrorListener: IMirrorListener): GardaLorHelper {
        AppLogger.debug(TAG, "setMirrorListener: called")
        sink.setMirrorListener(mirrorListener)
        return this@GardaLorHelper
    }

    fun setMediaServiceListener(mediaServiceListener: IMediaServiceListener?): GardaLorHelper {
        AppLogger.debug(TAG, "setMediaServiceListener: called")
        sink.setMediaServiceListener(mediaServiceListener)
        return this@GardaLorHelper
    }
    fun setMessageListener(messageListener: IMessageListener): GardaLorHelper {
        AppLogger.debug(TAG, "setMessageListener: called")
        sink.setMessageListener(messageListener)
        return this@GardaLorHelper
    }

    /**
     * Returns the sink's objects as they are; nothing here checks that the SDK is bound.
     */
    fun getMultipleLoader(): IMultipleLoader {
        return sink.multipleLoader
    }

    fun getMultipleActiveControl(): IMultipleActiveControl {
        return sink.multipleActiveControl
    }

    /**
     * Only stored; it takes effect on the next init from bindSdk or startServer, not on a sink
     * that is already bound.
     */
    fun setDeviceId(deviceId: String?): GardaLorHelper {
        this.deviceId = deviceId
        return this@GardaLorHelper
    }

    fun setServiceName(name: String?): GardaLorHelper {
        serviceName = name
        return this@GardaLorHelper
    }

    /**
     * When unbound, it inits and then starts the server inside the success callback. When bound,
     * it starts the server on a Dispatchers.Default coroutine so the caller does not wait on
     * sink.startServer.
     */
    fun startServer() {
        if (sdkBound) {
            AppLogger.info(
                TAG,
                "startServer: called, name = $serviceName, mDeviceId = $deviceId, has bind success, start server directly"
            )
            // A new scope with no owner on each call, so neither stopServer nor unBindSdk cancels
            // the launched job.
            CoroutineScope(Dispatchers.Default).launch {
                sink.startServer(serviceName)
            }
        } else {
            AppLogger.info(TAG, "startServer: called, do bind sdk.")
            // Drops a pending bind retry so it cannot run another init while this one is in
            // flight.
            mainHandler.removeCallbacks(bindRetryRunnable)

            // Unlike bindSdk's config, this one adds a local protocol setting and the audio and
            // native-decode flags, so the entry point used decides how the SDK is set up.
            val config = Config.Builder()
                .setAppId("YOUR_APP_ID")
                .setDeviceId(deviceId)
                .setProjectId("YOUR_PROJECT_ID")
                .setServiceName(serviceName)
                .setLicensePath("gardalor/auth.license")
                .setLocalProtocols("ByteLink")
                .setLogger(SdkLogger())
                .enableDebug(debugEnabled)
                .enableAudioPlaying(true)
                .enableAutoPlayAudio(true)
                .enableVideoNativeDecode(false)
                .build()

            sink.init(application.applicationContext, config, object : IInitListener {
                override fun onSuccess() {
                    AppLogger.info(TAG, "init sdk success.")
                    sdkBound = true
                    notifySdkBound()
                    // sdk绑定成功后，直接启动服务
                    sink.startServer(serviceName)
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    AppLogger.error(TAG, "init sdk error, errCode = $errCode, errMsg = $errMsg.")
                    // Retrying startServer rather than bindSdk means the server also starts once a
                    // retried init succeeds.
                    sdkBound = false
                    // 在handler中延迟10秒进行重试
                    mainHandler.removeCallbacks(startRetryRunnable)
                    mainHandler.postDelayed(startRetryRunnable, 10_000L)
                }
            })
        }
    }

    /**
     * Drops a pending start retry in any case (an unbound helper retries init every 10 s); stops
     * the server only when bound.
     */
    fun stopServer() {
        // 先移除待执行的启动服务重试
        mainHandler.removeCallbacks(startRetryRunnable)
        if (sdkBound) {
            AppLogger.info(TAG, "stopServer: called, do stop server")
            sink.stopServer()
        }
    }

    /**
     * A null client drops the message with no error; for a sent message, SendResultListener only
     * logs the result.
     */
    fun sendMessage(info: CastInfo?, message: String) {
        AppLogger.debug(TAG, "sendMessage: called, client = $info, message = $message")
        if (info != null) {
            sink.send(info, message, SendResultListener())
        }

    }
}

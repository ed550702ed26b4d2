/*
 * Adapts the cast SDK's ILogger callbacks to the app logger, sending each level to the method of
 * the same level and passing tag, message and throwable through unchanged; GardaLorHelper gives an
 * instance to each Config it builds.
 */
package app.gardalor

import com.zaltatro.cast.common.api.ILogger
import logging.Logger as AppLogger

class SdkLogger : ILogger {
    override fun onDebug(tag: String, msg: String) {
        AppLogger.debug(tag, msg)
    }

    override fun onError(tag: String, msg: String) {
        AppLogger.error(tag, msg)
    }

    override fun onInfo(tag: String, msg: String) {
        AppLogger.info(tag, msg)
    }

    override fun onError(tag: String, msg: String, e: Throwable) {
        AppLogger.error(tag, msg, e)
    }

    override fun onVerbose(tag: String, msg: String) {
        AppLogger.verbose(tag, msg)
    }

    override fun onWarn(tag: String, msg: String) {
        AppLogger.warn(tag, msg)
    }

}

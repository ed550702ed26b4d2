package app.gardalor

import com.zaltatro.cast.common.api.ISendResultListener

import logging.Logger as AppLogger

/**
 * Logs the outcome under GardaLorHelper's tag. errCode and errMsg are not logged.
 */
class SendResultListener : ISendResultListener {
    override fun onSuccess() {
        AppLogger.debug("GardaLorHelper", "sendMessage: called onSuccess")
    }

    override fun onFailure(errCode: Int, errMsg: String?) {
        AppLogger.debug("GardaLorHelper", "sendMessage: called onFailure")
    }
}

/*
 * Chooses the player implementation for a cast session from its URL.
 */
package cast

import android.app.Application
import player.live.LiveCastPlayer
import logging.Logger
import app.player.CastPlayer
import player.Player

object CastPlayerFactory {

    fun createPlayer(sessionKey: String, application: Application, url: String?): Player {
        return if (url != null) {
            if (url.startsWith("rtmp://")) {
                Logger.e("CastPlayerFactory", "CastPlayerFactory.invoke: branch=then; action=external_effect")
                LiveCastPlayer(sessionKey, application)
            } else CastPlayer(sessionKey, application)
        } else LiveCastPlayer(sessionKey, application)
    }
}

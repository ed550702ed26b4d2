/*
 * Process-wide holder for the application context, MapConfig and optional logger, filled by
 * EventMap.init.
 */
package com.bytedance.applog.map.api

import android.content.Context
import com.bytedance.applog.log.AbsLogger
import unnamed.AppLogLogger
import java.lang.ref.WeakReference

object MapContext {

    /**
     * Kept as a weak reference so this singleton does not keep the context alive.
     */
    var context: WeakReference<Context>? = null

    var config: MapConfig? = null

    var logger: AbsLogger? = null

    fun init(context: Context, config: MapConfig) {
        this.context = WeakReference(context)
        this.config = config
        // The logger is created only when logging is enabled; otherwise it keeps its previous
        // value, null at first.
        if (config.logEnabled) {
            this.logger = AppLogLogger()
        }
    }
}

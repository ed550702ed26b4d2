package com.cyvarel.cast

import app.tracker.AppViewModel
import com.cyvarel.common.BaseApplication
import core.AppContextProvider

object NetworkViewModelProvider : () -> AppViewModel {

    /**
     * Resolved from the application component, so the app context must be a BaseApplication or
     * this cast throws.
     */
    override fun invoke(): AppViewModel {
        return (AppContextProvider.instance.getContext() as BaseApplication).getComponent()
            .get(AppViewModel::class.java)
    }
}

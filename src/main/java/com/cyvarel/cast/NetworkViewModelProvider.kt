/*
 * Function object that fetches the shared AppViewModel from the application component; the context
 * must be a BaseApplication.
 */
package com.cyvarel.cast

import app.tracker.AppViewModel
import com.cyvarel.common.BaseApplication
import app.context.AppContextProvider

object NetworkViewModelProvider : () -> AppViewModel {

    override fun invoke(): AppViewModel {
        return (AppContextProvider.instance.getContext() as BaseApplication).component
            .get(AppViewModel::class.java)
    }
}

/*
 * Function object returning the TrackerViewModel held by the application component; the cast
 * throws if the context is not a BaseApplication.
 */
package com.cyvarel.cast

import app.tracker.TrackerViewModel
import com.cyvarel.common.BaseApplication
import app.context.AppContextProvider

object TrackerViewModelProvider : () -> TrackerViewModel {

    override fun invoke(): TrackerViewModel {
        return (AppContextProvider.instance.getContext() as BaseApplication).component
            .get(TrackerViewModel::class.java)
    }
}

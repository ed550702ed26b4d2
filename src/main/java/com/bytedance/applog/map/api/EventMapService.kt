/*
 * Contract between EventMap and its implementation. It covers touch and click boundaries, page
 * enter, exit and manual tracking, per-view and per-page id overrides tagged with an IdSource, and
 * attaching a mapping to outgoing event params. A view's mapping is exposed as a ToJsonMap, and
 * the trigger view is passed as a (tag, view) pair.
 */
package com.bytedance.applog.map.api

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import org.json.JSONObject

interface EventMapService {

    val uuid: MapUuid

    /**
     * EventMap.isEnabled reads this on every access rather than caching it.
     */
    fun enabled(): Boolean

    fun init()

    fun touchDown()

    fun touchUp()

    /**
     * 用户手动uv页面
     */
    fun trackPageWithDelay(flag: String, delay: Long)

    /**
     * 用户手动uv页面
     */
    fun trackCurrentPage(flag: String = "manual_track")

    /**
     * Returns a JSONObject for the caller to use; the fallback implementation returns params
     * itself.
     */
    fun addMapToEventParams(triggerView: Pair<String, View>?, params: JSONObject?): JSONObject?

    fun appendMapToEventParams(triggerView: Pair<String, View>?, map: MutableMap<String, Any>?)

    fun startViewClick(view: View)

    fun endViewClick(view: View)

    fun setViewHasClickListener(view: View)

    fun ignoreRootView(view: View)

    /**
     * A null pair is allowed, and null is returned when no mapping exists.
     */
    fun getMapByView(view: Pair<String, View>?): ToJsonMap?

    fun enterPage(source: IdSource, obj: Any, tag: String = "")

    fun exitPage(obj: Any, tag: String = "")

    /**
     * The three setPid overloads let a page id be attached to an activity, a view or a fragment.
     */
    fun setPid(source: IdSource, activity: Activity, pid: String)

    fun setPid(source: IdSource, view: View, pid: String)

    fun setPid(source: IdSource, fragment: Fragment, pid: String)

    fun setElementId(source: IdSource, view: View, eid: String)

    fun setElementPath(source: IdSource, view: View, path: String)

    fun setElementPageId(source: IdSource, view: View, pageId: String)

    fun setElementPagePath(source: IdSource, view: View, pagePath: String)

    fun setElementInfoProvider(source: IdSource, provider: ElementInfoProvider)
}

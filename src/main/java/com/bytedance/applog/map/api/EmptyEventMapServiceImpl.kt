/*
 * No-op EventMapService that EventMap falls back to when the implementation class cannot be
 * created. Every tracking and setter call does nothing, enabled() reports false, no map is ever
 * produced for a view, and addMapToEventParams hands the caller's params back untouched. Callers
 * can therefore use the same code path whether or not tracking is present.
 */
package com.bytedance.applog.map.api

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import org.json.JSONObject

object EmptyEventMapServiceImpl : EventMapService {
    /**
     * Builds a new MapUuid with the CUSTOM source on each read, so triggered state set on one read
     * is not kept on the next.
     */
    override val uuid: MapUuid
        get() = MapUuid("", MapSignalSource.CUSTOM)

    /**
     * False here lets callers check EventMap.isEnabled and skip work when only this fallback is
     * active.
     */
    override fun enabled(): Boolean = false

    override fun touchDown() {

    }

    override fun touchUp() {

    }

    override fun init() {

    }

    override fun trackPageWithDelay(flag: String, delay: Long) {

    }

    override fun startViewClick(view: View) {
    }

    override fun endViewClick(view: View) {
    }

    override fun appendMapToEventParams(
        triggerView: Pair<String, View>?,
        map: MutableMap<String, Any>?
    ) {
    }

    override fun setViewHasClickListener(view: View) {
    }

    override fun ignoreRootView(view: View) {
    }

    /**
     * Always null, so no view ever yields a ToJsonMap.
     */
    override fun getMapByView(view: Pair<String, View>?): ToJsonMap? {
        return null
    }

    override fun enterPage(source: IdSource, obj: Any, tag: String) {
    }

    override fun exitPage(obj: Any, tag: String) {
    }

    override fun trackCurrentPage(flag: String) {
    }

    override fun setPid(source: IdSource, activity: Activity, pid: String) {
    }

    override fun setPid(source: IdSource, view: View, pid: String) {
    }

    override fun setPid(source: IdSource, fragment: Fragment, pid: String) {
    }

    override fun setElementId(source: IdSource, view: View, eid: String) {
    }

    override fun setElementPath(source: IdSource, view: View, path: String) {
    }

    override fun setElementPageId(source: IdSource, view: View, pageId: String) {
    }

    override fun setElementPagePath(source: IdSource, view: View, pagePath: String) {

    }

    override fun setElementInfoProvider(source: IdSource, provider: ElementInfoProvider) {
    }

    override fun addMapToEventParams(
        triggerView: Pair<String, View>?,
        params: JSONObject?
    ): JSONObject? {
        // Returns the same params reference, including null, with nothing added.
        return params
    }

}

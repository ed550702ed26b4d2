/*
 * Static entry point for event mapping. It picks a service once and forwards every call to it. On
 * first use of the object it tries to build the EventMapServiceImpl class by reflection, and falls
 * back to EmptyEventMapServiceImpl if that fails. init stores context and config in MapContext
 * before starting the service. The other methods fill defaults for null tags and drop null views
 * before delegating.
 */
package com.bytedance.applog.map.api

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import org.json.JSONObject

object EventMap {

    /**
     * Evaluated once, when EventMap is first accessed, and never replaced afterwards. That can
     * happen before init runs, so a failure is logged only if MapContext.logger was already set.
     */
    @JvmStatic
    val service: EventMapService = createService()

    /**
     * Two nested try blocks tell a missing class apart from a failed construction. Both cases end
     * at the empty fallback, so this never throws.
     */
    private fun createService(): EventMapService {
        try {
            val clazz = Class.forName("com.bytedance.applog.map.impl.EventMapServiceImpl")
            try {
                val constructor = clazz.getDeclaredConstructor()
                // Needed so a non-public no-argument constructor can still be invoked.
                constructor.isAccessible = true
                return constructor.newInstance() as EventMapService
            } catch (e: Throwable) {
                MapContext.logger?.err("EventMap", e) {
                    "createService: catch exception"
                }
            }
        } catch (e: Throwable) {
            MapContext.logger?.err("EventMap", e) {
                "createService: find class EventMapServiceImpl exception"
            }
        }
        return EmptyEventMapServiceImpl

    }

    val uuid: MapUuid get() = service.uuid

    /**
     * Null until init has stored a MapConfig in MapContext.
     */
    val triggerConfig: MapConfig.MapTriggerConfig? get() = MapContext.config?.triggerConfig

    val isEnabled: Boolean get() = service.enabled()

    /**
     * MapContext.init must run first so the service's init can read the config and logger.
     */
    fun init(app: Application, config: MapConfig) {
        MapContext.init(app, config)
        MapContext.logger?.info("INTERFACE") {
            "init app: $app, $config, service: $service"
        }
        service.init()
    }

    fun touchDown() {
        service.touchDown()
    }

    fun touchUp() {
        service.touchUp()
    }

    /**
     * 用户手动uv页面
     */
    fun trackPageWithDelay(flag: String, delay: Long) {
        service.trackPageWithDelay(flag, delay)
    }

    /**
     * 用户手动uv页面
     */
    fun trackCurrentPage(flag: String = "manual_track") {
        service.trackCurrentPage(flag)
    }

    fun addMapToEventParams(triggerView: View, triggerTag: String?, params: JSONObject?): JSONObject? {
        // A null tag becomes "custom". For example, (button, null, p) is sent as ("custom" to
        // button, p).
        return service.addMapToEventParams((triggerTag ?: "custom") to triggerView, params)
    }

    fun addMapToEventParams(params: JSONObject?): JSONObject? {
        // Passes no trigger view; the service decides what, if anything, to add.
        return service.addMapToEventParams(null, params)
    }

    fun appendMapToEventParams(triggerView: View, triggerTag: String?, map: MutableMap<String, Any>?) {
        return service.appendMapToEventParams((triggerTag ?: "custom") to triggerView, map)
    }

    /**
     * Null views are dropped here because the service methods take non-null views; the same guard
     * is used in the three methods below.
     */
    fun startViewClick(view: View?) {
        if (view == null) {
            return
        }
        return service.startViewClick(view)
    }

    fun endViewClick(view: View?) {
        if (view == null) {
            return
        }
        return service.endViewClick(view)
    }

    fun setViewHasClickListener(view: View?) {
        if (view == null) {
            return
        }
        return service.setViewHasClickListener(view)
    }

    fun ignoreRootView(view: View?) {
        if (view == null) {
            return
        }
        return service.ignoreRootView(view)
    }


    fun enterPage(source: IdSource, obj: Any, tag: String?) {
        // A null tag becomes an empty string before delegating.
        service.enterPage(source, obj, tag ?: "")
    }

    fun exitPage(obj: Any, tag: String?) {
        service.exitPage(obj, tag ?: "")
    }

    fun setPid(source: IdSource, activity: Activity, pid: String) {
        service.setPid(source, activity, pid)
    }

    fun setPid(source: IdSource, view: View, pid: String) {
        service.setPid(source, view, pid)
    }

    fun setPid(source: IdSource, fragment: Fragment, pid: String) {
        service.setPid(source, fragment, pid)
    }

    fun setElementId(source: IdSource, view: View, eid: String){
        service.setElementId(source, view, eid)
    }

    fun setElementPath(source: IdSource, view: View, path: String){
        service.setElementPath(source, view, path)
    }

    fun setElementPageId(source: IdSource, view: View, pageId: String){
        service.setElementPageId(source, view, pageId)
    }

    fun setElementPagePath(source: IdSource, view: View, pagePath: String){
        service.setElementPagePath(source, view, pagePath)
    }

    fun setElementInfoProvider(source: IdSource, provider: ElementInfoProvider){
        service.setElementInfoProvider(source, provider)
    }

}

/*
 * Holds one instance's plugin list and maps an app id to that instance's manager. The list is
 * copy-on-write, so dispatcher loops iterate a snapshot while plugins are added or removed.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.AppLogHelper;
import com.bytedance.applog.AppLogInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {

    private final List<IPlugin> plugins = new CopyOnWriteArrayList<>();

    public List<IPlugin> getPlugins() {
        // Returns the live list itself, so callers can see later registrations.
        return plugins;
    }

    public static PluginManager getInstance(String appId) {
        AppLogInstance appLogInstance = AppLogHelper.getInstanceByAppId(appId);
        if (appLogInstance != null) {
            return appLogInstance.getPluginManager();
        }
        return null;
    }

    public void registerPlugins(List<IPlugin> plugins) {
        // Duplicates are not filtered: a plugin added twice runs twice per dispatch, and remove
        // drops only its first occurrence.
        this.plugins.addAll(plugins);
    }

    public void registerPlugin(IPlugin plugin) {
        plugins.add(plugin);
    }

    public void unregisterPlugin(IPlugin plugin) {
        plugins.remove(plugin);
    }
}

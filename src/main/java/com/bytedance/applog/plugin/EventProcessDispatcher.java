/*
 * Runs event data through each EventProcessPlugin registered for an app, in list order, before
 * packing, before database insertion (string or JSONObject form) and after sender packs. Each
 * transform hook receives the previous plugin's output, so the result is a chain. The plugin list
 * is found by the event's app id, or taken from the given instance for the post-send hook.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.store.EventV3;

import org.json.JSONObject;

import java.util.List;

public class EventProcessDispatcher {

    public static JSONObject processParamsBeforePack(EventV3 event, JSONObject json) {
        // A null manager, meaning no instance was found for the app id, skips the loop and returns
        // json unchanged.
        PluginManager pluginManager = PluginManager.getInstance(event.getAppId());
        if (pluginManager != null) {
            List<IPlugin> plugins = pluginManager.getPlugins();
            for (IPlugin plugin : plugins) {
                if (plugin instanceof EventProcessPlugin) {
                    // The reassignment chains the hooks: with plugins A then B the result is
                    // B(A(json)), and plugins of other types are skipped.
                    json = ((EventProcessPlugin) plugin).processEventV3ParamsBeforePack(event, json);
                }
            }
        }
        return json;
    }

    public static String processParamsBeforeInsertDB(EventV3 event, String json) {
        PluginManager pluginManager = PluginManager.getInstance(event.getAppId());
        if (pluginManager != null) {
            List<IPlugin> plugins = pluginManager.getPlugins();
            for (IPlugin plugin : plugins) {
                if (plugin instanceof EventProcessPlugin) {
                    // Same chaining as the pack stage, but on the serialized string form.
                    json = ((EventProcessPlugin) plugin).processEventV3ParamsBeforeInsertDB(event, json);
                }
            }
        }
        return json;
    }

    public static JSONObject processParamsBeforeInsertDB(EventV3 event, JSONObject json) {
        PluginManager pluginManager = PluginManager.getInstance(event.getAppId());
        if (pluginManager != null) {
            List<IPlugin> plugins = pluginManager.getPlugins();
            for (IPlugin plugin : plugins) {
                if (plugin instanceof EventProcessPlugin) {
                    // Same chaining on the JSONObject form of the insertion stage.
                    json = ((EventProcessPlugin) plugin).processEventV3ParamsBeforeInsertDB(event, json);
                }
            }
        }
        return json;
    }

    public static void processAfterSenderPacks(IAppLogInstance instance) {
        // A null instance or manager makes this a no-op, and this hook passes nothing along
        // between plugins.
        if (instance != null) {
            PluginManager pluginManager = instance.getPluginManager();
            if (pluginManager != null) {
                List<IPlugin> plugins = pluginManager.getPlugins();
                for (IPlugin plugin : plugins) {
                    if (plugin instanceof EventProcessPlugin) {
                        ((EventProcessPlugin) plugin).processAfterSenderPacks();
                    }
                }
            }
        }
    }
}

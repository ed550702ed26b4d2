/*
 * Plugin contract made of a name, binding to and from an instance, and hooks around instance init.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.IAppLogInstance;

public interface IPlugin {
    String getName();
    void onBindInstance(IAppLogInstance instance);
    void onUnbindInstance(IAppLogInstance instance);
    void beforeInit(IAppLogInstance instance);
    void afterInit(IAppLogInstance instance);
}

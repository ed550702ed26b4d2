/*
 * Base plugin that keeps the instance it was last bound to and leaves both init hooks empty, so
 * subclasses override only the hooks they use.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.IAppLogInstance;

public abstract class AbsPlugin implements IPlugin {

    private IAppLogInstance instance;

    public IAppLogInstance getInstance() {
        return instance;
    }

    @Override
    public void onBindInstance(IAppLogInstance instance) {
        this.instance = instance;
    }

    @Override
    public void onUnbindInstance(IAppLogInstance instance) {
        // The argument is ignored, so any unbind clears the field and getInstance returns null
        // until the next bind.
        this.instance = null;
    }

    @Override
    public void beforeInit(IAppLogInstance instance) {
        // Nothing to do
    }

    @Override
    public void afterInit(IAppLogInstance instance) {
        // Nothing to do
    }
}

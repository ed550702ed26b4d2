package com.bytedance.applog.filter;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.monitor.MonitorKey;

import org.json.JSONObject;

/**
 * Discards events based on the instance's event handler. With no handler, nothing is discarded and
 * noFilter is true. Otherwise an event is discarded when the handler's filter returns false for
 * the key name, event name and log type.
 */
public class HandlerEventFilter implements IEventFilter {
    private final AppLogInstance appLogInstance;

    public HandlerEventFilter(AppLogInstance appLogInstance) {
        this.appLogInstance = appLogInstance;
    }

    @Override
    public boolean filterAndDiscardEvent(MonitorKey key, String eventName, String logType, JSONObject data) {
        if (appLogInstance.getEventHandler() == null) {
            return false;
        }
        return !appLogInstance.getEventHandler().filter(key.name(), eventName, logType);
    }

    @Override
    public boolean noFilter() {
        return appLogInstance.getEventHandler() == null;
    }
}

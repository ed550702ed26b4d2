/*
 * Contract for deciding whether an event, given its monitor key, name and level, is discarded.
 */
package com.bytedance.applog.filter;

import com.bytedance.applog.monitor.MonitorKey;

import org.json.JSONObject;

public interface IEventFilter {

    boolean filterAndDiscardEvent(MonitorKey key, String eventName, String level, JSONObject data);

    boolean noFilter();

}

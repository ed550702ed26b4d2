/*
 * Base class for plugins that the dispatcher calls at each EventV3 stage. Every hook passes its
 * input through unchanged by default, so a subclass overrides only the stages it needs.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.store.EventV3;

import org.json.JSONObject;

public abstract class EventProcessPlugin extends AbsPlugin {

    /**
     * 该方法用来处理EventV3参数，这一步，参数已经被序列化成JSONObject。
     */
    public JSONObject processEventV3ParamsBeforePack(EventV3 event, JSONObject json) {
        return json;
    }

    /**
     * 该方法用来在插入数据库前处理EventV3参数（JSON字符串形式）。
     */
    public String processEventV3ParamsBeforeInsertDB(EventV3 event, String json) {
        return json;
    }

    /**
     * 该方法用来在插入数据库前处理EventV3参数（JSONObject形式）。
     */
    public JSONObject processEventV3ParamsBeforeInsertDB(EventV3 event, JSONObject json) {
        return json;
    }

    /**
     * 该方法在Eventv3打包发送后进行调用。
     */
    public void processAfterSenderPacks() {

    }
}

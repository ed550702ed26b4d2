/*
 * Records finished network requests as NetworkInfo entries keyed by request id, buffers them in a
 * concurrent map, and saves them to a SharedPreferences file chosen by app key on a handler
 * thread. requestFinished posts each record to the handler, which adds it and reschedules a flush
 * 500 ms later, so a burst of adds ends in one write. A delayed load message merges entries
 * already in preferences back into the cache. A reporter takes a batch with getMapBySize, builds
 * "sdk_network" events with appendMapToJSONArray, then removes the batch from cache and
 * preferences with removeByMap. init must run first, since flushing, merging and removal use the
 * preferences and handler it creates.
 */
package com.bytedance.applog.monitor.v3.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.applog.log.LoggerImpl;
import com.bytedance.applog.monitor.v3.IV3Monitor;
import com.bytedance.applog.monitor.v3.MonitorConfigManager;
import com.bytedance.applog.monitor.v3.MonitorV3Utils;
import com.bytedance.applog.monitor.v3.RandomUtils;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求监控
 */
public class NetworkMonitor implements Handler.Callback, IV3Monitor<NetworkMonitor.NetworkInfo> {

    private static final List<String> logTags = Collections.singletonList("NetworkMonitor");

    /**
     * Message codes dispatched in handleMessage; each must stay distinct.
     */
    private static final int MSG_FLUSH = 8;
    private static final int MSG_ADD = 16;

    private static final int MSG_LOAD_SP = 24;

    // 防止高频率写入
    private static final long flushIntervalMs = 500L;
    // 防止数据过大
    private static final long cacheMaxSize = 200L;

    /**
     * Supplies the sampling rate and the cold start report delay read in init.
     */
    private final MonitorConfigManager configManager;
    /**
     * Starts false and stays false unless init's sampling check hits; initWithDisabled resets it
     * to false.
     */
    private boolean enabled = false;

    /**
     * Both are assigned only in init and are null before it.
     */
    private SharedPreferences sp;
    private Handler handler;
    /**
     * Keyed by request id, so a later record with the same id replaces the earlier one; steps that
     * touch several entries also synchronize on this map.
     */
    private final Map<String, NetworkInfo> cacheMap = new ConcurrentHashMap<>();

    public NetworkMonitor(MonitorConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void init(Context context, HandlerThread handlerThread, String appKey) {
        // The app key is part of the file name, so each app key keeps its own stored records.
        this.sp = context.getSharedPreferences(appKey + "@applog_monitor_network", Context.MODE_PRIVATE);
        // Sampling is decided once per init from the configured cold start rate, with 10000 passed
        // as the second argument; on a miss, requestFinished ignores every request.
        enabled = RandomUtils.randomSamplingHit(configManager.getNetworkColdStartSamplingRate(), 10000);

        this.handler = new Handler(handlerThread.getLooper(), this);
        // Starts the first delayed flush; any later add or merge pushes it back by another 500 ms.
        handler.removeMessages(MSG_FLUSH);
        handler.sendEmptyMessageDelayed(MSG_FLUSH, flushIntervalMs);

        // The load waits at least 10 s plus up to 8999 ms of jitter. With a 30000 ms report delay
        // it becomes 20000 plus 0 to 8999 ms; with 5000 ms the max picks 10000, giving 10000 to
        // 18999 ms.
        long mergeDelay = Math.max(10_000, configManager.getColdStartReportDelay() - 10_000)
                + new SecureRandom().nextInt(9_000);
        handler.sendEmptyMessageDelayed(MSG_LOAD_SP, mergeDelay);
    }

    @Override
    public void initWithDisabled() {
        // Clears only memory; entries already in preferences remain and are not reloaded until
        // init schedules a load.
        this.enabled = false;
        cacheMap.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Normally runs on the handler thread via MSG_ADD, and directly on the caller only when init
     * has not created a handler. Removing the pending flush before sending a new one is what
     * debounces writes.
     */
    private void addNetworkInfo(NetworkInfo networkInfo) {
        cacheMap.put(networkInfo.requestId, networkInfo);
        if (handler != null) {
            handler.removeMessages(MSG_FLUSH);
            handler.sendEmptyMessageDelayed(MSG_FLUSH, flushIntervalMs);
        }
    }

    /**
     * Writes each cached entry as toJSONObject text under its request id. When the cache holds
     * more than 200 entries (a count, not bytes), both the preferences file and the cache are
     * wiped, so that flush writes nothing and those records are lost.
     */
    private void flush2Sp() {
        SharedPreferences.Editor editor = sp.edit();
        synchronized (cacheMap) {
            if (cacheMap.size() > cacheMaxSize) {
                editor.clear();
                cacheMap.clear();
            }
            for (Map.Entry<String, NetworkInfo> entry : cacheMap.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue().toJSONObject().toString());
            }
        }
        // apply commits asynchronously, so the handler thread does not wait for disk.
        editor.apply();
    }

    /**
     * Values are cast to String because flush2Sp stores only strings. Empty keys and the "uptime"
     * key are skipped. A stored entry replaces an in-memory one with the same request id, and
     * unparseable entries are dropped.
     */
    private void mergeSpData() {
        if (sp == null) {
            return;
        }
        Map<String, ?> spMap = sp.getAll();
        if (spMap.isEmpty()) {
            return;
        }

        synchronized (cacheMap) {
            for (Map.Entry<String, ?> entry : spMap.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || "uptime".equals(entry.getKey())) {
                    continue;
                }
                NetworkInfo info = NetworkInfo.fromJson((String) entry.getValue());
                if (info != null) {
                    cacheMap.put(info.requestId, info);
                }
            }
        }
        // Schedules a flush so the merged cache is written back as one set.
        if (handler != null) {
            handler.removeMessages(MSG_FLUSH);
            handler.sendEmptyMessageDelayed(MSG_FLUSH, flushIntervalMs);
        }
    }

    @Override
    public Pair<Map<String, NetworkInfo>, Long> getMapBySize(long limitSize) {
        if (cacheMap.isEmpty()) {
            return new Pair<>(null, limitSize);
        }
        Map<String, NetworkInfo> map = new HashMap<>();
        synchronized (cacheMap) {
            for (Map.Entry<String, NetworkInfo> entry : cacheMap.entrySet()) {
                String key = entry.getKey();
                NetworkInfo value = entry.getValue();
                if (value == null) {
                    continue;
                }
                limitSize -= value.getSize();
                if (limitSize <= 0) {
                    break;
                }
                map.put(key, value);
            }
        }
        return new Pair<>(map, limitSize);
    }

    /**
     * Each non-null record becomes one event, with local time and datetime taken when the event is
     * built, not when the request finished. If any put throws, the loop stops, but events already
     * added stay in resultArray.
     */
    @Override
    public void appendMapToJSONArray(Map<String, NetworkInfo> map, JSONArray resultArray) {
        if (map.isEmpty()) {
            return;
        }

        try {
            for (Map.Entry<String, NetworkInfo> entry : map.entrySet()) {
                NetworkInfo networkInfo = entry.getValue();
                if (networkInfo == null) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event", "sdk_network");
                jsonObject.put("params", networkInfo.toFlatJSONObject());
                jsonObject.put("local_time_ms", System.currentTimeMillis());
                jsonObject.put("event_id", MonitorV3Utils.getMonitorEventId());
                jsonObject.put("datetime", MonitorV3Utils.getCurrentDateTime());
                resultArray.put(jsonObject);
            }
        } catch (Throwable t) {
            LoggerImpl.global().error(8, logTags, "appendMapToJSONArray failed", t);
        }
    }

    /**
     * Removal is posted to the handler, so it runs after adds and flushes already queued there.
     * Only the keys are used, and each is deleted from both cache and preferences so a later flush
     * cannot write it back.
     */
    @Override
    public void removeByMap(Map<String, NetworkInfo> spreadMap) {
        if (spreadMap == null || spreadMap.isEmpty()) {
            return;
        }
        final Handler targetHandler = this.handler;
        targetHandler.post(() -> {
            SharedPreferences.Editor editor = sp.edit();
            synchronized (cacheMap) {
                for (Map.Entry<String, NetworkInfo> entry : spreadMap.entrySet()) {
                    String requestId = entry.getKey();
                    cacheMap.remove(requestId);
                    editor.remove(requestId);
                }
            }
            editor.apply();
        });
    }

    /**
     * 网络请求完成
     *
     * @param requestId      请求 ID
     * @param url            请求地址
     * @param reqBodyLength  请求数据长度
     * @param isSuccess      是否成功
     * @param statusCode     状态码
     * @param errorCode      错误码
     * @param respBodyLength 返回数据长度
     * @param message        错误信息
     * @param duration       耗时
     * @param extraInfo      扩展信息
     */
    public void requestFinished(String requestId, String url, long reqBodyLength, boolean isSuccess, int statusCode,
                                int errorCode, long respBodyLength, String message, long duration, JSONObject extraInfo) {
        // When sampling missed, nothing is logged or stored.
        if (!enabled) {
            return;
        }

        LoggerImpl.global().debug(8, logTags,
                "onRequestFinished {} -> {}, {}, {}, {}, {}, {}, {}, {}",
                requestId, url, reqBodyLength, isSuccess, statusCode, errorCode, respBodyLength, message, duration, extraInfo);

        NetworkInfo networkInfo = new NetworkInfo(requestId, url, reqBodyLength, isSuccess, statusCode,
                errorCode, respBodyLength, message, duration, extraInfo);
        // Passing the record through the handler keeps adds on the same thread as flush, merge and
        // removal.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_ADD, networkInfo));
        } else {
            addNetworkInfo(networkInfo);
        }
    }

    @SuppressWarnings("all")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FLUSH:
                flush2Sp();
                break;
            case MSG_ADD:
                addNetworkInfo((NetworkInfo) msg.obj);
                break;
            case MSG_LOAD_SP:
                mergeSpData();
                break;
        }
        // Returning false lets Handler's own handleMessage run too; for this plain Handler it does
        // nothing.
        return false;
    }

    /**
     * An immutable record with two JSON forms: toJSONObject keeps extras nested and is what
     * flush2Sp stores and fromJson reads, while toFlatJSONObject is the reporting form.
     */
    public static class NetworkInfo {

        private final String requestId;
        private final String url;
        private final long reqBodyLength;
        private final boolean isSuccess;
        private final int statusCode;
        private final int errorCode;
        private final long respBodyLength;
        private final String message;
        private final long duration;
        private final JSONObject extras;

        public NetworkInfo(String requestId, String url, long reqBodyLength, boolean isSuccess, int statusCode,
                           int errorCode, long respBodyLength, String message, long duration, JSONObject extras) {
            this.requestId = requestId;
            this.url = url;
            this.reqBodyLength = reqBodyLength;
            this.isSuccess = isSuccess;
            this.statusCode = statusCode;
            this.errorCode = errorCode;
            this.respBodyLength = respBodyLength;
            this.message = message;
            this.duration = duration;
            this.extras = extras;
        }

        /**
         * Absent fields fall back to the opt defaults: empty string, 0, false, and null extras.
         * Input that is empty or not valid JSON is logged and yields null, which mergeSpData
         * skips.
         */
        public static NetworkInfo fromJson(String jsonInfo) {
            if (TextUtils.isEmpty(jsonInfo)) {
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonInfo);
                return new NetworkInfo(jsonObject.optString("request_id"),
                        jsonObject.optString("url"),
                        jsonObject.optLong("req_body_length"),
                        jsonObject.optBoolean("is_success"),
                        jsonObject.optInt("status_code"),
                        jsonObject.optInt("error_code"),
                        jsonObject.optLong("resp_body_length"),
                        jsonObject.optString("message"),
                        jsonObject.optLong("duration"),
                        jsonObject.optJSONObject("extras"));
            } catch (Throwable throwable) {
                LoggerImpl.global().error(8, logTags, "NetworkInfo fromJson failed", throwable);
                return null;
            }
        }

        public long getSize() {
            // Estimated size is the three string lengths plus a fixed 200; e.g. id 10, url 40 and
            // empty message give 250. A null url or message counts as 0.
            return requestId.length() + (url == null ? 0 : url.length())
                    + (message == null ? 0 : message.length()) + 200L;
        }

        /**
         * 扁平化输出，extras 中的字段直接放到顶层
         */
        public JSONObject toFlatJSONObject() {
            JSONObject result = new JSONObject();
            try {
                result.put("request_id", requestId);
                result.put("url", url);
                result.put("req_body_length", reqBodyLength);
                result.put("is_success", isSuccess);
                result.put("status_code", statusCode);
                result.put("error_code", errorCode);
                result.put("resp_body_length", respBodyLength);
                result.put("message", message);
                result.put("duration", duration);
                // Extras are copied after the fixed fields, so an extras key such as "url"
                // overwrites the fixed value in the reported event.
                if (extras != null && extras.length() > 0) {
                    Iterator<String> iterator = extras.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        result.put(key, extras.get(key));
                    }
                }
            } catch (Throwable throwable) {
                LoggerImpl.global().error(8, logTags, "NetworkInfo toFlatJson failed", throwable);
            }
            return result;
        }

        public JSONObject toJSONObject() {
            JSONObject result = new JSONObject();
            try {
                result.put("request_id", requestId);
                result.put("url", url);
                result.put("req_body_length", reqBodyLength);
                result.put("is_success", isSuccess);
                result.put("status_code", statusCode);
                result.put("error_code", errorCode);
                result.put("resp_body_length", respBodyLength);
                result.put("message", message);
                result.put("duration", duration);
                // Empty extras are left out and come back as null through fromJson.
                if (extras != null && extras.length() > 0) {
                    result.put("extras", extras);
                }
            } catch (Throwable throwable) {
                LoggerImpl.global().error(8, logTags, "NetworkInfo toJson failed", throwable);
            }
            return result;
        }

    }

}

/*
 * Wraps one native connection object and relays its events to a Java callback. ConnectionConfig
 * collects URLs, identifiers and optional headers, params and ids, and build hands it to the
 * constructor, which copies each field and calls attachNative to create the native handle through
 * FrontierNativeFactory and register those values on it. The public control methods take the lock
 * and do nothing once nativeHandle is 0, so after release they have no effect. Native code calls
 * the @CalledByNative methods: state changes, errors and traffic reach the callback on the
 * executor, while received messages, service-ready and mode run it on the calling thread.
 * connectionState keeps the last state or error code that native code reported.
 */
package com.melveren.org.chromium.net.impl;

import android.text.TextUtils;
import android.util.Log;

import com.melveren.org.chromium.base.annotations.CalledByNative;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class TTFrontierConnection {
    private static final String TAG = "TTFrontierConnection";
    public final CronetUrlRequestContext requestContext;
    public final Executor executor;
    /**
     * Guards nativeHandle and every call into the native factory, so release cannot run between a
     * method's zero check and its native call.
     */
    public final Object lock = new Object();
    /**
     * 0 means there is no native object, either before attachNative or after release; each control
     * method checks this under the lock.
     */
    public long nativeHandle;
    public FrontierCallback callback;
    public List<String> urls;
    public int priority;
    public int type;
    public int flags;
    public long sessionId;
    public String deviceId;
    public long timestamp;
    public String appKey;
    public Map<String, String> headers;
    public Map<String, String> params;
    public List<Integer> ids;
    public boolean enabled;
    /**
     * Starts at 0 and is written by onConnectionStateChanged and onConnectionError without taking
     * the lock, then read by isConnected through atomic get.
     */
    public AtomicInteger connectionState = new AtomicInteger(0);

    /**
     * Scalar settings are copied, so config setters called later do not affect this connection,
     * but the urls, headers, params and ids collections are the config's own objects held by
     * reference. attachNative runs last, so the native handle exists when construction returns.
     */
    public TTFrontierConnection(CronetUrlRequestContext requestContext, FrontierCallback callback, Executor executor, ConnectionConfig connectionConfig) {
        super();
        this.requestContext = requestContext;
        this.callback = callback;
        this.executor = executor;
        this.urls = ConnectionConfig.getUrls(connectionConfig);
        this.priority = ConnectionConfig.getPriority(connectionConfig);
        this.type = ConnectionConfig.getType(connectionConfig);
        this.flags = ConnectionConfig.getFlags(connectionConfig);
        this.sessionId = ConnectionConfig.getSessionId(connectionConfig);
        this.deviceId = ConnectionConfig.getDeviceId(connectionConfig);
        this.appKey = ConnectionConfig.getAppKey(connectionConfig);
        this.timestamp = ConnectionConfig.getTimestamp(connectionConfig);
        this.headers = ConnectionConfig.getHeaders(connectionConfig);
        this.params = ConnectionConfig.getParams(connectionConfig);
        this.ids = ConnectionConfig.getIds(connectionConfig);
        this.enabled = ConnectionConfig.isEnabled(connectionConfig);
        attachNative();
    }

    /**
     * Used by the posted runnables to reach the callback field from inside the anonymous classes.
     */
    public static FrontierCallback getCallback(TTFrontierConnection connection) {
        return connection.callback;
    }

    /**
     * Throws IllegalArgumentException from ConnectionConfig when urls is null or empty.
     */
    public static ConnectionConfig createConfig(List<String> urls, int priority, int type, int flags, long sessionId, String deviceId) {
        return new ConnectionConfig(urls, priority, type, flags, sessionId, deviceId);
    }

    /**
     * Creates the native object only while nativeHandle is 0, so a second call reuses the handle
     * but registers every URL, header, param and id again. The handle is obtained first because
     * each add call needs it.
     */
    public final void attachNative() {
        synchronized (this.lock) {
            if (this.nativeHandle == 0) {
                this.nativeHandle = FrontierNativeFactory.getInstance().createNative(this, this.requestContext.getNativeContext());
            }
            // urls cannot be null here because the ConnectionConfig constructor rejects null and
            // empty lists.
            for (final String url : this.urls) {
                FrontierNativeFactory.getInstance().addUrl(this.nativeHandle, this, url);
            }
            // headers, params and ids stay null unless their config setters were called, so each
            // block is skipped on null.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    FrontierNativeFactory.getInstance().addHeader(this.nativeHandle, this, entry.getKey(), entry.getValue());
                }
            }
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    FrontierNativeFactory.getInstance().addParam(this.nativeHandle, this, entry.getKey(), entry.getValue());
                }
            }
            if (ids != null) {
                for (Integer id : ids) {
                    FrontierNativeFactory.getInstance().addId(this.nativeHandle, this, id);
                }
            }
        }
    }

    /**
     * Zeroing the handle after destroyNative makes a repeated release, and every later control
     * call, return early. connectionState and callback are left as they are.
     */
    public void release() {
        synchronized (this.lock) {
            if (this.nativeHandle == 0) {
                return;
            }
            FrontierNativeFactory.getInstance().destroyNative(this.nativeHandle, this);
            this.nativeHandle = 0L;
        }
    }

    /**
     * Reads the last value written by either native callback and is true only when that value
     * equals 2.
     */
    public boolean isConnected() {
        return connectionState.get() == 2;
    }

    /**
     * A rejected task is logged and dropped, so that event never reaches the callback and the
     * exception never propagates to the native caller.
     */
    public final void postToExecutor(Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Exception posting task to executor", e);
        }
    }

    /**
     * Only the native side changes; the enabled field that connect passes is still the value
     * copied from the config.
     */
    public void setEnabled(boolean enabled) {
        synchronized (this.lock) {
            if (this.nativeHandle == 0) {
                return;
            }
            FrontierNativeFactory.getInstance().setEnabled(this.nativeHandle, this, enabled);
        }
    }

    /**
     * Passes metaInfo and payload to native unchanged; when the handle is 0 the message is dropped
     * with no error.
     */
    public void sendMessage(int i, String[] metaInfo, ByteBuffer payload) {
        synchronized (this.lock) {
            if (this.nativeHandle == 0) {
                return;
            }
            FrontierNativeFactory.getInstance().sendMessage(this.nativeHandle, this, i, metaInfo, payload);
        }
    }

    /**
     * The only native call made is configure, with every stored setting; it relies on the handle
     * created in the constructor and is ignored after release.
     */
    public void connect() {
        synchronized (this.lock) {
            if (this.nativeHandle == 0) {
                return;
            }
            FrontierNativeFactory.getInstance().configure(this.nativeHandle, this, this.priority, this.type, this.flags, this.sessionId, this.deviceId, this.timestamp, this.appKey, this.enabled);
        }
    }

    /**
     * Calls native cancel but keeps the handle, so connect can still be called afterwards; only
     * release calls destroyNative.
     */
    public void disconnect() {
        synchronized (this.lock) {
            if (this.nativeHandle == 0) {
                return;
            }
            FrontierNativeFactory.getInstance().cancel(this.nativeHandle, this);
        }
    }

    /**
     * The state is stored before the task is posted, so isConnected sees it even before the
     * executor runs the callback.
     */
    @CalledByNative
    private void onConnectionStateChanged(final int state, final String url, final String log) {
        Log.v(TAG, "onConnectionStateChanged: state = " + state + ", url = " + url + ", log = " + log);
        connectionState.set(state);
        // The captured final parameters are delivered on the executor, and any exception from the
        // callback is logged rather than thrown.
        postToExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    getCallback(TTFrontierConnection.this).onConnectionStateChanged2(TTFrontierConnection.this, state, url, log);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in callback: ", e);
                }
            }
        });
    }

    /**
     * Runs the callback directly on the thread native code used, without the executor. A null or
     * odd-length metaInfo drops the message before the callback is reached.
     */
    @CalledByNative
    private void onReceivedMessage(int i, String[] metaInfo, ByteBuffer payload, boolean isBinary) {
        if (metaInfo == null) {
            Log.e(TAG, "metaInfo is null");
            return;
        }
        int length = metaInfo.length;
        // With an odd length the last key would have no value, and reading metaInfo[nextIndex]
        // would go past the array end.
        if (length % 2 != 0) {
            Log.e(TAG, "length is not even number:" + length);
            return;
        }
        // The meta info array holds alternating key/value entries; empty ones are skipped.
        HashMap<String, String> metaInfoMap = new HashMap<>();
        int keyIndex = 0;
        // Example: ["a","1","","2","b",""] has length 6, so pairs (a,1), ("",2), (b,"") are
        // checked and the map is {a=1}; if a key repeats, the later pair overwrites the earlier
        // one.
        while (keyIndex < length) {
            int nextIndex = keyIndex + 1;
            if (!TextUtils.isEmpty(metaInfo[keyIndex]) && !TextUtils.isEmpty(metaInfo[nextIndex])) {
                metaInfoMap.put(metaInfo[keyIndex], metaInfo[nextIndex]);
            }
            keyIndex += 2;
        }
        try {
            this.callback.onReceivedMessage2(this, i, payload, metaInfoMap, isBinary);
        } catch (Exception e) {
            Log.e(TAG, "Exception in callback: ", e);
        }
    }

    /**
     * errorCode is written into the same connectionState as states, so isConnected afterwards
     * compares the error code against 2.
     */
    @CalledByNative
    private void onConnectionError(final int errorCode, final String url, final String error) {
        Log.e(TAG, "onConnectionError: " + error);
        connectionState.set(errorCode);
        postToExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    getCallback(TTFrontierConnection.this).onConnectionError2(TTFrontierConnection.this, errorCode, url, error);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in callback: ", e);
                }
            }
        });
    }

    /**
     * Delivered synchronously on the native calling thread, and nothing is stored on the
     * connection.
     */
    @CalledByNative
    private void onAllServiceReady(boolean isPPDirect) {
        Log.v(TAG, "onAllServiceReady: isPPDirect = " + isPPDirect);
        try {
            this.callback.onAllServiceReady2(this, isPPDirect);
        } catch (Exception e) {
            Log.e(TAG, "Exception in callback: ", e);
        }
    }

    /**
     * Posted to the executor like state and error events; FrontierCallback gives this one an empty
     * default, so subclasses need not override it.
     */
    @CalledByNative
    private void onTrafficChanged(final String url, final long sent, final long received, final boolean isCancel) {
        Log.v(TAG, "OnTrafficChanged");
        postToExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    getCallback(TTFrontierConnection.this).onTrafficChanged2(TTFrontierConnection.this, url, sent, received, isCancel);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in callback: ", e);
                }
            }
        });
    }

    /**
     * Like onAllServiceReady, this runs the callback on the native calling thread and stores
     * nothing.
     */
    @CalledByNative
    private void onConnectionMode(int mode) {
        Log.v(TAG, "onConnectionMode: mode = " + mode);
        try {
            this.callback.onConnectionMode2(this, mode);
        } catch (Exception e) {
            Log.e(TAG, "Exception in callback: ", e);
        }
    }

    /**
     * Matches, method for method, the calls this class makes on
     * FrontierNativeFactory.getInstance(); every operation except createNative receives the handle
     * together with the connection.
     */
    public interface FrontierNativeBridge {
        void addHeader(long nativeHandle, TTFrontierConnection connection, String key, String value);

        void addId(long nativeHandle, TTFrontierConnection connection, int id);

        void addParam(long nativeHandle, TTFrontierConnection connection, String key, String value);

        void addUrl(long nativeHandle, TTFrontierConnection connection, String url);

        void cancel(long nativeHandle, TTFrontierConnection connection);

        void configure(long nativeHandle, TTFrontierConnection connection, int priority, int type, int flags, long sessionId, String deviceId, long timestamp, String appKey, boolean enabled);

        long createNative(TTFrontierConnection connection, long nativeContext);

        void destroyNative(long nativeHandle, TTFrontierConnection connection);

        void sendMessage(long nativeHandle, TTFrontierConnection connection, int i, String[] metaInfo, ByteBuffer payload);

        void setEnabled(long nativeHandle, TTFrontierConnection connection, boolean enabled);
    }

    /**
     * Each method receives the connection first. Only onTrafficChanged2 has a default body, so a
     * subclass must implement the other five.
     */
    public static abstract class FrontierCallback {
        public void onTrafficChanged2(TTFrontierConnection connection, String url, long sent, long received, boolean isCancel){}

        public abstract void onConnectionError2(TTFrontierConnection connection, int errorCode, String url, String error);

        public abstract void onConnectionMode2(TTFrontierConnection connection, int mode);

        public abstract void onConnectionStateChanged2(TTFrontierConnection connection, int state, String url, String log);

        public abstract void onAllServiceReady2(TTFrontierConnection connection, boolean isPPDirect);

        public abstract void onReceivedMessage2(TTFrontierConnection connection, int i, ByteBuffer payload, Map<String, String> metaInfo, boolean isBinary);
    }

    /**
     * The constructor takes the required values and the setters return this for chaining, so
     * optional headers, params, ids, appKey, timestamp and enabled can be set before build. Values
     * are read once, when the connection is constructed.
     */
    public static final class ConnectionConfig {
        public List<String> urls;
        public int priority;
        public int type;
        public int flags;
        public long sessionId;
        public String deviceId;
        public long timestamp;
        public String appKey;
        public Map<String, String> headers;
        public Map<String, String> params;
        public List<Integer> ids;
        public boolean enabled;

        /**
         * Only urls is validated; deviceId and every optional field may stay null or zero.
         */
        public ConnectionConfig(List<String> urls, int priority, int type, int flags, long sessionId, String deviceId) {
            if (urls == null || urls.isEmpty()) {
                throw new IllegalArgumentException("urls must not be empty.");
            }
            this.urls = urls;
            this.priority = priority;
            this.type = type;
            this.flags = flags;
            this.sessionId = sessionId;
            this.deviceId = deviceId;
        }

        /**
         * These static getters return raw List and Map types, and the connection constructor
         * stores their results in its typed fields without a checked conversion.
         */
        public static List getUrls(ConnectionConfig connectionConfig) {
            return connectionConfig.urls;
        }

        public static int getPriority(ConnectionConfig connectionConfig) {
            return connectionConfig.priority;
        }

        public static List getIds(ConnectionConfig connectionConfig) {
            return connectionConfig.ids;
        }

        public static boolean isEnabled(ConnectionConfig connectionConfig) {
            return connectionConfig.enabled;
        }

        public static int getType(ConnectionConfig connectionConfig) {
            return connectionConfig.type;
        }

        public static int getFlags(ConnectionConfig connectionConfig) {
            return connectionConfig.flags;
        }

        public static long getSessionId(ConnectionConfig connectionConfig) {
            return connectionConfig.sessionId;
        }

        public static String getDeviceId(ConnectionConfig connectionConfig) {
            return connectionConfig.deviceId;
        }

        public static String getAppKey(ConnectionConfig connectionConfig) {
            return connectionConfig.appKey;
        }

        public static long getTimestamp(ConnectionConfig connectionConfig) {
            return connectionConfig.timestamp;
        }

        public static Map getHeaders(ConnectionConfig connectionConfig) {
            return connectionConfig.headers;
        }

        public static Map getParams(ConnectionConfig connectionConfig) {
            return connectionConfig.params;
        }

        /**
         * Passes this config to the connection constructor, which creates the native object
         * immediately; setter calls after build do not reach the connection.
         */
        public TTFrontierConnection build(CronetUrlRequestContext requestContext, FrontierCallback callback, Executor executor) {
            return new TTFrontierConnection(requestContext, callback, executor, this);
        }

        public ConnectionConfig setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ConnectionConfig setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ConnectionConfig setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public ConnectionConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ConnectionConfig setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ConnectionConfig setIds(List<Integer> ids) {
            this.ids = ids;
            return this;
        }
    }
}

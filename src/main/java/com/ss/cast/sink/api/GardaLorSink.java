/*
 * Gives the process one lazily created sink, whose constructor marks event tracking as sink-side
 * and builds a cast context named "sink_" plus a random UUID, which is shared with the
 * implementation. init, deInit, startServer and stopServer are queued on the GardaLor thread
 * through Dispatcher, while setters, getters, send and the reverse calls run at once on the
 * caller's thread. Three methods wrap the caller's listener before handing it down: init adds auth
 * analytics and a switch to the main thread, setServerListener tracks server errors, and the
 * ServiceInfo send adapts the error callback. Only deInit with a listener clears the singleton.
 */
package com.ss.cast.sink.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.TeaEventTrack;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.IMediaServiceListener;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleLoader;
import com.zaltatro.cast.common.api.pin.IPinListener;
import com.zaltatro.cast.common.api.pin.IQRListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.config.IDeinitListener;
import com.zaltatro.cast.common.config.IInitListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IMirrorListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.IServerListener;
import com.zaltatro.cast.common.sink.ISourceDeviceInfoListener;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.cast.sink.GardaLorSinkImpl;
import com.ss.cast.sink.Experiment;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide entry point for the sink side. Every call is forwarded to one GardaLorSinkImpl;
 * lifecycle calls are posted to the GardaLor thread and return before the work is done.
 */
public class GardaLorSink {
    /**
     * Volatile so that double-checked locking in getInstance never hands out a half-built
     * instance, and so that the null written by deInit(IDeinitListener) on the GardaLor thread is
     * seen by other threads.
     */
    private static volatile GardaLorSink sGardaLorSink;
    /**
     * Set once in the constructor and never reassigned here, so every call on this facade reaches
     * the same implementation until the singleton is cleared.
     */
    private GardaLorSinkImpl impl;
    private String mContextId;
    /**
     * The same context object is given to the implementation and, in init, attached to a non-null
     * Config, so both work under one context name.
     */
    private ContextManager.CastContext mCastContext;
    public static final int VIDEO = 0;
    public static final int AUDIO = 1;
    public static final int IMAGE = 2;
    public static final int ARTICLE = 3;
    public static final String BYTELINK = "ByteLink";
    public static final String BDLINK = "BDLink";
    public static final String LELINK = "LeLink";
    public static final String BDAIRPLAY = "BDAirPlay";
    public static final String BDDLNA = "BDDLNA";
    public static final int PREEMPT_LOCAL = 1;
    public static final int PREEMPT_CLOUD = 0;
    public static final int PREEMPT_MODE_FREE = 0;
    public static final int PREEMPT_MODE_AVOID_HARASS = 1;
    public static final int PREEMPT_MODE_RESTRICTED = 2;

    /**
     * Order matters here: the context has to exist before the implementation is built, because the
     * implementation takes it as its only argument. getInstance calls this only while holding the
     * class lock.
     */
    private GardaLorSink() {
        TeaEventTrack.getInstance().isSource = false;
        Dispatcher.enableCompatibleConfig("sink");
        mContextId = UUID.randomUUID().toString();
        // With a UUID string of 36 characters, the context name is "sink_" followed by those 36
        // characters, 41 characters in all, and a new one is made each time the singleton is
        // rebuilt.
        mCastContext = new ContextManager.CastContext("sink_" + mContextId);
        impl = new GardaLorSinkImpl(mCastContext);
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from building two sinks. After
     * deInit(IDeinitListener) clears the field, the next call builds a fresh sink.
     */
    public static GardaLorSink getInstance() {
        if (sGardaLorSink == null) {
            synchronized (GardaLorSink.class) {
                if (sGardaLorSink == null) {
                    sGardaLorSink = new GardaLorSink();
                }
            }
        }
        return sGardaLorSink;
    }

    /**
     * Unlike deInit(IDeinitListener), this leaves the singleton in place, so getInstance keeps
     * returning this torn-down instance.
     */
    public void deInit() {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.deInit();
        });
    }

    /**
     * Not queued on the GardaLor thread, so it is not ordered after an init or startServer still
     * waiting there.
     */
    public void deliverIntent(Intent intent) {
        impl.deliverIntent(intent);
    }

    public Experiment getExperiment() {
        return impl.getExperiment();
    }

    public IMultipleActiveControl getMultipleActiveControl() {
        return impl.getMultipleActiveControl();
    }

    public IMultipleLoader getMultipleLoader() {
        return impl.getMultipleLoader();
    }

    /**
     * The varargs reach impl as one array, so a call with no extra arguments passes a zero-length
     * array, not null.
     */
    public Object getOption(int key, Object... args) {
        return this.impl.getOption(key, args);
    }

    public IPreemptControl getPreemptControl() {
        return this.impl.getPreemptControl();
    }

    @Deprecated
    public List<ServiceInfo> getRegisterList() {
        return this.impl.getRegisterList();
    }

    @Deprecated
    public ServiceInfo getServiceInfo(String name) {
        return this.impl.getServiceInfo(name);
    }

    public String getVersion() {
        return this.impl.getVersion();
    }

    /**
     * Runs on the GardaLor thread and returns at once; the result is delivered to iInitListener on
     * the main thread.
     */
    public void init(Context context, Config config, IInitListener iInitListener) {
        Dispatcher.getInstance().runOnGardaLorThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // A null config is still passed to impl.init; only the context attachment is
                // skipped.
                Config config2 = config;
                if (config2 != null) {
                    config2.attachCastContext(mCastContext);
                }
                impl.init(context, config, new IInitListener() {
                    // Set when the wrapper is built on the GardaLor thread, just before impl.init,
                    // so the measured time covers only the implementation's init work.
                    Long startTime = Long.valueOf(System.currentTimeMillis());

                    @Override // com.zaltatro.cast.common.config.IInitListener
                    public void onError(int i, String str) {
                        ContextManager.getMonitor(null).sendGardaLorAuthEvent("fail", i);
                        ContextManager.getMonitor(null).sendSinkEvent("GardaLor_BindSdk_Result", "false");
                        TeaEventTrack.getInstance().trackSinkEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_AUTH, new HashMap<String, String>() {
                            {
                                put("state", "failure");
                                put("origin_from", "0");
                                put("err_code", i + "");
                                // A null str is stored as a null value, which HashMap accepts.
                                put("err_msg", str);
                            }
                        });
                        Dispatcher.getInstance().runOnMainThread(() -> {
                            if (iInitListener != null) {
                                iInitListener.onFail(i, str, null);
                                iInitListener.onError(i, str);
                            }
                        });
                    }

                    @Override
                    public void onFail(int i, String str, Exception e) {

                    }

                    @Override // com.zaltatro.cast.common.config.IInitListener
                    public void onSuccess() {
                        ContextManager.getMonitor(null).sendGardaLorAuthEvent("success", -1);
                        ContextManager.getMonitor(null).sendSinkEvent("GardaLor_BindSdk_Result", "true");
                        TeaEventTrack.getInstance().trackSinkEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_AUTH, new HashMap<String, String>() {
                            {
                                put("state", "success");
                                put("origin_from", "0");
                            }
                        });
                        // startTime is nulled after the first success, so if onSuccess fires again
                        // on this wrapper, the duration event is not sent twice.
                        if (startTime != null) {
                            TeaEventTrack.getInstance().trackSinkEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_AUTH_TIME, new HashMap<String, String>() {
                                {
                                    // Example: if the wrapper is built at 1000 ms and success
                                    // arrives at 1250 ms, cast_duration is "250".
                                    put("cast_duration", String.valueOf(System.currentTimeMillis() - startTime));
                                }
                            });
                            startTime = null;
                        }

                        // Tracking runs on the GardaLor thread, and only the caller's callback
                        // moves to the main thread.
                        Dispatcher.getInstance().runOnMainThread(() -> {
                            if (iInitListener != null) {
                                iInitListener.onSuccess();
                            }
                        });
                    }
                });
            }
        });
    }

    public void parseDialIntent(Bundle bundle) {
        this.impl.parseDialIntent(bundle);
    }

    public void refreshQRAndPinCode() {
        this.impl.refreshQRAndPinCode();
    }

    /**
     * A null castInfo returns without reaching impl, and nothing reports that it was dropped.
     */
    public void requestIdrFromSource(CastInfo castInfo) {
        if (castInfo == null) {
            return;
        }
        this.impl.requestIdrFromSource(castInfo);
    }

    public boolean reverseConnect(String ip, int port) {
        return this.impl.reverseConnect(ip, port);
    }

    public boolean reverseDisconnect() {
        return this.impl.reverseDisconnect();
    }

    public boolean reverseInvite(String ip, String name) {
        return this.impl.reverseInvite(ip, name);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so in either case the call returns early,
     * and iSendResultListener gets no callback.
     */
    public void send(CastInfo castInfo, String message, ISendResultListener iSendResultListener) {
        if (castInfo == null || TextUtils.isEmpty(message)) {
            return;
        }
        this.impl.send(castInfo, message, iSendResultListener);
    }

    @Deprecated
    public String sendSync(ServiceInfo serviceInfo, String data) {
        // Invalid input returns null without calling impl, so the caller cannot tell this case
        // from a null reply.
        if (serviceInfo == null || TextUtils.isEmpty(data)) {
            return null;
        }
        return this.impl.sendSync(serviceInfo, data);
    }

    @Deprecated
    public void setBrowseDataListener(IBrowseDataListener iBrowseDataListener) {
        this.impl.setBrowseDataListener(iBrowseDataListener);
    }

    public void setMediaServiceListener(IMediaServiceListener iMediaServiceListener) {
        this.impl.setMediaServiceListener(iMediaServiceListener);
    }

    public void setMessageListener(IMessageListener iMessageListener) {
        this.impl.setMessageListener(iMessageListener);
    }

    public void setMirrorListener(IMirrorListener iMirrorListener) {
        this.impl.setMirrorListener(iMirrorListener);
    }

    public Object setOption(int key, Object... args) {
        return this.impl.setOption(key, args);
    }

    public void setPinListener(IPinListener iPinListener) {
        this.impl.setPinListener(iPinListener);
    }

    public void setPreemptConfig(int type, int mode) {
        this.impl.setPreemptConfig(type, mode);
    }

    public void setPreemptListener(IPreemptListener iPreemptListener) {
        this.impl.setPreemptListener(iPreemptListener);
    }

    @Deprecated
    public void setPreemptMode(int type, int mode) {
        this.impl.setPreemptMode(type, mode);
    }

    public void setQRListener(IQRListener iQRListener) {
        this.impl.setQRListener(iQRListener);
    }

    /**
     * The wrapper is installed even when iServerListener is null, so server errors are still
     * tracked with no caller listener. Each call replaces the previous listener with a new
     * wrapper.
     */
    public void setServerListener(final IServerListener iServerListener) {
        IServerListener trackingListener = new IServerListener() {
            @Override
            public void onConnect(int serviceId, ClientInfo clientInfo) {
                if (iServerListener != null) {
                    iServerListener.onConnect(serviceId, clientInfo);
                }
            }

            @Override
            public void onDisconnect(int serviceId, ClientInfo clientInfo) {
                if (iServerListener != null) {
                    iServerListener.onDisconnect(serviceId, clientInfo);
                }
            }

            @Override
            public void onError(int serviceId, int code, final String msg) {
                // The caller's callback runs before tracking, so an exception thrown by the caller
                // skips the tracking event.
                if (iServerListener != null) {
                    iServerListener.onError(serviceId, code, msg);
                }

                // Tracked after the caller's callback, with the error code as err_code.
                TeaEventTrack.getInstance().trackSinkEvent(TeaEventTrack.BYTECASTSDK_INDICATOR_START_SERVER_ERROR, new HashMap<String, String>() {
                    {
                        put("state", "failure");
                        put("err_msg", msg);
                        put("err_code", String.valueOf(code));
                    }
                });
            }

            @Override
            public void onStart(int serviceId, ServerInfo serverInfo) {
                if (iServerListener != null) {
                    iServerListener.onStart(serviceId, serverInfo);
                }

            }

            @Override
            public void onStop(int serviceId) {
                if (iServerListener != null) {
                    iServerListener.onStop(serviceId);
                }
            }
        };
        this.impl.setServerListener(trackingListener);
    }

    public void setSourceDeviceInfoListener(ISourceDeviceInfoListener iSourceDeviceInfoListener) {
        this.impl.setSourceDeviceInfoListener(iSourceDeviceInfoListener);
    }

    /**
     * Posted to the GardaLor thread; the outcome comes only through the server listener.
     */
    public void startServer() {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.startServer();
        });
    }

    public boolean stopInvite(String ip, String name) {
        return this.impl.stopInvite(ip, name);
    }

    public void stopServer() {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.stopServer();
        });
    }

    /**
     * Clears the singleton after teardown, so the next getInstance builds a new sink with a new
     * cast context. Existing references keep the old, deinitialised instance. The listener is
     * called on the GardaLor thread.
     */
    public void deInit(IDeinitListener deinitListener) {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.deInit();
            // Written from the GardaLor thread; the volatile field makes the null visible to
            // getInstance elsewhere.
            GardaLorSink.sGardaLorSink = null;
            // A null listener is allowed, and teardown and the singleton reset still happen.
            if(deinitListener!=null){
                deinitListener.onSuccess();
            }
        });
    }

    /**
     * Same queuing as startServer(); only the chosen service id is passed on.
     */
    public void startServer(String serviceId) {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.startServer(serviceId);
        });
    }

    public void stopServer(List<String> serviceIdList) {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.stopServer(serviceIdList);
        });
    }

    /**
     * As with the CastInfo send, null serviceInfo or empty data returns with no callback.
     * Otherwise a wrapper is always passed, even when listener is null.
     */
    public void send(ServiceInfo serviceInfo, String data, final ISendResultListener listener) {
        if (serviceInfo == null || TextUtils.isEmpty(data)) {
            return;
        }
        this.impl.send(serviceInfo, data, new com.zaltatro.cast.common.sink.ISendResultListener() {
            @Override
            public void onError(String errorMsg, int errorCode, String errorMessage) {
                if (listener == null) {
                    return;
                }
                // A listener that also implements the sink ISendResultListener gets all three
                // error arguments. Any other listener gets onFailure(errorCode, errorMessage),
                // which drops errorMsg. Example: onError("a", 5, "b") reaches a plain listener as
                // onFailure(5, "b").
                if (listener instanceof com.zaltatro.cast.common.sink.ISendResultListener) {
                    ((com.zaltatro.cast.common.sink.ISendResultListener) listener).onError(errorMsg, errorCode, errorMessage);
                } else {
                    listener.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onReceive(String result) {
                if (listener != null) {
                    listener.onReceive(result);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * The list is passed to impl as it is, with no null or empty check here.
     */
    public void startServer(List<String> serviceIdList) {
        Dispatcher.getInstance().runOnGardaLorThread(() -> {
            impl.startServer(serviceIdList);
        });
    }
}

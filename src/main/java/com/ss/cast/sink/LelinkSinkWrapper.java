/*
 * Adapts a casting SDK's LelinkCast receiver to the common ICastSink interface. bindSdk creates
 * the SDK instance and registers an auth-code callback. setServerListener registers an adapter
 * that copies SDK server and cast data into the common types and forwards them to the caller's
 * listener. Every method that reaches the SDK first checks mLelinkCast and does nothing or returns
 * null before bindSdk or after destroy. One option key is handled locally to collect
 * IBindSdkInfoListener instances, and the auth callback notifies them on the main thread.
 */
package com.ss.cast.sink;

import android.content.Context;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.api.IBindSdkInfoListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must call bindSdk before the other ICastSink methods have any effect; setServerListener
 * and startServer also do nothing if called before it.
 */
public class LelinkSinkWrapper implements ICastSink {
    public static final String TAG = "LelinkSinkWrapper";
    /**
     * Null until bindSdk runs and again after destroy.
     */
    public LelinkCast mLelinkCast;
    /**
     * Filled only through setOption with key 10000. Nothing in this class removes entries, so the
     * same listener added twice is notified twice.
     */
    public List<IBindSdkInfoListener> mBindSdkInfoListenerList = new ArrayList<>();

    /**
     * Key under which setAuthListener hands the IAuthCodeCallback to the SDK.
     */
    public static final int LELINK_AUTH_CALLBACK_OPTION = 65586;


    @Override
    public void bindSdk(Context context, String serverPackageName, String appId, String pkgName, IBindSdkListener iBindSdkListener) {
        // Passing the application context keeps the SDK from holding a shorter-lived context.
        // setAuthListener has to run after this assignment because it returns early while
        // mLelinkCast is null.
        mLelinkCast = new LelinkCast(context.getApplicationContext(), appId, pkgName);
        setAuthListener();
    }

    /**
     * Returns a fresh non-null Object as a marker when it consumes the option, and null otherwise.
     * Example: setOption(10000, listener) adds the listener and returns the marker.
     * setOption(10000, "x") returns null here, so the call is forwarded to the SDK.
     */
    private Object cacheOption(int key, Object... args) {
        switch (key) {
            case 10000:
                if (args[0] instanceof IBindSdkInfoListener) {
                    mBindSdkInfoListenerList.add((IBindSdkInfoListener) args[0]);
                    return new Object();
                }
                break;
        }
        return null;
    }

    @Override
    public void destroy() {
        // The server is stopped before the reference is dropped, so later calls become no-ops
        // returning null. Registered info listeners are kept for the next bind.
        stopServer();
        mLelinkCast = null;
    }

    @Override
    public Object getOption(int key, Object... args) {
        // Before bindSdk or after destroy, every key returns null.
        return mLelinkCast != null ? mLelinkCast.getOption(key, args) : null;
    }

    @Override
    public Object setOption(int key, Object... value) {
        // This step never touches mLelinkCast, so info listeners can be registered before bindSdk
        // and are still there when the auth callback fires later.
        Object cacheOption = cacheOption(key, value);
        if (cacheOption != null) {
            return cacheOption;
        }
        return mLelinkCast != null ? mLelinkCast.setOption(key, value) : null;

    }

    @Override
    public void setServerListener(final IServerListener serverListener) {
        // A null listener is ignored. Without a bound SDK nothing is registered, and a later
        // bindSdk does not register it retroactively.
        if (serverListener == null)
            return;
        if (mLelinkCast != null)
            mLelinkCast.setOption(65555, new Object[]{new com.hpplay.sdk.sink.api.IServerListener() {
                @Override
                public void onStart(final int sessionId, final ServerInfo serverInfo) {
                    Logger.d(TAG, "server started, devicename:" + (serverInfo != null ? serverInfo.deviceName : null)
                            + ", port:" + (serverInfo != null ? String.valueOf(serverInfo.serverPort) : null));
                    // The null check, the copy and serverListener.onStart all run on the main
                    // thread, not on the SDK's callback thread.
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A null ServerInfo is reported through this adapter's own onError
                            // with type and code 0, so it is logged and forwarded like an SDK
                            // error.
                            if (serverInfo == null) {
                                onError(sessionId,0,0);
                            } else {
                                // Copied field by field into a new object, so a field added to the
                                // SDK type is not carried over unless it is copied here.
                                com.zaltatro.cast.common.sink.ServerInfo info = new com.zaltatro.cast.common.sink.ServerInfo();

                                info.surfaceType = serverInfo.surfaceType;
                                info.showFps = serverInfo.showFps;
                                info.serviceStatus = serverInfo.serviceStatus;
                                info.serverPort = serverInfo.serverPort;
                                info.resolution = serverInfo.resolution;
                                info.remotePort = serverInfo.remotePort;
                                info.playerType = serverInfo.playerType;
                                info.networkName = serverInfo.networkName;
                                info.netDelay = serverInfo.netDelay;
                                info.maxFps = serverInfo.maxFps;
                                info.localPreemptModel = serverInfo.localPreemptModel;
                                info.language = serverInfo.language;
                                info.forceResetMirrorPlayer = serverInfo.forceResetMirrorPlayer;
                                info.displayMode = serverInfo.displayMode;
                                info.deviceName = serverInfo.deviceName;
                                info.cloudPreemptModel = serverInfo.cloudPreemptModel;
                                // The alias is fixed and does not come from the SDK.
                                info.aliasName = "LeLink";
                                serverListener.onStart(sessionId, info);
                            }

                        }
                    });

                }

                @Override
                public void onStop(int sessionId) {
                    // Unlike onStart and onCast, onStop and onError forward to the caller directly
                    // on the SDK's calling thread.
                    Logger.d(TAG, "onStop, serviceId:" + sessionId);
                    serverListener.onStop(sessionId);
                }

                @Override
                public void onError(int sessionId, int errorType, int errorCode) {
                    Logger.d(TAG, "onError, serviceId:" + sessionId + ", what:" + errorType + ", extra:" + errorCode);
                    serverListener.onError(sessionId, errorType, errorCode);
                }

                @Override
                public void onConnect(int sessionId, ClientInfo clientInfo) {
                    // Connect and disconnect events are only logged and are not forwarded.
                    Logger.d(TAG, "onConnect, id:" + sessionId + "  " + clientInfo.toString());
                }

                @Override
                public void onDisconnect(int sessionId, ClientInfo clientInfo) {
                    Logger.d(TAG, "onDisconnect, id:" + sessionId + "  " + clientInfo.toString());
                }

                @Override
                public void onCast(final int sessionId, final com.hpplay.sdk.sink.api.CastInfo castInfo) {
                    Logger.d(TAG, "onCast, id:" + sessionId + ", castType:" + castInfo.castType + ", infoType:" + castInfo.infoType);
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK object is changed before conversion, so the converted
                            // CastInfo always carries protocol 4.
                            castInfo.protocol = 4;
                            serverListener.onCast(sessionId, conversionCastInfo(castInfo));
                        }
                    });


                }

                // Auth connect and SDK auth events are only logged.
                @Override
                public void onAuthConnect(int sessionId, String s, int i1) {
                    Logger.d(TAG, "onAuthConnect, id:" + sessionId + "  " + s);
                }

                @Override
                public void onAuthSDK(int i, int i1) {
                    Logger.d(TAG, "onAuthSDK, id:" + i + ", status:" + i1);
                }
            }});
    }

    /**
     * A null input gives a CastInfo with default fields. Nested start, stop and size info are
     * copied only when present and otherwise stay unset.
     */
    private CastInfo conversionCastInfo(com.hpplay.sdk.sink.api.CastInfo sinkCastInfo) {
        CastInfo castInfo = new CastInfo();
        if(sinkCastInfo != null) {
            castInfo.sourceDeviceType = sinkCastInfo.sourceDeviceType;
            castInfo.protocol = sinkCastInfo.protocol;
            castInfo.mediaArtist = sinkCastInfo.mediaArtist;
            castInfo.mediaAlbumUrl = sinkCastInfo.mediaAlbumUrl;
            castInfo.mediaAlbum = sinkCastInfo.mediaAlbum;
            castInfo.key = sinkCastInfo.key;
            castInfo.handleInside = sinkCastInfo.handleInside;
            castInfo.clientID = sinkCastInfo.clientID;
            castInfo.castType = sinkCastInfo.castType;
            // Example: clientID "abc" gives connectID "others_abc".
            castInfo.connectID = "others_" + sinkCastInfo.clientID;
            castInfo.infoType = sinkCastInfo.infoType;
            castInfo.url = sinkCastInfo.url;
            castInfo.mediaTitle = sinkCastInfo.mediaTitle;
            castInfo.mimeType = sinkCastInfo.mimeType;
            if(sinkCastInfo.startInfo != null) {
                CastInfo.StartInfo startInfo = new CastInfo.StartInfo();
                startInfo.width = sinkCastInfo.startInfo.width;
                startInfo.type = sinkCastInfo.startInfo.type;
                startInfo.height = sinkCastInfo.startInfo.height;
                startInfo.frameRate = sinkCastInfo.startInfo.frameRate;
                startInfo.bitRate = sinkCastInfo.startInfo.bitRate;
                castInfo.startInfo = startInfo;
            }

            if(sinkCastInfo.stopInfo != null) {
                CastInfo.StopInfo stopInfo = new CastInfo.StopInfo();
                stopInfo.stopReason = sinkCastInfo.stopInfo.stopReason;
                stopInfo.stopDetail = sinkCastInfo.stopInfo.stopDetail;
                castInfo.stopInfo = stopInfo;
            }

            if(sinkCastInfo.sizeInfo != null) {
                CastInfo.SizeInfo sizeInfo = new CastInfo.SizeInfo();
                sizeInfo.width = sinkCastInfo.sizeInfo.width;
                sizeInfo.height = sinkCastInfo.sizeInfo.height;
                castInfo.sizeInfo = sizeInfo;

            }

        }

        return castInfo;
    }

    @Override
    public void startServer(String serviceName) {
        if (mLelinkCast != null) {
            // The service name option is set before the action is performed. When the SDK is
            // unbound, both steps are skipped.
            mLelinkCast.setOption(65536, new Object[]{serviceName});
            mLelinkCast.performAction(4098, new Object[]{});
        }
    }

    @Override
    public void stopServer() {
        // Safe to call while unbound, which destroy relies on after an earlier destroy.
        if (mLelinkCast != null)
            mLelinkCast.performAction(4099, new Object[]{});
    }

    @Override
    public String getVersion() {
        // A constant string, not read from the SDK.
        return "6.0.28";
    }

    @Override
    public void send(CastInfo info, String cmd, ISendResultListener sendCmdListener) {

    }

    /**
     * Initialized when the object is constructed, so it already exists when bindSdk registers
     * callbacks that post to it.
     */
    public MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    /**
     * Registers the SDK auth-code callback. When the SDK shows an auth code, every registered info
     * listener gets onLelinkFail with that code and message.
     */
    private void setAuthListener() {
        if (mLelinkCast == null)
            return;
        mLelinkCast.setOption(
                LELINK_AUTH_CALLBACK_OPTION,
                new Object[]{new IAuthCodeCallback() {
                    @Override
                    public void onShowAuthCode(final String msg, final int code) {
                        Logger.d(TAG, "onShowAuthCode code:" + code + ", message:" + msg);
                        // The log and the monitor event are sent on every auth code, even when no
                        // listener is registered.
                        Monitor.sendSinkEvent("LeLink_Auth_Info", "onShowAuthCode code:" + code + ", message:" + msg);
                        // With no listeners, nothing is posted to the main thread.
                        if(mBindSdkInfoListenerList.isEmpty()) {
                            return;
                        }
                        mainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "init lelink fail " + code + " for " + msg);
                                Logger.d(TAG, "bind sdk info listener fail ERROR_AUTH_FAILURE list:" + mBindSdkInfoListenerList.size());
                                // The list is read on the main thread at the time the runnable
                                // runs, so listeners added after the post are also notified.
                                // Notification follows registration order, with null as the third
                                // argument.
                                for (IBindSdkInfoListener listener : mBindSdkInfoListenerList) {
                                    listener.onLelinkFail(code, msg, null);
                                }
                            }
                        });

                    }

                    @Override
                    public void onDismissAuthCode() {
                        // Dismissal is only logged and reported to Monitor and is not forwarded to
                        // the info listeners.
                        Monitor.sendSinkEvent("LeLink_Auth_Info", "onDismissAuthCode");
                        Logger.d(TAG, "onDismissAuthCode ");
                    }
                }});
    }

}

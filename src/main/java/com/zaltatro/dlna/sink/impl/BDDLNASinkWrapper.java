/*
 * Adapts the DLNASink engine to the shared ICastSink interface. Lifecycle calls (bindSdk,
 * startServer, stopServer, setOption, setMultipleCast) go straight to the owned dlnaSink. Each
 * listener or control the caller registers is first wrapped in an adapter, and only that adapter
 * is handed down to the engine. Most adapters drop calls whose client id is empty, convert
 * CastInfo through Utils.conversionCastInfo and set its protocol to 1, then post the caller's
 * callback through mainThreadExecutor instead of running it on the engine's calling thread.
 * Queries such as duration, state, position and volume are answered at once on the calling thread.
 * Methods with no DLNA counterpart fall back to the ICastSink default methods.
 */
package com.zaltatro.dlna.sink.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Utils;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleLoader;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.zaltatro.cast.common.sink.Statistics;
import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;
import com.zaltatro.dlna.sink.api.DLNASink;

import java.util.List;

public class BDDLNASinkWrapper implements ICastSink {
    public static final String TAG = "BDDLNASinkWrapper";
    /**
     * Media type codes that onSetUrlSuccess writes into CastInfo.mimeType in place of the engine's
     * codes 101 to 104. An engine code outside that range keeps whatever conversionCastInfo
     * produced.
     */
    public static final int VIDEO = 0;
    public static final int AUDIO = 1;
    public static final int IMAGE = 2;
    public static final int ARTICLE = 3;

    /**
     * Owned engine instance; every DLNA operation in this class goes through it, and each adapter
     * below is installed into it.
     */
    public DLNASink dlnaSink = new DLNASink();
    /**
     * Shared by every adapter, so all forwarded callbacks are posted through this one executor and
     * not run on the engine's calling thread.
     */
    public MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    @Override
    public void bindSdk(Context context, String password, String multiLivePassword, String multiLiveRedirectUrl, IBindSdkListener bindSdkListener) {
        // Only context and password are passed on. The multi-live password, the redirect URL and
        // bindSdkListener are not used, so bindSdkListener gets no callback from this call.
        dlnaSink.bindSdk(context, password);
    }

    @Override
    public String getVersion() {
        // The same literal that DLNASinkImpl passes to setDLNAVersion on each device it starts, so
        // the reported and the advertised version match.
        return "2.1.7.256";
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        // Falls back to the interface default; nothing reaches dlnaSink. The other methods below
        // that call ICastSink.super behave the same way.
        ICastSink.super.setPrivateChannel(privateChannel);
    }

    @Override
    public void send(CastInfo castInfo, String message, ISendResultListener sendResultListener) {
    }

    @Override
    public String sendSync(ServiceInfo serviceInfo, String message) {
        return ICastSink.super.sendSync(serviceInfo, message);
    }

    @Override
    public void send(ServiceInfo serviceInfo, String data, ISendResultListener sendResultListener) {
        ICastSink.super.send(serviceInfo, data, sendResultListener);
    }

    @Override
    public void setMessageListener(IMessageListener messageListener) {
        ICastSink.super.setMessageListener(messageListener);
    }

    @Override
    public List<ServiceInfo> getRegisterList() {
        return ICastSink.super.getRegisterList();
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Logger follows the flag both ways. Debug is only switched off: passing true calls
        // nothing on Debug.
        Logger.setEnable(debug);
        if (!debug) {
            Debug.off();
        }
    }

    @Override
    public void startServer(String deviceName) {
        // The name is handed to the engine before the start call, so the engine already has it
        // when the start runs.
        dlnaSink.setDeviceName(deviceName);
        dlnaSink.startServer();
    }

    @Override
    public void stopServer() {
        dlnaSink.stopServer();
    }

    @Override
    public Statistics getStatistics() {
        return ICastSink.super.getStatistics();
    }

    @Override
    public ServiceInfo getServiceInfo() {
        return ICastSink.super.getServiceInfo();
    }

    @Override
    public Object getOption(int option, Object... values) {
        return ICastSink.super.getOption(option, values);
    }

    @Override
    public Object setOption(int option, Object... values) {
        // 10040: set the manufacturer advertised by the device
        if (option == 10040) {
            if (values[0] instanceof String) {
                dlnaSink.setManufacturer((String) values[0]);
            }
        }
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setReverseControl(final IReverseControl reverseControl) {
        // The adapter forwards each query directly on the engine's calling thread, with no
        // executor hop and no null check. If reverseControl is null, the adapter is still
        // installed and each query then throws NullPointerException.
        dlnaSink.setReverseControl(new IReverseControl() {
            @Override
            public long getDuration() {
                return reverseControl.getDuration();
            }

            @Override
            public String getPlayState() {
                return reverseControl.getPlayState();
            }

            @Override
            public long getCurrentPosition() {
                return reverseControl.getCurrentPosition();
            }
        });
    }

    @Override
    public void setMultipleReverseControl(final IMultipleReverseControl multipleReverseControl) {
        // A null control makes the call a no-op, so any adapter installed earlier stays in
        // dlnaSink.
        if (multipleReverseControl == null) return;
        dlnaSink.setMultipleReverseControl(new IMultipleReverseControl() {
            @Override
            public int getDuration(final String clientID) {
                // Queries with a null or empty client id are answered with a fixed value and never
                // reach the caller: -1 for the numeric getters and "" for getPlayState. For
                // example, getDuration(null) returns -1. Other ids are passed through
                // synchronously.
                if (TextUtils.isEmpty(clientID)) {
                    return -1;
                }
                return multipleReverseControl.getDuration(clientID);
            }

            @Override
            public String getPlayState(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return "";
                }
                return multipleReverseControl.getPlayState(clientID);
            }

            @Override
            public int getVolume(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return -1;
                }
                return multipleReverseControl.getVolume(clientID);
            }

            @Override
            public int getCurrentPosition(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return -1;
                }
                return multipleReverseControl.getCurrentPosition(clientID);
            }

            @Override
            public void onPlay(final String clientID, final float speed) {
                // Commands with an empty client id are dropped. Otherwise the callback is posted,
                // so this method returns to the engine before the caller's onPlay runs. The speed
                // is captured unchanged.
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onPlay(clientID, speed);
                        }
                    });
                }
            }

            @Override
            public void onPause(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onPause(clientID);
                        }
                    });
                }
            }

            @Override
            public void onStop(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onStop(clientID);
                        }
                    });
                }
            }

            @Override
            public void onAddVolume(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Logged inside the runnable, so the log line appears when the
                            // callback is dispatched, not when the engine calls in.
                            Logger.d(TAG, "Multiple onAddVolume clientId:" + clientID);
                            multipleReverseControl.onAddVolume(clientID);
                        }
                    });
                }
            }

            @Override
            public void onSubVolume(final String clientID) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onSubVolume clientId:" + clientID);
                            multipleReverseControl.onSubVolume(clientID);
                        }
                    });
                }
            }

            @Override
            public void onVolume(final String clientID, final int volume) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onVolume(clientID, volume);
                        }
                    });
                }
            }

            @Override
            public void onSeek(final String clientID, final long position, final int tag) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onSeek(clientID, position, tag);
                        }
                    });
                }
            }

            @Override
            public void onSpeed(final String clientID, final float speed) {
                if (TextUtils.isEmpty(clientID)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onSpeed(clientID, speed);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setServerListener(final IServerListener serverListener) {
        // The adapter is installed even when serverListener is null. In that case each forwarded
        // event is only logged and then dropped.
        dlnaSink.setServerListener(new IServerListener() {
            @Override
            public void onStart(final int serviceId) {
                Logger.d(TAG, "onStart id:" + serviceId);
                if (serverListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The engine's one-argument onStart is turned into the two-argument
                            // form, with a new ServerInfo built for each start.
                            serverListener.onStart(serviceId, new ServerInfo("BDDLNA", "BDDLNA", -1));
                        }
                    });
                }
            }

            @Override
            public void onStart(int id, ServerInfo info) {
                // A two-argument onStart from the engine goes to the interface default and is not
                // passed to serverListener. The same applies below to connect, disconnect,
                // statistics, stuck and latency stats, mirror authorization, recorder and
                // audio-frame events.
                IServerListener.super.onStart(id, info);
            }

            @Override
            public void onStop(final int serviceId) {
                Logger.d(TAG, "onStop serviceId:" + serviceId);
                if (serverListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            serverListener.onStop(serviceId);
                        }
                    });
                }
            }

            @Override
            public void onConnect(int serviceId, ClientInfo info) {
                IServerListener.super.onConnect(serviceId, info);
            }

            @Override
            public void onDisconnect(int serviceId, ClientInfo info) {
                IServerListener.super.onDisconnect(serviceId, info);
            }

            @Override
            public void onCast(final int serviceId, final CastInfo castInfo) {
                Logger.d(TAG, "onCast id:" + serviceId + ",castInfo:" + castInfo);
                if (serverListener != null) {
                    // Conversion runs on the engine's thread before posting, so the posted
                    // runnable holds a converted copy. Its protocol is set to 1 on every forwarded
                    // cast.
                    com.zaltatro.cast.common.sink.CastInfo bddlnaCastInfo = Utils.conversionCastInfo(castInfo);
                    bddlnaCastInfo.protocol = 1;
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            serverListener.onCast(serviceId, bddlnaCastInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final int serviceId, final int what, final int extra) {
                Logger.d(TAG, "onError id:" + serviceId + ", what:" + what + ", extra:" + extra);
                if (serverListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            serverListener.onError(serviceId, what, extra);
                        }
                    });
                }
            }

            @Override
            public void onStatistics(Statistics statistics) {
                IServerListener.super.onStatistics(statistics);
            }

            @Override
            public void onSinkStuckStat(int serviceId, String errorCode, String msg) {
                IServerListener.super.onSinkStuckStat(serviceId, errorCode, msg);
            }

            @Override
            public void onSinkLatencyStat(int serviceId, String errorCode, String msg) {
                IServerListener.super.onSinkLatencyStat(serviceId, errorCode, msg);
            }

            @Override
            public void onAuthSDK(int serviceId, int code) {
            }

            @Override
            public boolean onStartMirrorAuthorization() {
                return IServerListener.super.onStartMirrorAuthorization();
            }

            @Override
            public void onStartRecorder(int serviceId) {
                IServerListener.super.onStartRecorder(serviceId);
            }

            @Override
            public void onStopRecorder(int serviceId) {
                IServerListener.super.onStopRecorder(serviceId);
            }

            @Override
            public void onAudioFrame(byte[] data, int pts, int dts, int isEos, int pktPos, long duration) {
                IServerListener.super.onAudioFrame(data, pts, dts, isEos, pktPos, duration);
            }
        });
    }

    @Override
    public void setActionListener(IActionListener listener) {
        // As with the server adapter, the adapter is installed even for a null listener, and its
        // events are then silently dropped.
        dlnaSink.setActionListener(new IActionListener() {
            @Override
            public void onPlay(final float speed) {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPlay(speed);
                        }
                    });
                }
            }

            @Override
            public void onPause() {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPause();
                        }
                    });
                }
            }

            @Override
            public void onSeek(final long position, final int tag) {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSeek(position, tag);
                        }
                    });
                }
            }

            @Override
            public void onVolume(final int volume) {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVolume(volume);
                        }
                    });
                }
            }

            @Override
            public void onStop() {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStop();
                        }
                    });
                }
            }

            @Override
            public void onSetUrlSuccess(final CastInfo castInfo) {
                if (listener != null) {
                    // The copy is made and its protocol set before posting. The mimeType remap
                    // inside the runnable then reads the engine's original castInfo, not the copy,
                    // so it always maps from the engine's codes.
                    final com.zaltatro.cast.common.sink.CastInfo bddlnaCastInfo = Utils.conversionCastInfo(castInfo);
                    bddlnaCastInfo.protocol = 1;
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Map DLNA mime types to the wrapper's media types
                            switch (castInfo.mimeType) {
                                // For example, engine code 102 becomes VIDEO (0) and 101 becomes
                                // AUDIO (1). An unmatched code has no default branch, so the
                                // converted value is delivered as is.
                                case 101:
                                    bddlnaCastInfo.mimeType = BDDLNASinkWrapper.AUDIO;
                                    break;
                                case 102:
                                    bddlnaCastInfo.mimeType = BDDLNASinkWrapper.VIDEO;
                                    break;
                                case 103:
                                    bddlnaCastInfo.mimeType = BDDLNASinkWrapper.IMAGE;
                                    break;
                                case 104:
                                    bddlnaCastInfo.mimeType = BDDLNASinkWrapper.ARTICLE;
                                    break;
                            }

                            listener.onSetUrlSuccess(bddlnaCastInfo);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setMultipleCast(boolean multipleCast) {
        dlnaSink.setMultipleCast(multipleCast);
    }

    @Override
    public IMultipleLoader getMultipleLoader() {
        return ICastSink.super.getMultipleLoader();
    }

    @Override
    public void setBrowseDataListener(IBrowseDataListener listener) {
        ICastSink.super.setBrowseDataListener(listener);
    }

    @Override
    public void setPreemptListener(final IPreemptListener preemptListener) {
        // Unlike the other adapters, the preempt callback runs on the engine's thread, with no
        // executor hop. Only the six fields below are copied into a new ClientInfo, and the source
        // is always reported as "BDDLNA".
        dlnaSink.setPreemptListener(new IPreemptListener() {
            @Override
            public void onPreempt(ClientInfo clientInfo) {
                if (preemptListener != null) {
                    ClientInfo info = new ClientInfo();
                    info.clientID = clientInfo.clientID;
                    info.icon = clientInfo.icon;
                    info.mirrorSourceType = clientInfo.mirrorSourceType;
                    info.name = clientInfo.name;
                    info.sourceType = clientInfo.sourceType;
                    info.ip = clientInfo.ip;
                    preemptListener.onPreempt("BDDLNA", info);
                }
            }
        });
    }

    @Override
    public IMultipleActiveControl getMultipleActiveControl() {
        // The cast requires the engine's action control to be an ActionControl or null. A null
        // control makes this method return null, at the end.
        final ActionControl actionControl = (ActionControl) dlnaSink.getActionControl();
        if (actionControl != null) {
            // A new adapter is built on every call. Each one closes over the action control read
            // at that moment.
            return new IMultipleActiveControl() {
                // The client id is ignored for seekStart, seekComplete and start, but passed on to
                // stop and pause. The notifySource flag of stop is not used.
                @Override
                public void seekStart(String clientId, int duration) {
                    actionControl.seekStart(duration);
                }

                @Override
                public void seekComplete(String clientId, int duration) {
                    actionControl.seekComplete(duration);
                }

                @Override
                public void updateVolume(String clientId) {
                }

                // Volume is not served by this adapter: updateVolume and setPlayerVolume do
                // nothing, and getPlayerVolume always reports 0.
                @Override
                public float getPlayerVolume(String clientId) {
                    return 0;
                }

                @Override
                public void setPlayerVolume(String clientId, float volume) {
                }

                @Override
                public void stop(String clientId, boolean notifySource) {
                    actionControl.stop(clientId);
                }

                @Override
                public void start(String clientId) {
                    actionControl.start();
                }

                @Override
                public void pause(String clientId) {
                    actionControl.pause(clientId);
                }
            };
        }
        return null;
    }

    @Override
    public void notifyPreempt(boolean userID, ClientInfo authorizationInfo) {
        // The six fields are copied into a new ClientInfo, so the engine receives a separate
        // object from the caller's. userID is passed unchanged, and a null authorizationInfo
        // throws NullPointerException here.
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.clientID = authorizationInfo.clientID;
        clientInfo.name = authorizationInfo.name;
        clientInfo.icon = authorizationInfo.icon;
        clientInfo.sourceType = authorizationInfo.sourceType;
        clientInfo.mirrorSourceType = authorizationInfo.mirrorSourceType;
        clientInfo.ip = authorizationInfo.ip;
        dlnaSink.notifyPreempt(userID, clientInfo);
    }
}

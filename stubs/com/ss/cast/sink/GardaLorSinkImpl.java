// Stand-in for the cast sink SDK's implementation behind GardaLorSink (com.ss.cast.sink.GardaLorSinkImpl).
// It keeps the listeners handed to it and delivers its callbacks on the main thread. Its init
// refuses: it has no way to verify the licence file the Config names (gardalor/auth.license), so
// it reports a licence error and the server never starts.
package com.ss.cast.sink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ss.cast.sink.api.IPreemptControl;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.IMediaServiceListener;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleLoader;
import com.zaltatro.cast.common.api.pin.IPinListener;
import com.zaltatro.cast.common.api.pin.IQRListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.config.IInitListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IMirrorListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.IServerListener;
import com.zaltatro.cast.common.sink.ISourceDeviceInfoListener;
import com.zaltatro.cast.common.sink.ServiceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GardaLorSinkImpl {
    private static final String TAG = "GardaLorSinkImpl";
    public static final int ERROR_LICENSE = 40001;
    public static final int ERROR_NOT_INITIALIZED = 40002;
    public static final int ERROR_NOT_CONNECTED = 40003;

    private final ContextManager.CastContext castContext;
    private final Experiment experiment = new Experiment();
    private final Map<Integer, Object> options = new HashMap<>();
    private final Map<String, Float> playerVolumes = new HashMap<>();
    private final Map<String, FrameLayout> mirrorContainers = new HashMap<>();

    private volatile IServerListener serverListener;
    private volatile IMirrorListener mirrorListener;
    private volatile IMediaServiceListener mediaServiceListener;
    private volatile IMessageListener messageListener;
    private volatile IBrowseDataListener browseDataListener;
    private volatile IPinListener pinListener;
    private volatile IQRListener qrListener;
    private volatile IPreemptListener preemptListener;
    private volatile ISourceDeviceInfoListener sourceDeviceInfoListener;
    private final int[] preemptConfig = new int[2];
    private volatile Config config;

    private final IMultipleLoader multipleLoader = (clientId, context, container) -> {
        // Puts the client's display surface into the container; frames arrive once it casts.
        SurfaceView surface = new SurfaceView(context);
        surface.setTag(clientId);
        container.removeAllViews();
        container.addView(surface, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        synchronized (this) {
            mirrorContainers.put(clientId, container);
        }
    };

    private final IMultipleActiveControl multipleActiveControl = new IMultipleActiveControl() {
        @Override
        public void stop(String clientId, boolean notifySource) {
            FrameLayout container;
            synchronized (GardaLorSinkImpl.this) {
                container = mirrorContainers.remove(clientId);
                playerVolumes.remove(clientId);
            }
            if (container != null) {
                Dispatcher.getInstance().runOnMainThread(container::removeAllViews);
            }
            Log.i(TAG, "stop client " + clientId + ", notifySource=" + notifySource);
        }

        @Override
        public void setPlayerVolume(String clientId, float volume) {
            synchronized (GardaLorSinkImpl.this) {
                playerVolumes.put(clientId, volume);
            }
        }
    };

    private final IPreemptControl preemptControl = (type, message, current, incoming) ->
            Log.i(TAG, "preempt " + type + " " + message + ": " + current + " -> " + incoming);

    public GardaLorSinkImpl(ContextManager.CastContext castContext) {
        this.castContext = castContext;
    }

    public void init(Context context, Config config, IInitListener listener) {
        this.config = config;
        String path = config == null ? null : config.licensePath;
        String reason;
        if (path == null || path.isEmpty()) {
            reason = "no licence path";
        } else {
            try (InputStream in = context.getAssets().open(path)) {
                reason = "licence " + path + " cannot be verified";
            } catch (IOException e) {
                reason = "licence " + path + " not found";
            }
        }
        ContextManager.getMonitor(castContext).sendSinkEvent("auth", reason);
        listener.onError(ERROR_LICENSE, reason);
    }

    public synchronized void deInit() {
        mirrorContainers.clear();
        playerVolumes.clear();
    }

    public void deliverIntent(Intent intent) {
        Log.i(TAG, "deliverIntent " + intent);
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public IMultipleActiveControl getMultipleActiveControl() {
        return multipleActiveControl;
    }

    public IMultipleLoader getMultipleLoader() {
        return multipleLoader;
    }

    /** The volume last set for the client through the active control, or null. */
    public synchronized Float getPlayerVolume(String clientId) {
        return playerVolumes.get(clientId);
    }

    public synchronized Object getOption(int key, Object... args) {
        return options.get(key);
    }

    public synchronized Object setOption(int key, Object... args) {
        return options.put(key, args.length == 1 ? args[0] : args);
    }

    public IPreemptControl getPreemptControl() {
        return preemptControl;
    }

    /** No server runs in the stand-in, so no service is registered. */
    public List<ServiceInfo> getRegisterList() {
        return new ArrayList<>();
    }

    public ServiceInfo getServiceInfo(String name) {
        return null;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void parseDialIntent(Bundle bundle) {
        Log.i(TAG, "parseDialIntent " + bundle);
    }

    public void refreshQRAndPinCode() {
        Log.i(TAG, "refreshQRAndPinCode: no server running");
    }

    public void requestIdrFromSource(CastInfo castInfo) {
        Log.i(TAG, "requestIdrFromSource " + castInfo);
    }

    /** No reverse casting in the stand-in. */
    public boolean reverseConnect(String ip, int port) {
        return false;
    }

    public boolean reverseDisconnect() {
        return false;
    }

    public boolean reverseInvite(String ip, String name) {
        return false;
    }

    public boolean stopInvite(String ip, String name) {
        return false;
    }

    /** No sender is ever connected (the server never starts), so every send fails. */
    public void send(CastInfo castInfo, String message, ISendResultListener listener) {
        String client = castInfo.clientID;
        Dispatcher.getInstance().runOnMainThread(() -> {
            if (listener != null) {
                listener.onFailure(ERROR_NOT_CONNECTED, "client " + client + " not connected");
            }
        });
    }

    public void send(ServiceInfo serviceInfo, String data,
                     com.zaltatro.cast.common.sink.ISendResultListener listener) {
        Dispatcher.getInstance().runOnMainThread(() ->
                listener.onError(data, ERROR_NOT_CONNECTED, "service " + serviceInfo + " not connected"));
    }

    public String sendSync(ServiceInfo serviceInfo, String data) {
        return null;
    }

    public void setBrowseDataListener(IBrowseDataListener listener) {
        browseDataListener = listener;
    }

    public void setMediaServiceListener(IMediaServiceListener listener) {
        mediaServiceListener = listener;
    }

    public void setMessageListener(IMessageListener listener) {
        messageListener = listener;
    }

    public void setMirrorListener(IMirrorListener listener) {
        mirrorListener = listener;
    }

    public void setServerListener(IServerListener listener) {
        serverListener = listener;
    }

    public void setPinListener(IPinListener listener) {
        pinListener = listener;
    }

    public void setQRListener(IQRListener listener) {
        qrListener = listener;
    }

    public void setPreemptListener(IPreemptListener listener) {
        preemptListener = listener;
    }

    public void setSourceDeviceInfoListener(ISourceDeviceInfoListener listener) {
        sourceDeviceInfoListener = listener;
    }

    public synchronized void setPreemptConfig(int type, int mode) {
        preemptConfig[0] = type;
        preemptConfig[1] = mode;
    }

    public void setPreemptMode(int type, int mode) {
        setPreemptConfig(type, mode);
    }

    /** The Config of the last init. */
    public Config getConfig() {
        return config;
    }

    public IServerListener getServerListener() {
        return serverListener;
    }

    public IMirrorListener getMirrorListener() {
        return mirrorListener;
    }

    public IMediaServiceListener getMediaServiceListener() {
        return mediaServiceListener;
    }

    public IMessageListener getMessageListener() {
        return messageListener;
    }

    public void startServer() {
        startServer("GardaLor");
    }

    public void startServer(List<String> names) {
        for (String name : names) {
            startServer(name);
        }
    }

    /** Init never succeeds here, so every start is refused through the server listener. */
    public void startServer(String name) {
        IServerListener listener = serverListener;
        Dispatcher.getInstance().runOnMainThread(() -> {
            if (listener != null) {
                listener.onError(0, ERROR_NOT_INITIALIZED, "start " + name + ": sdk not initialized");
            }
        });
    }

    /** No server is ever running, so there is nothing to stop. */
    public void stopServer() {
        Log.i(TAG, "stopServer: no server running");
    }

    public void stopServer(List<String> names) {
        Log.i(TAG, "stopServer " + names + ": no server running");
    }
}

/*
 * Advertises this device as a cast receiver through DNS service discovery. init reads the debug
 * flag, private channel and identity map from the config, and setOption can set the invite port
 * and the library loader before a start. startServer and stopServer post their work to one handler
 * on the dispatcher's looper, so registration, unregistration and the field writes they make run
 * in posting order on that thread. On start, buildAttrs merges the two sinks' service info into an
 * attribute map, and a helper from NsdFactory registers mServiceName under mServiceType. The
 * shared listener reports errors to the server listener and, when the registration comes back
 * under a longer name, adopts that name.
 */
package com.ss.cast.discovery.nsd;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.StringUtil;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.sink.IServer;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.cast.discovery.mdns.INsdHelper;
import com.ss.cast.discovery.mdns.NsdFactory;
import com.ss.cast.discovery.mdns.NsdListener;
import com.ss.cast.discovery.mdns.NsdService;
import com.ss.cast.discovery.mdns.NsdUtils;
import com.ss.cast.sink.api.IAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsdServer implements IServer {

    private static final String TAG = "NsdServer";

    private Context mContext;
    private INsdHelper mNsdHelper;
    private ILibraryLoader mLibraryLoader;
    private IServerListener mServerListener;
    /**
     * Replaced only by a non-empty channel in setPrivateChannel.
     */
    private String privateChannel = "";
    private String mServiceName;
    /**
     * Registration type; setPrivateChannel rewrites it, e.g. channel "abc" gives "_abc._tcp.".
     */
    private String mServiceType = "_BDLink._tcp.";
    /**
     * Id returned by registerService and needed by stopServer to unregister; it is not cleared on
     * stop, only overwritten by the next successful registration.
     */
    private String mRegisterId;
    private boolean mDebug = false;
    /**
     * Decides which sink feeds buildAttrs; the names checked are "BDLink" and "ByteLink".
     */
    private List<String> protocols = new ArrayList<>();
    /**
     * Published as the portInvite attribute; setOption key 10093 replaces it when given an
     * Integer.
     */
    private int portInvite = 3230;
    /**
     * Comma-joined identity pairs built in init; added to the attributes only when non-empty.
     */
    String mCustomInfo;
    ICastSink bdlinkSink;
    ICastSink bytelinkSink;

    Handler mHandler;
    public NsdServer(ICastSink bdlinkSink, ICastSink bytelinkSink) {
        this.bdlinkSink = bdlinkSink;
        this.bytelinkSink = bytelinkSink;
        mHandler = new Handler(Dispatcher.getInstance().getGardaLorThreadLooper());
    }

    /**
     * Fills one ServiceInfo from both sinks. Address, port, data and BDLink version come from
     * bdlinkSink when "BDLink" is listed. Name, mirror port, size, fps, features, device id and
     * ByteLink version come from bytelinkSink when "ByteLink" is listed. Fields no sink supplies
     * keep the values of a new ServiceInfo, and the int ones are still written as attributes.
     */
    private Map<String, String> buildAttrs() {
        Map<String, String> data = new HashMap<>();

        ServiceInfo bdlinkServiceInfo = bdlinkSink != null ? bdlinkSink.getServiceInfo() : null;

        ServiceInfo bytelinkServiceInfo = new ServiceInfo();
        if (bdlinkServiceInfo != null && protocols.contains("BDLink")) {
            bytelinkServiceInfo.ip = bdlinkServiceInfo.ip;
            bytelinkServiceInfo.port = bdlinkServiceInfo.port;
            bytelinkServiceInfo.data = bdlinkServiceInfo.data;
            bytelinkServiceInfo.bdlinkVersion = bdlinkServiceInfo.bdlinkVersion;
            bytelinkServiceInfo.ipv6 = bdlinkServiceInfo.ipv6;
        }
        if (bytelinkSink != null && protocols.contains("ByteLink")) {
            ServiceInfo serviceInfo = bytelinkSink.getServiceInfo();
            // Falls back to the name given to startServer when the sink reports none.
            bytelinkServiceInfo.name = serviceInfo.name != null ? serviceInfo.name : mServiceName;
            bytelinkServiceInfo.portMirror = serviceInfo.portMirror;
            bytelinkServiceInfo.width = serviceInfo.width;
            bytelinkServiceInfo.height = serviceInfo.height;
            bytelinkServiceInfo.fps = serviceInfo.fps;
            bytelinkServiceInfo.features = serviceInfo.features;
            bytelinkServiceInfo.deviceID = serviceInfo.deviceID;
            bytelinkServiceInfo.bytelinkVersion = serviceInfo.bytelinkVersion;
            Logger.i(TAG, "startServer, bytelinkServiceInfo:" + serviceInfo + ", combinedServiceInfo:" + bytelinkServiceInfo);
        } else {
            // Without ByteLink the advertised name is the one passed to startServer.
            bytelinkServiceInfo.name = mServiceName;
        }
        Logger.i(TAG, "startServer, bdlinkServiceInfo:" + bdlinkServiceInfo + ", combinedServiceInfo:" + bytelinkServiceInfo + ", mCustomInfo:" + mCustomInfo);
        data.put("ip", bytelinkServiceInfo.ip);
        // A null or empty IPv6 address is published as "" rather than null.
        data.put("ipv6", TextUtils.isEmpty(bytelinkServiceInfo.ipv6) ? "" : bytelinkServiceInfo.ipv6);
        data.put("port", Integer.toString(bytelinkServiceInfo.port));
        data.put("data", bytelinkServiceInfo.data);
        data.put("name", bytelinkServiceInfo.name);
        data.put("portMirror", Integer.toString(bytelinkServiceInfo.portMirror));
        data.put("portInvite", Integer.toString(portInvite));
        data.put("width", Integer.toString(bytelinkServiceInfo.width));
        data.put("height", Integer.toString(bytelinkServiceInfo.height));
        data.put("fps", Integer.toString(bytelinkServiceInfo.fps));
        data.put("features", Integer.toString(bytelinkServiceInfo.features));
        data.put("deviceID", bytelinkServiceInfo.deviceID);

        data.put("bytelinkver", bytelinkServiceInfo.bytelinkVersion);
        data.put("bdlinkver", bytelinkServiceInfo.bdlinkVersion);
        data.put("protver", "4");

        if (!StringUtil.isEmpty(mCustomInfo)) {
            data.put("customInfo", mCustomInfo);
        }
        return data;
    }

    /**
     * Joins entries as key=value separated by commas in the map's iteration order, e.g. {a=1, b=2}
     * gives "a=1,b=2". A null or empty map gives "". The loop leaves a trailing comma, which the
     * next step removes.
     */
    private static String constructDeviceIdentity(Map<String, String> identityMap) {
        if (identityMap == null || identityMap.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : identityMap.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append(',');
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public void addProtocols(List<String> protocols) {
        this.protocols.clear();
        this.protocols.addAll(protocols);
    }

    @Override
    public void deInit() {
        IServer.super.deInit();
    }

    @Override
    public void init(Context context, Config config) {
        // Without a config, debug stays off, the service type stays at its default and no custom
        // info is set.
        mContext = context;
        if (config != null) {
            mDebug = config.isEnableDebug();
            setPrivateChannel(config.getPrivateChannel());

            Map<String, String> identityMap = config.getIdentityMap();
            mCustomInfo = constructDeviceIdentity(identityMap);
        }
    }

    @Override
    public void reStartServer() {
        // Both calls post to the same handler, so the old registration is removed before the new
        // one is made. The name used is mServiceName, which onNsdRegistered may have replaced with
        // the registered name. A copy of the protocols is passed, because addProtocols clears
        // this list before it copies the new one in.
        stopServer();
        startServer(this.mServiceName, new ArrayList<>(this.protocols));
    }

    /**
     * The library-loader key stores the loader used by NsdFactory on the next start. For both
     * handled keys a value of the wrong type is ignored, and other keys do nothing.
     */
    @Override
    public void setOption(int key, Object... values) {
        switch (key) {
            case 10093:
                Object value = values[0];
                if (value instanceof Integer) {
                    this.portInvite = (int) value;
                    Logger.i(TAG, "OPTION_SOURCE_INVITE_PORT:" + portInvite);
                }
                break;
            case IAPI.OPTION_SET_LIBRARY_LOADER:
                Object loaderObj = values[0];
                if (loaderObj instanceof ILibraryLoader) {
                    mLibraryLoader = (ILibraryLoader) loaderObj;
                    Logger.i(TAG, "OPTION_SET_LIBRARY_LOADER:" + mLibraryLoader);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        Logger.i(TAG, "setPrivateChannel, privateChannel:" + privateChannel);
        // An empty or null channel keeps the current service type.
        if (TextUtils.isEmpty(privateChannel)) {
            return;
        }
        this.privateChannel = privateChannel;
        mServiceType = String.format("_%s._tcp.", privateChannel);
    }

    @Override
    public void setServerListener(IServerListener serverListener) {
        mServerListener = serverListener;
    }

    /**
     * Passed both to the factory and to registerService; only the error and registration callbacks
     * act.
     */
    private NsdListener mNsdListener = new NsdListener() {
        @Override
        public void onNsdDiscoveryFinished() {

        }

        @Override
        public void onNsdError(String errorMsg, int errorCode, String errorSource) {
            if (mServerListener != null) {
                // The helper's error code goes through as the third argument; 5 and 10009 are
                // passed as they stand.
                mServerListener.onError(5, 10009, errorCode);
            }
        }

        @Override
        public void onNsdRegistered(NsdService nsdService) {
            Logger.i(TAG, "onNsdRegistered: " + nsdService);
            String registerName = nsdService == null ? "" : nsdService.getName();
            Logger.i(TAG, "mServiceName is " + mServiceName + ", registerName is " + registerName);
            // Adopts the registered name only when it differs from the requested one and begins
            // with it, e.g. requested "TV" registered as "TV (2)" sets mServiceName to "TV (2)"
            // and tells bdlinkSink. A null service or empty names leave the name unchanged.
            if (!TextUtils.isEmpty(mServiceName)
                    && !TextUtils.isEmpty(registerName)
                    && !TextUtils.equals(mServiceName, registerName)
                    && registerName.startsWith(mServiceName)) {
                mServiceName = registerName;
                if (NsdServer.this.bdlinkSink != null) NsdServer.this.bdlinkSink.upDateServerName(mServiceName);
            }
        }

        @Override
        public void onNsdUnRegistered(NsdService nsdService) {
            Logger.i(TAG, "onNsdUnRegistered: " + nsdService);
        }

        @Override
        public void onNsdServiceFound(NsdService nsdService) {

        }

        @Override
        public void onNsdServiceResolved(NsdService nsdService) {

        }

        @Override
        public void onNsdServiceLost(NsdService nsdService) {

        }
    };

    @Override
    public synchronized void startServer(final String serviceName, final List<String> protocols) {
        Logger.i(TAG, "startServer: " + serviceName);
        mHandler.post(() -> {
            // Setting these on the handler thread keeps them ordered with stop and restart work
            // posted to it.
            mServiceName = serviceName;
            addProtocols(protocols);

            // bdlinkSink's port is the registration port; without bdlinkSink or its info,
            // serverDefaultPort 3530 is used.
            ServiceInfo info = NsdServer.this.bdlinkSink != null ? NsdServer.this.bdlinkSink.getServiceInfo() : null;
            Map<String, String> attrs = buildAttrs();

            // Both flags are only logged; the helper type comes from getNsdType.
            boolean enableDnssd = NsdUtils.isDnssdEnabledFromGrayConfig();
            boolean forceDnssd = NsdUtils.isDnssdEnabledFromLocalConfig();
            NsdFactory.Type type = NsdUtils.getNsdType();

            Logger.i(TAG, "startServer, enableDnssd:" + enableDnssd + ", forceDnssd: " + forceDnssd + ", type:" + type);
            // Each start makes a new helper that replaces mNsdHelper. If the factory returns null,
            // nothing registers and mRegisterId keeps its earlier value.
            mNsdHelper = NsdFactory.createNsdHelper(type, mContext, mNsdListener, TAG, mLibraryLoader);
            if (mNsdHelper != null) {
                mNsdHelper.setLogEnabled(mDebug);
                mRegisterId = mNsdHelper.registerService(mServiceName, mServiceType, info != null ? info.port : serverDefaultPort, attrs, mNsdListener);
            }
        });
    }

    private final int serverDefaultPort = 3530;

    @Override
    public synchronized void stopServer() {
        Logger.i(TAG, "stopServer");
        mHandler.post(() -> {
            if (mNsdHelper != null && mRegisterId != null) {
                mNsdHelper.unregisterService(mRegisterId);
                mNsdHelper = null;
            }
        });
    }

}

/*
 * Publishes and browses DNS-SD services over multicast DNS with the JmDNS library, behind the
 * INsdHelper interface. Each public call only queues a Runnable on one static single-thread
 * executor, so register, discovery, unregister and stop tasks from every helper instance run one
 * at a time in the order they were submitted. The tasks create one JmDNS instance per chosen IPv4
 * address when none exist. They record discovery listeners in mServiceListenerList and
 * registrations in mServiceInfoList. When a stop or unregister leaves both lists empty, the task
 * closes every instance and releases the WiFi multicast lock. Results and failures go to
 * NsdListener callbacks and to monitoring events.
 */
package com.zaltatro.cast.common.discovery.jmdns;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.SourceMonitorUtils;
import com.zaltatro.cast.common.StringUtil;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.discovery.INsdHelper;
import com.zaltatro.cast.common.discovery.NsdListener;
import com.zaltatro.cast.common.discovery.NsdService;

import g.a.JmDNS;
import g.a.ServiceEvent;
import g.a.ServiceInfo;
import g.a.ServiceListener;
import g.a.h.JmDNSLogger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Register and discovery calls return an ID of the form jmdns_nsd_listener_ followed by the
 * listener's hash. Passing that ID back to unregisterService or stopDiscovery targets only the
 * entries made for that listener. Passing null targets every entry, and any other string is
 * treated as a service type.
 */
public class JmDNSHelper implements INsdHelper {

    /**
     * Besides tagging log lines, this is the error source that onError passes to listeners.
     */
    public static final String TAG = "JmDNSHelper";

    /**
     * Static, so every JmDNSHelper shares one worker thread. The tasks that create, add to, remove
     * from and clear the JmDNS instances and both lists all run on it, which fixes the order of
     * setup and teardown.
     */
    public static final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used only while the constructor builds the multicast lock, to read the app's requested
     * permissions and to reach the WiFi service.
     */
    public Context mContext;
    /**
     * This holds one JmDNS instance per IPv4 address chosen by initJmDNS. It is filled lazily by
     * the first register or discovery task that finds it empty, and emptied by the reset at the
     * end of the stop and unregister tasks. It is copy-on-write because listener callbacks read it
     * on JmDNS threads while the worker thread fills and empties it.
     */
    public final List<JmDNS> mJmDNSIntfs = new CopyOnWriteArrayList<>();
    /**
     * Fallback listener for tasks created with a null listener. Each task copies it when the task
     * is constructed, not when it runs. The reset paths also send close failures to it.
     */
    public NsdListener mNsdListener;

    /**
     * Created at most once per helper under double-checked locking, which is why it is volatile.
     * It stays null when the permission is not requested or the WiFi service is unavailable, and
     * then acquiring and releasing do nothing.
     */
    public volatile WifiManager.MulticastLock multicastLock = null;
    /**
     * True while this helper holds one reference on the lock. It is read and written only inside
     * the synchronized acquire and release methods, so this helper never takes the
     * reference-counted lock twice.
     */
    public boolean mMulticastLockAcquired = false;

    /**
     * Each successful discovery task adds one entry holding the normalised type, such as
     * _x._tcp.local., and the JmDNSServiceListener attached to every JmDNS instance for it. The
     * list synchronizes single calls only, so the iterator-based paths in serviceResolved and in
     * the stop task lock it explicitly.
     */
    public final List<SourceServiceListenerPair> mServiceListenerList = Collections.synchronizedList(new LinkedList<>());
    /**
     * Holds one entry per JmDNS instance per registration. A service registered while three
     * addresses are in use therefore has three entries, each remembering which instance to
     * unregister from and which listener to notify.
     */
    public final List<SinkServiceInfoPair> mServiceInfoList = Collections.synchronizedList(new LinkedList<>());

    /**
     * Role string attached to every monitoring event sent from this class.
     */
    public static final String MONITOR_ROLE = "jmdns";

    /**
     * 1 << 12 is 4096, so the four task failure codes below are 4097 to 4100. They are separate
     * from the literal codes that onError uses for lock and permission problems.
     */
    public static final int JMDNS_ERROR_CODE_BASE = 1 << 12;
    public static final int JMDNS_ERROR_CODE_REGISTER_EXCEPTION = JMDNS_ERROR_CODE_BASE + 1;
    public static final int JMDNS_ERROR_CODE_DISCOVERY_EXCEPTION = JMDNS_ERROR_CODE_BASE + 2;
    public static final int JMDNS_ERROR_CODE_UNREGISTER_EXCEPTION = JMDNS_ERROR_CODE_BASE + 3;
    public static final int JMDNS_ERROR_CODE_STOP_DISCOVERY_EXCEPTION = JMDNS_ERROR_CODE_BASE + 4;

    /**
     * Keys of the JSON payload that onError sends with its monitoring event.
     */
    public static final String serviceInfoKey = "serviceInfo";
    public static final String errorMsgKey = "errorMsg";
    public static final String errorCodeKey = "errorCode";

    /**
     * Only stores the context and default listener and builds the multicast lock. No JmDNS
     * instance exists until the first register or discovery task runs. Permission or WiFi service
     * problems are reported to the given listener at once and leave the lock null.
     */
    public JmDNSHelper(Context context, NsdListener listener, String multicastLockName) {
        Logger.i(TAG, "Constructor nsdListener=" + listener);

        mContext = context;
        mNsdListener = listener;
        initMultiWifiLock(listener);
    }

    private void initJmDNS() throws IOException {
        initJmdnsLogger();
        // getNetworkInterfaces can throw SocketException, a subclass of IOException, which lands
        // in the calling task's catch block.
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // the first IPv4 address is taken from any interface, later ones only from ap/wlan/eth interfaces
        boolean isFirstAddress = true;
        while (interfaces.hasMoreElements()) {
            final NetworkInterface intf = interfaces.nextElement();
            final Enumeration<InetAddress> addresses = intf.getInetAddresses();
            while (addresses.hasMoreElements()) {
                final InetAddress address = addresses.nextElement();
                Logger.i(TAG, "initJmDNS [Loop] intf=" + intf + " inetAddress=" + address);
                // skip loopback addresses
                if (address.isLoopbackAddress()) continue;
                // only IPv4 addresses are used
                if (address instanceof Inet4Address) {
                    // Names are matched as substrings of both the name and the display name. Once
                    // the first address is taken, any interface whose name contains ap, wlan or
                    // eth qualifies.
                    if (isFirstAddress || intf.getName().contains("ap") || intf.getName().contains("wlan") || intf.getName().contains("eth") ||
                            intf.getDisplayName().contains("ap") || intf.getDisplayName().contains("wlan") || intf.getDisplayName().contains("eth")) {
                        Logger.i(TAG, "initJmDNS [Hit] inetAddress=" + address.getHostAddress());
                        // Binds a responder to this address. The instance stays open until the
                        // reset in the stop or unregister task closes it.
                        final JmDNS jmdns = JmDNS.create(address);
                        Logger.i(TAG, "initJmDNS [Created] inetAddress=" + address.getHostAddress());
                        mJmDNSIntfs.add(jmdns);
                        isFirstAddress = false;
                    }
                }
            }
        }

        Logger.i(TAG, "initJmDNS [Done]");
    }

    /**
     * Called on every initJmDNS. The JmDNS log level therefore follows Logger's level at that
     * moment, and library messages go through Logger under the library's own tags.
     */
    private void initJmdnsLogger() {
        JmDNS.setLogLevel(Logger.getLogLevel());
        JmDNS.setLogger(new JmDNSLogger() {
            @Override
            public void verbose(String tag, String message) {
                Logger.v(tag, message);
            }

            @Override
            public void debug(String tag, String message) {
                Logger.d(tag, message);
            }

            @Override
            public void info(String tag, String message) {
                Logger.i(tag, message);
            }

            @Override
            public void warn(String tag, String message) {
                Logger.w(tag, message);
            }

            public void error(String tag, String message) {
                Logger.e(tag, message);
            }

            public void error(String tag, String message, Throwable e) {
                Logger.e(tag, message, e);
            }

            // For warnings only the exception's message is kept, while the error overload passes
            // the whole Throwable on to Logger.
            @Override
            public void warn(String tag, String message, Throwable e) {
                Logger.w(tag, message + ":" + e.getMessage());
            }

        });
    }

    /**
     * Tag given to the WiFi multicast lock.
     */
    public static final String MULTICAST_LOCK_NAME = "JmDNSHelper";
    /**
     * Checked against the manifest's requested permissions, not against a runtime grant.
     */
    public static final String PERMISSION_WIFI_MULTICAST_STATE = "android.permission.CHANGE_WIFI_MULTICAST_STATE";

    /**
     * Looks for the permission among the package's requested permissions. If it is there, this
     * creates, but does not acquire, a reference-counted multicast lock. Acquiring happens on the
     * first register or discovery call.
     */
    private void initMultiWifiLock(NsdListener listener) {
        boolean permitted = false;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : packageInfo.requestedPermissions) {
                if (PERMISSION_WIFI_MULTICAST_STATE.equals(permission)) {
                    permitted = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            onError(listener, 10007, "check multicast permissions failed:" + e.getMessage());
        }

        // When the package lookup fails, permitted stays false, so the listener gets two errors:
        // the lookup failure and then the missing permission.
        if (!permitted) {
            onError(listener, 10010, "get multicast permission failed!");
        } else {
            // Double-checked: the unlocked test skips the monitor once a lock exists, and the
            // second test under the monitor keeps two threads from creating two locks.
            if (multicastLock == null) {
                synchronized (this) {
                    if (multicastLock == null) {
                        WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (manager == null) {
                            onError(listener, 10011, "Can't get WIFI Service");
                            return;
                        }
                        multicastLock = manager.createMulticastLock(MULTICAST_LOCK_NAME);
                        // With reference counting each acquire needs its own release. The
                        // mMulticastLockAcquired flag limits this helper to a single reference.
                        multicastLock.setReferenceCounted(true);
                        Logger.i(TAG, "initMultiWifiLock:" + multicastLock);
                    }
                }
            }
        }
    }

    /**
     * Acquires the lock on the caller thread and queues the registration. The returned ID depends
     * only on the listener's hash, so two calls with the same listener share one ID, and a single
     * unregister by that ID removes both.
     */
    @Override
    public String registerService(String name, String type, int port, Map<String, String> attributes, NsdListener listener) {
        acquireMulticastLock(listener);
        mExecutor.execute(new RegisterTask(name, type, port, attributes, listener));
        return "jmdns_nsd_listener_" + listener.hashCode();
    }

    /**
     * Like registerService, except the task only logs the service name. The JmDNS listener is
     * attached for the whole type and reports every service of that type.
     */
    @Override
    public String startDiscovery(String type, String name, NsdListener listener) {
        acquireMulticastLock(listener);
        mExecutor.execute(new DiscoveryTask(name, type, listener));
        return "jmdns_nsd_listener_" + listener.hashCode();
    }

    /**
     * name may be null, a listener ID or a bare service type; UnregisterTask picks the branch when
     * it runs.
     */
    @Override
    public void unregisterService(String name) {
        mExecutor.execute(new UnregisterTask(name));
    }

    /**
     * type may be null, a listener ID or a service type. The task's constructor appends local. to
     * any non-null value.
     */
    @Override
    public void stopDiscovery(String type) {
        mExecutor.execute(new StopDiscoveryTask(type));
    }

    @Override
    public int getNsdHelperType() {
        return 3;
    }

    @Override
    public void setLibraryLoader(ILibraryLoader libraryLoader) {
    }

    /**
     * Only tasks constructed after this call use the new fallback, since each task copies it in
     * its constructor. The reset paths read the field when they run.
     */
    @Override
    public void setNsdListener(NsdListener nsdListener) {
        Logger.i(TAG, "setNsdListener listener=" + nsdListener);
        mNsdListener = nsdListener;
    }

    @Override
    public void setDiscoveryTimeout(int seconds) {
        Logger.i(TAG, "setDiscoveryTimeout seconds=" + seconds);
    }

    @Override
    public void setLogEnabled(boolean isLogEnabled) {
        Logger.i(TAG, "setLogEnabled isLogEnabled=" + isLogEnabled);
    }

    /**
     * Synchronized on the helper, so a caller thread and the worker thread cannot both pass the
     * flag test at once. The flag is set before acquire, so after a failed acquire (code 10008)
     * later calls skip acquiring until a release clears the flag.
     */
    private synchronized void acquireMulticastLock(NsdListener listener) {
        if (!mMulticastLockAcquired && multicastLock != null) {
            Logger.i(TAG, "acquireMulticastLock");
            mMulticastLockAcquired = true;
            try {
                multicastLock.acquire();
            } catch (Throwable throwable) {
                onError(listener, 10008, "acquire multicast lock failed:" + throwable.getMessage());
            }
        }
    }

    /**
     * Clears the flag even when release throws, so the next acquire takes a fresh reference. A
     * release error is reported with code 10009.
     */
    private synchronized void releaseMulticastLock(NsdListener listener) {
        if (mMulticastLockAcquired && multicastLock != null) {
            Logger.i(TAG, "releaseMulticastLock");
            try {
                multicastLock.release();
            } catch (Throwable throwable) {
                onError(listener, 10009, "multicastLock may be already released:" + throwable.getMessage());
            }
            mMulticastLockAcquired = false;
        }
    }

    /**
     * Reports to the listener with TAG as the source. It then sends a monitoring event whose JSON
     * payload holds the code, the message and an empty serviceInfo. A failure while building or
     * sending that event is swallowed.
     */
    private void onError(final NsdListener listener, int errorCode, final String errorMsg) {
        Logger.e(TAG, "errorCode:" + errorCode + ", errorMsg:" + errorMsg);
        if (listener != null) {
            listener.onNsdError(errorMsg, errorCode, TAG);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(errorCodeKey, errorCode);
            jsonObject.put(errorMsgKey, errorMsg);
            jsonObject.put(serviceInfoKey, "");
            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_onError", jsonObject.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * Entry of mServiceListenerList pairing a normalised service type with the listener attached
     * to every JmDNS instance for it.
     */
    public static class SourceServiceListenerPair {
        public String serviceType;
        public JmDNSServiceListener serviceListener;
        /**
         * Starts false and is set by the first serviceResolved for any service of this type. After
         * that, later resolutions are tracked as Nsd_Service_Resolved_Ext.
         */
        public boolean isServiceFound;

        public SourceServiceListenerPair(String serviceType, JmDNSServiceListener serviceListener) {
            this.serviceType = serviceType;
            this.serviceListener = serviceListener;
            this.isServiceFound = false;
        }
    }

    /**
     * Entry of mServiceInfoList tying one registered ServiceInfo to the JmDNS instance it was
     * registered on and to the listener to notify when it is unregistered.
     */
    public static class SinkServiceInfoPair {
        public ServiceInfo serviceInfo;
        public NsdListener nsdListener;
        public JmDNS jmDNS;

        public SinkServiceInfoPair(ServiceInfo serviceInfo, NsdListener nsdListener, JmDNS jmDNS) {
            this.serviceInfo = serviceInfo;
            this.nsdListener = nsdListener;
            this.jmDNS = jmDNS;
        }
    }

    /**
     * One instance is created per discovery task and added to every JmDNS instance, so it can hear
     * about the same service once per address. Its callbacks forward to the NsdListener given at
     * construction. That listener may be null, and then only logging and monitoring happen.
     */
    public class JmDNSServiceListener implements ServiceListener {

        public final NsdListener mListener;

        public JmDNSServiceListener(NsdListener listener) {
            mListener = listener;
        }

        public NsdListener getNsdListener() {
            return mListener;
        }

        /**
         * Asks every JmDNS instance to resolve the new service, then reports it as found at once
         * from the event's info, before resolution completes. The resolved data arrives later
         * through serviceResolved.
         */
        @Override
        public void serviceAdded(ServiceEvent event) {
            Logger.i(TAG, "serviceAdded: event=" + event.getInfo());
            Logger.i(TAG, "serviceAdded: mListener=" + mListener);
            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Found", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s", event.getName(), event.getType()));
            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Start_Resolve", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s", event.getName(), event.getType()));
            // mJmDNSIntfs is copy-on-write, so this loop walks a snapshot even if the worker
            // thread clears the list meanwhile.
            for (JmDNS jmdns : mJmDNSIntfs) {
                jmdns.requestServiceInfo(event.getInfo().getType(), event.getInfo().getName());
            }
            if (mListener != null) {
                NsdService service = new NsdService(event.getInfo());
                Logger.i(TAG, "onNsdServiceFound: service=" + service);
                mListener.onNsdServiceFound(service);
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            Logger.i(TAG, "serviceRemoved: event=" + event.getInfo());
            Logger.i(TAG, "serviceRemoved: mListener=" + mListener);
            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Lost", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s, domain:%s", event.getInfo().getName(), event.getInfo().getType(), event.getInfo().getDomain()));
            if (mListener != null) {
                NsdService service = new NsdService(event.getInfo());
                Logger.i(TAG, "onNsdServiceLost: service=" + service);
                mListener.onNsdServiceLost(service);
            }
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            Logger.i(TAG, "serviceResolved: event=" + event.getInfo());
            Logger.i(TAG, "serviceResolved: mListener=" + mListener);
            // The synchronized list must be locked by hand while iterating, since the stop task
            // can remove entries on the worker thread at the same time.
            synchronized (mServiceListenerList) {
                ListIterator<SourceServiceListenerPair> iterator = mServiceListenerList.listIterator();
                while (iterator.hasNext()) {
                    SourceServiceListenerPair pair = iterator.next();
                    Logger.i(TAG, "serviceResolved [Loop] curType=" + pair.serviceType + " tarType=" + event.getType());
                    // Matching is by type only, so every discovery entry for this type is marked,
                    // not just the one owning this listener.
                    if (pair.serviceType.equals(event.getType())) {
                        Logger.i(TAG, "serviceResolved [Hit] serviceType=" + pair.serviceType + " isServiceFound=" + pair.isServiceFound);
                        // Only the first resolution per entry is tracked as Nsd_Service_Resolved.
                        // Later ones, such as the same service resolved on a second address, go
                        // out as Nsd_Service_Resolved_Ext.
                        if (pair.isServiceFound) {
                            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Resolved_Ext", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s, domain:%s",
                                    event.getInfo().getName(), event.getInfo().getType(), event.getInfo().getDomain()));
                        } else {
                            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Resolved", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s, domain:%s",
                                    event.getInfo().getName(), event.getInfo().getType(), event.getInfo().getDomain()));
                            pair.isServiceFound = true;
                        }
                    }
                }
            }

            // The listener is told about every resolution, including repeated ones for the same
            // service.
            if (mListener != null) {
                NsdService service = new NsdService(event.getInfo());
                Logger.i(TAG, "onNsdServiceResolved: service=" + service);
                mListener.onNsdServiceResolved(service);
            }
        }

    }

    /**
     * Runs on the worker thread. It attaches one shared JmDNSServiceListener for the type to each
     * JmDNS instance and records it so StopDiscoveryTask can detach it later.
     */
    public class DiscoveryTask implements Runnable {
        public String mServiceType;
        public String mServiceName;
        public NsdListener mListener;

        public DiscoveryTask(String serviceName, String serviceType, NsdListener listener) {
            mServiceName = serviceName;
            mServiceType = serviceType;
            // A null listener is replaced here, on the caller thread, by whatever fallback the
            // helper holds at that moment.
            mListener = listener == null ? mNsdListener : listener;
        }

        @Override
        public void run() {
            // JmDNS types end in the domain. Both _x._tcp and _x._tcp. become _x._tcp.local.,
            // which is also the form stored in the recorded pair and compared in
            // StopDiscoveryTask.
            String formatServiceType = mServiceType.endsWith(".") ? mServiceType + "local." : mServiceType + ".local.";
            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Start_Discovery", String.format(Locale.SIMPLIFIED_CHINESE, "type:%s, name:%s", mServiceType, mServiceName));
            // Acquired again here, because a stop or unregister queued before this task may have
            // released the lock after startDiscovery acquired it.
            acquireMulticastLock(mListener);
            try {
                // Discovery and registration share the instances, so only the first task after a
                // reset creates them.
                if (mJmDNSIntfs.isEmpty()) {
                    initJmDNS();
                }
                Logger.i(TAG, "startDiscovery [Start] formatServiceType="
                        + formatServiceType + " serviceName=" + mServiceName + " listener=" + mListener);

                JmDNSServiceListener serviceListener = new JmDNSServiceListener(mListener);
                for (JmDNS jmdns : mJmDNSIntfs) {
                    jmdns.addServiceListener(formatServiceType, serviceListener);
                }
                // The pair is recorded only after every instance accepted the listener. If an
                // exception is thrown, nothing is recorded.
                mServiceListenerList.add(new SourceServiceListenerPair(formatServiceType, serviceListener));
            } catch (Exception e) {
                Logger.i(TAG, "startDiscovery [Error] formatServiceType="
                        + formatServiceType + " serviceName=" + mServiceName + " listener=" + mListener);

                e.printStackTrace();
                // Failure is reported with code 4096 + 2 = 4098 and the listener's class name as
                // the source, and the task ends without adding to the lists.
                String errorMsg = String.format(Locale.SIMPLIFIED_CHINESE, "type:%s, name:%s, exception:%s", mServiceType, mServiceName, Log.getStackTraceString(e));
                SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Discovery_Failure", errorMsg);
                if (mListener != null) {
                    mListener.onNsdError(errorMsg, JMDNS_ERROR_CODE_DISCOVERY_EXCEPTION, mListener.getClass().getName());
                    Logger.i(TAG, "startDiscovery [Error] onNsdError: errorMessage="
                            + errorMsg + " errorCode=" + JMDNS_ERROR_CODE_DISCOVERY_EXCEPTION + " errorSource=" + mListener.getClass().getName());
                }
                return;
            }
            Logger.i(TAG, "startDiscovery [Done] formatServiceType="
                    + formatServiceType + " serviceName=" + mServiceName + " listener=" + mListener);
        }
    }

    /**
     * Detaches discovery listeners from every JmDNS instance using one of three selectors, then
     * tears everything down if no listener or registration is left.
     */
    public class StopDiscoveryTask implements Runnable {
        public String mServiceTypeOrId;

        public StopDiscoveryTask(String serviceType) {
            if (serviceType == null) {
                mServiceTypeOrId = null;
            } else {
                // The suffix is added to every non-null value, so a listener ID also gains
                // .local., which the ID branch below accounts for.
                mServiceTypeOrId = serviceType.endsWith(".") ? serviceType + "local." : serviceType + ".local.";
            }
        }

        @Override
        public void run() {
            // null stops every discovery, whichever listener started it. The lock is left for the
            // reset below to release.
            if (mServiceTypeOrId == null) {
                Logger.i(TAG, "stopDiscovery [Start] size=" + mServiceListenerList.size());
                for (SourceServiceListenerPair pair : mServiceListenerList) {
                    Logger.i(TAG, "stopDiscovery serviceType=" + pair.serviceType + " listener=" + pair.serviceListener);
                    SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Stop_Discovery", pair.serviceType);
                    for (JmDNS jmdns : mJmDNSIntfs) {
                        jmdns.removeServiceListener(pair.serviceType, pair.serviceListener);
                    }
                }
                mServiceListenerList.clear();

                Logger.i(TAG, "stopDiscovery [Done] size=" + mServiceListenerList.size());
            } else {
                // IDs are told apart from service types only by this prefix.
                if (mServiceTypeOrId.startsWith("jmdns_nsd_listener_")) {
                    Logger.i(TAG, "stopDiscovery [Start] listenerID=" + mServiceTypeOrId + " size=" + mServiceListenerList.size());
                    synchronized (mServiceListenerList) {
                        ListIterator<SourceServiceListenerPair> iterator = mServiceListenerList.listIterator();
                        while (iterator.hasNext()) {
                            SourceServiceListenerPair pair = iterator.next();
                            Logger.i(TAG, "stopDiscovery [Loop] curID=" + pair.serviceListener.getNsdListener().hashCode() + " tarID=" + mServiceTypeOrId);
                            // A pair matches only when the whole ID is its listener's. Because the
                            // constructor normalised the ID, "jmdns_nsd_listener_12345" arrives here
                            // as "jmdns_nsd_listener_12345.local.", so that form is compared.
                            if (TextUtils.equals(mServiceTypeOrId, "jmdns_nsd_listener_" + pair.serviceListener.getNsdListener().hashCode() + ".local.")) {
                                Logger.i(TAG, "stopDiscovery [Hit] serviceType=" + pair.serviceType + " listener=" + pair.serviceListener);
                                SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Stop_Discovery", pair.serviceType);
                                for (JmDNS jmdns : mJmDNSIntfs) {
                                    jmdns.removeServiceListener(pair.serviceType, pair.serviceListener);
                                }
                                iterator.remove();

                                // Stopping by type or stopping everything releases the lock only
                                // at the reset below.
                                releaseMulticastLock(pair.serviceListener.getNsdListener());
                            }
                        }
                    }

                    Logger.i(TAG, "stopDiscovery [Done] listenerID=" + mServiceTypeOrId + " size=" + mServiceListenerList.size());
                } else {
                    // Otherwise every entry with exactly this normalised type is removed,
                    // whichever listener added it.
                    Logger.i(TAG, "stopDiscovery [Start] serviceType=" + mServiceTypeOrId + " size=" + mServiceListenerList.size());
                    synchronized (mServiceListenerList) {
                        ListIterator<SourceServiceListenerPair> iterator = mServiceListenerList.listIterator();
                        while (iterator.hasNext()) {
                            SourceServiceListenerPair pair = iterator.next();
                            Logger.i(TAG, "stopDiscovery [Loop] curServiceType=" + pair.serviceType + " tarServiceType=" + mServiceTypeOrId);
                            if (TextUtils.equals(mServiceTypeOrId, pair.serviceType)) {
                                Logger.i(TAG, "stopDiscovery [Hit] serviceType=" + pair.serviceType + " listener=" + pair.serviceListener);
                                SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Stop_Discovery", pair.serviceType);
                                for (JmDNS jmdns : mJmDNSIntfs) {
                                    jmdns.removeServiceListener(pair.serviceType, pair.serviceListener);
                                }
                                iterator.remove();
                            }
                        }
                    }

                    Logger.i(TAG, "stopDiscovery [Done] serviceType=" + mServiceTypeOrId + " size=" + mServiceListenerList.size());
                }
            }

            // When no discovery listener and no registered service is left, every JmDNS instance
            // is closed, the list is emptied and the multicast lock is released, so the next
            // register or discovery task runs initJmDNS again. If one close throws, the remaining
            // instances are not closed, but the list is still cleared.
            if (mServiceListenerList.size() == 0 && mServiceInfoList.size() == 0) {
                Logger.i(TAG, "stopDiscovery [Reset]");
                releaseMulticastLock(mNsdListener);
                try {
                    for (JmDNS jmdns : mJmDNSIntfs) {
                        jmdns.close();
                    }
                } catch (IOException throwable) {
                    // Close failures are reported with code 4100 to the helper's fallback
                    // listener, since this task holds no listener of its own. The message carries
                    // the normalised selector, or null.
                    String errorMsg = String.format(Locale.SIMPLIFIED_CHINESE, "type:%s, exception:%s", mServiceTypeOrId, Log.getStackTraceString(throwable));
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Stop_Discovery_Failure", errorMsg);
                    if (mNsdListener != null) {
                        mNsdListener.onNsdError(errorMsg, JMDNS_ERROR_CODE_STOP_DISCOVERY_EXCEPTION, mNsdListener.getClass().getName());
                        Logger.i(TAG, "onNsdError: errorMessage="
                                + errorMsg + " errorCode=" + JMDNS_ERROR_CODE_STOP_DISCOVERY_EXCEPTION + " errorSource=" + mNsdListener.getClass().getName());
                    }
                }
                mJmDNSIntfs.clear();
            }
        }
    }

    /**
     * Runs on the worker thread. It registers the same name, type, port and attributes on every
     * JmDNS instance and records one SinkServiceInfoPair per instance.
     */
    public class RegisterTask implements Runnable {
        public String mServiceType;
        public String mServiceName;
        public int mPort;
        public Map<String, String> mAttrs;
        public NsdListener mListener;

        public RegisterTask(String serviceName, String serviceType, int port, Map<String, String> attrs, NsdListener listener) {
            mServiceName = serviceName;
            mServiceType = serviceType;
            mPort = port;
            // Attributes are copied at construction, so changes the caller makes to its map after
            // registerService returns do not reach the queued task.
            mAttrs = attrs == null ? null : new HashMap<>(attrs);
            mListener = listener == null ? mNsdListener : listener;
        }

        @Override
        public void run() {
            // Normalised as in DiscoveryTask, for example _x._tcp to _x._tcp.local., which is the
            // form the type branch of UnregisterTask compares against.
            String formatServiceType = mServiceType.endsWith(".") ? mServiceType + "local." : mServiceType + ".local.";
            Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Register_Service", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s, port:%d, attrs:%s", mServiceName, mServiceType, mPort, StringUtil.transMapToString(mAttrs)));
            // Acquired again here, because a stop or unregister queued before this task may have
            // released the lock after registerService acquired it.
            acquireMulticastLock(mListener);
            try {
                if (mJmDNSIntfs.isEmpty()) {
                    initJmDNS();
                }
                Logger.i(TAG, "registerService [Start] serviceName="
                        + mServiceName + " formatServiceType=" + formatServiceType + " port=" + mPort + " attrs=" + mAttrs + " listener=" + mListener);

                for (JmDNS jmdns : mJmDNSIntfs) {
                    // A separate ServiceInfo is built for each instance, with weight and priority
                    // 0, and each is stored with its own instance for later unregistering.
                    final ServiceInfo serviceInfo = ServiceInfo.create(formatServiceType, mServiceName, mPort, 0, 0, mAttrs);
                    jmdns.registerService(serviceInfo);
                    // Each pair is added right after its registration succeeds. If a later
                    // instance throws, the registrations already made stay recorded and can still
                    // be removed by unregister, while the listener gets error 4097.
                    mServiceInfoList.add(new SinkServiceInfoPair(serviceInfo, mListener, jmdns));
                }

                if (mListener != null) {
                    // Reported once for all instances, with the type as the caller gave it and no
                    // host.
                    final NsdService service = new NsdService(mServiceName, mServiceType, null, mPort, mAttrs);
                    mListener.onNsdRegistered(service);
                    Logger.i(TAG, "registerService [Callback] onNsdRegistered: service=" + service);
                }
            } catch (Exception e) {
                Logger.i(TAG, "registerService [Error] serviceName="
                        + mServiceName + " formatServiceType=" + formatServiceType + " port=" + mPort + " attrs=" + mAttrs + " listener=" + mListener);

                String errorMsg = String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s, exception:%s", mServiceName, mServiceType, Log.getStackTraceString(e));
                Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Register_Failure", errorMsg);
                if (mListener != null) {
                    mListener.onNsdError(errorMsg, JMDNS_ERROR_CODE_REGISTER_EXCEPTION, mListener.getClass().getName());
                    Logger.i(TAG, "registerService [Error] onNsdError: errorMessage="
                            + errorMsg + " errorCode=" + JMDNS_ERROR_CODE_REGISTER_EXCEPTION + " errorSource=" + mListener.getClass().getName());
                }
                return;
            }
            Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Register_Success", String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s", mServiceName, mServiceType));
            Logger.i(TAG, "registerService [Done] serviceName="
                    + mServiceName + " formatServiceType=" + formatServiceType + " port=" + mPort + " attrs=" + mAttrs + " listener=" + mListener);
        }
    }

    /**
     * Runs on the worker thread. It removes registrations using one of three selectors, notifies
     * each pair's listener, and then runs the same reset check as StopDiscoveryTask.
     */
    public class UnregisterTask implements Runnable {
        public String mServiceTypeOrId;

        /**
         * The value may be null (unregister everything), a listener ID, or a bare service type.
         */
        public UnregisterTask(String name) {
            mServiceTypeOrId = name;
        }

        @Override
        public void run() {
            // null removes every registration. Each JmDNS instance first drops all its services,
            // then each recorded pair is reported, so a service registered on three addresses
            // produces three onNsdUnRegistered calls.
            if (mServiceTypeOrId == null) {
                Logger.i(TAG, "unregisterService [Start] size=" + mServiceInfoList.size());
                for (JmDNS jmdns : mJmDNSIntfs) {
                    jmdns.unregisterAllServices();
                }

                for (SinkServiceInfoPair pair : mServiceInfoList) {
                    // The type is reported without the domain: _x._tcp.local. becomes _x._tcp.
                    NsdService service = new NsdService(pair.serviceInfo.getName(), pair.serviceInfo.getType().replace(".local.", ""), null);
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Unregister_Service", service.getType());
                    if (pair.nsdListener != null) {
                        pair.nsdListener.onNsdUnRegistered(service);
                        Logger.i(TAG, "unregisterService [Loop] onNsdUnRegistered: service=" + service);
                    }
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregistered", service.getType());
                }
                mServiceInfoList.clear();

                Logger.i(TAG, "unregisterService [Done] size=" + mServiceInfoList.size());
            } else {
                // Unlike StopDiscoveryTask, this task keeps the ID as given, so it is compared
                // here without any .local. suffix.
                if (mServiceTypeOrId.startsWith("jmdns_nsd_listener_")) {
                    Logger.i(TAG, "unregisterService [Start] listenerID=" + mServiceTypeOrId + " size=" + mServiceInfoList.size());
                    ListIterator<SinkServiceInfoPair> iterator = mServiceInfoList.listIterator();
                    while (iterator.hasNext()) {
                        SinkServiceInfoPair pair = iterator.next();
                        Logger.i(TAG, "unregisterService [Loop] curID=" + pair.nsdListener.hashCode() + " tarID=" + mServiceTypeOrId);
                        if (TextUtils.equals(mServiceTypeOrId, "jmdns_nsd_listener_" + pair.nsdListener.hashCode())) {
                            Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Unregister_Service", pair.serviceInfo.getType());
                            Logger.i(TAG, "unregisterService [Hit] info=" + pair);
                            pair.jmDNS.unregisterService(pair.serviceInfo);
                            NsdService service = new NsdService(pair.serviceInfo.getName(), pair.serviceInfo.getType(), null);
                            if (pair.nsdListener != null) {
                                pair.nsdListener.onNsdUnRegistered(service);
                                Logger.i(TAG, "unregisterService [Hit] onNsdUnRegistered: service=" + service);
                            }
                            iterator.remove();
                            Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregistered", pair.serviceInfo.getType());

                            // Runs once per matching pair. After the first release the flag is
                            // clear, so further calls do nothing until something acquires again.
                            releaseMulticastLock(pair.nsdListener);
                        }
                    }

                    Logger.i(TAG, "unregisterService [Done] listenerID=" + mServiceTypeOrId + " size=" + mServiceInfoList.size());
                } else {
                    // A bare type is normalised to match the stored ServiceInfo types, so _x._tcp
                    // becomes _x._tcp.local.
                    String formatServiceType = mServiceTypeOrId.endsWith(".") ? mServiceTypeOrId + "local." : mServiceTypeOrId + ".local.";
                    Logger.i(TAG, "unregisterService [Start] formatServiceType=" + formatServiceType + " size=" + mServiceInfoList.size());
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Unregister_Service", mServiceTypeOrId);
                    ListIterator<SinkServiceInfoPair> iterator = mServiceInfoList.listIterator();
                    while (iterator.hasNext()) {
                        SinkServiceInfoPair pair = iterator.next();
                        Logger.i(TAG, "unregisterService [Loop] curServiceType=" + pair.serviceInfo.getType() + " tarServiceType=" + mServiceTypeOrId);
                        if (TextUtils.equals(formatServiceType, pair.serviceInfo.getType())) {
                            Logger.i(TAG, "unregisterService [Hit] info=" + pair);
                            pair.jmDNS.unregisterService(pair.serviceInfo);
                            // Here the callback carries the type as the caller passed it, while
                            // the ID branch reports the stored full type.
                            NsdService service = new NsdService(pair.serviceInfo.getName(), mServiceTypeOrId, null);
                            if (pair.nsdListener != null) {
                                pair.nsdListener.onNsdUnRegistered(service);
                                Logger.i(TAG, "unregisterService [Hit] onNsdUnRegistered: service=" + service);
                            }
                            iterator.remove();
                        }
                    }

                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregistered", mServiceTypeOrId);

                    Logger.i(TAG, "unregisterService [Done] formatServiceType=" + formatServiceType + " size=" + mServiceInfoList.size());
                }
            }

            // This is the same reset as in StopDiscoveryTask, so it waits until no discovery
            // listener is attached either.
            if (mServiceInfoList.size() == 0 && mServiceListenerList.size() == 0) {
                Logger.i(TAG, "unregisterService [Reset]");
                releaseMulticastLock(mNsdListener);
                try {
                    for (JmDNS jmdns : mJmDNSIntfs) {
                        jmdns.close();
                    }
                } catch (IOException throwable) {
                    // Close failures here use code 4099 and go to the fallback listener. The
                    // message carries the selector as given, which may be null.
                    String errorMsg = String.format(Locale.SIMPLIFIED_CHINESE, "type:%s, exception:%s", mServiceTypeOrId, Log.getStackTraceString(throwable));
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregister_Failure", errorMsg);
                    if (mNsdListener != null) {
                        mNsdListener.onNsdError(errorMsg, JMDNS_ERROR_CODE_UNREGISTER_EXCEPTION, mNsdListener.getClass().getName());
                        Logger.i(TAG, "onNsdError: errorMessage="
                                + errorMsg + " errorCode=" + JMDNS_ERROR_CODE_UNREGISTER_EXCEPTION + " errorSource=" + mNsdListener.getClass().getName());
                    }
                }
                mJmDNSIntfs.clear();
            }
        }
    }
}

/*
 * Finds cast devices over SSDP. start opens a notify socket list and a search-response socket
 * list, hands this object to both, and sends a search. Packets they deliver reach notifyReceived
 * and searchResponseReceived, which keep only those whose protocol and service equal the
 * configured protocol and search target. Matching packets add or remove CastDevice entries keyed
 * by device id, telling the change listeners under devLock's write lock and tracking a monitor
 * event. Protocol and search target should be set before start; while either is null, every packet
 * is rejected and the search request carries null.
 */
package com.ss.cast.discovery.ssdp;

import android.text.TextUtils;

import com.zaltatro.cast.common.CastLogger;
import com.zaltatro.cast.common.CastMonitor;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CastControlPoint {

    private static final String TAG = "CastControlPoint";

    private ContextManager.CastContext mCastContext;
    private CastLogger mLogger;
    private CastMonitor mMonitor;

    /**
     * Both lists are built once in the constructor and reused across start and stop cycles; stop
     * clears them rather than replacing them.
     */
    private CastSSDPNotifySocketList mSsdpNotifySocketList;
    private CastSSDPSearchResponseSocketList mSsdpSearchResponseSocketList;

    /**
     * True only after a complete start; stop and any failed start leave it false.
     */
    private boolean mIsStart = false;

    private String mProtocol;
    private String mSearchTarget;
    private String mSourceVersion;
    private static final String PROTOCOL_VERSION = "1"; //protocol_version=1
    /**
     * Listeners are called by index in the order they were added.
     */
    private ListenerList deviceChangeListenerList = new ListenerList();

    /**
     * Makes the listener call and the map update one step for each add and remove path. The map is
     * concurrent, so onDeviceOffline can iterate it without this lock.
     */
    private final ReentrantReadWriteLock devLock = new ReentrantReadWriteLock();
    private final ConcurrentHashMap<String, CastDevice> mDeviceMap =
            new ConcurrentHashMap<String, CastDevice>();

    private CastSSDPNotifySocketList getSSDPNotifySocketList() {
        return mSsdpNotifySocketList;
    }

    private CastSSDPSearchResponseSocketList getSSDPSearchResponseSocketList() {
        return mSsdpSearchResponseSocketList;
    }

    public CastControlPoint(ContextManager.CastContext context) {
        mCastContext = context;
        mLogger = ContextManager.getLogger(context);
        mMonitor = ContextManager.getMonitor(context);
        mSsdpNotifySocketList =
                new CastSSDPNotifySocketList(context, null);
        mSsdpSearchResponseSocketList =
                new CastSSDPSearchResponseSocketList(context, null);
    }

    public void setSourceVersion(String sourceVersion) {
        mSourceVersion = sourceVersion;
    }

    public String getSourceVersion() {
        return mSourceVersion;
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void clearDeviceList() {
        mDeviceMap.clear();
    }

    /**
     * Opens the notify sockets, then the search-response sockets, then sends the first search. It
     * returns false at the first socket list that fails to open, leaving mIsStart false and no
     * socket list open. The failure is tracked with code 1001 for notify and 1002 for search
     * response.
     */
    public boolean start() {
        mLogger.d(TAG, " start begin");
        // Closes sockets from any earlier start first, so start can be called again.
        stop();

        CastSSDPNotifySocketList notifySocketList = getSSDPNotifySocketList();
        boolean isBind = DLNAOptionUtils.isEnableSourceBDLinkSSDPBroadcast(mCastContext);
        if (!notifySocketList.open(isBind)) {
            mLogger.w(TAG, " ssdp notify socket open failed");
            mMonitor.getSourceMonitor().trackSsdpErrorEvent(
                    "ssdp_start_browse_failed",
                    1001,
                    "ssdp notify socket open failed");
            return false;
        }
        notifySocketList.setControlPoint(this);
        notifySocketList.start();

        CastSSDPSearchResponseSocketList searchResponseSocketList = getSSDPSearchResponseSocketList();
        if (!searchResponseSocketList.open(0)) {
            mLogger.i(TAG, " ssdp search response socket open failed");
            mMonitor.getSourceMonitor().trackSsdpErrorEvent(
                    "ssdp_start_browse_failed",
                    1002,
                    "ssdp search response socket open failed");
            // Closes the notify sockets opened above, so a failed start leaves nothing running.
            stop();
            return false;
        }
        searchResponseSocketList.setControlPoint(this);
        searchResponseSocketList.start();

        // The search is sent before mIsStart is set, so a cyclic search is already scheduled when
        // start returns true.
        search();
        mIsStart = true;
        mLogger.i(TAG, " start end");
        return true;
    }

    /**
     * Stops, closes and clears both lists in that order and always returns true. Found devices
     * stay in mDeviceMap until clearDeviceList. A scheduled cyclic search sees the cleared list as
     * empty on its next run and ends itself.
     */
    public boolean stop() {
        mLogger.i(TAG, " stop begin");
        CastSSDPNotifySocketList notifySocketList = getSSDPNotifySocketList();
        notifySocketList.stop();
        notifySocketList.close();
        notifySocketList.clear();

        CastSSDPSearchResponseSocketList searchResponseSocketList = getSSDPSearchResponseSocketList();
        searchResponseSocketList.stop();
        searchResponseSocketList.close();
        searchResponseSocketList.clear();

        mIsStart = false;
        mLogger.i(TAG, " stop end");
        return true;
    }

    public boolean isStart() {
        return mIsStart;
    }

    /**
     * Turns an alive or search-response packet into a CastDevice. The packet is dropped when its
     * protocol or service is empty or differs from the configured value; the receive event is
     * tracked only after both checks pass.
     */
    private void addDevice(CastSSDPPacket ssdpPacket) {
        mLogger.d(TAG, " addDevice ssdpPacket is " + ssdpPacket);
        if (ssdpPacket == null) {
            mLogger.d(TAG, " addDevice ssdpPacket is null");
            return;
        }
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(protocol) || !protocol.equals(getProtocol())) {
            mLogger.d(TAG, " addDevice protocol error");
            return;
        }

        String service = ssdpPacket.getService();
        if (TextUtils.isEmpty(service) || !service.equals(getSearchTarget())) {
            mLogger.d(TAG, " addDevice service error");
            return;
        }

        Map<String, String> attrs = new HashMap<>();
        attrs.put("ssdp_packet", ssdpPacket.toString());
        attrs.put("ssdp_type", "alive");
        mMonitor.getSourceMonitor().trackSsdpBrowseEvent("ssdp_receive_success", attrs);

        CastDevice dev = new CastDevice(mCastContext);
        dev.setDeviceId(ssdpPacket.getDeviceId());
        dev.setServiceType(ssdpPacket.getService());
        dev.setProtocol(ssdpPacket.getProtocol());
        dev.setIp(ssdpPacket.getIp());
        // The port text is parsed as a decimal int; a non-numeric port throws
        // NumberFormatException out of this method.
        dev.setPort(Integer.parseInt(ssdpPacket.getPort()));
        dev.setMyName(ssdpPacket.getMyName());
        dev.setSinkVersion(ssdpPacket.getSinkVersion());

        addDevice(dev);
    }

    /**
     * Listeners hear of the device before it is stored. A device whose id is already present
     * replaces the old entry and triggers deviceAdded again, so every repeated alive or search
     * response gives another add callback.
     */
    private void addDevice(CastDevice device) {
        if (device == null) {
            return;
        }
        devLock.writeLock().lock();
        try {
            performAddDeviceListener(device);
            mDeviceMap.put(device.getDeviceId(), device);
        } finally {
            devLock.writeLock().unlock();
        }
    }

    /**
     * Used by onDeviceOffline; unlike the packet form, it notifies listeners without checking that
     * the id is still in the map.
     */
    private void removeDevice(CastDevice dev) {
        devLock.writeLock().lock();
        try {
            performRemoveDeviceListener(dev);
            mDeviceMap.remove(dev.getDeviceId());
        } finally {
            devLock.writeLock().unlock();
        }
    }

    /**
     * Handles byebye packets with the same protocol and service filter as addDevice; listeners
     * hear of the removal only when the id is stored.
     */
    private void removeDevice(CastSSDPPacket ssdpPacket) {
        mLogger.d(TAG, " removeDevice ssdpPacket is " + ssdpPacket);
        if (ssdpPacket == null) {
            mLogger.d(TAG, " removeDevice ssdpPacket is null");
            return;
        }
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(protocol) || !protocol.equals(getProtocol())) {
            mLogger.d(TAG, " removeDevice protocol error");
            return;
        }

        String service = ssdpPacket.getService();
        if (TextUtils.isEmpty(service) || !service.equals(getSearchTarget())) {
            mLogger.d(TAG, " removeDevice service error");
            return;
        }

        Map<String, String> attrs = new HashMap<>();
        attrs.put("ssdp_packet", ssdpPacket.toString());
        attrs.put("ssdp_type", "byebye");
        mMonitor.getSourceMonitor().trackSsdpBrowseEvent("ssdp_receive_success", attrs);

        String deviceID = ssdpPacket.getDeviceId();
        devLock.writeLock().lock();
        try {
            // Check and removal hold the write lock, as the add path does, so two byebye packets
            // for one id notify listeners once.
            if (mDeviceMap.containsKey(deviceID)) {
                CastDevice dev = mDeviceMap.get(deviceID);
                performRemoveDeviceListener(dev);
                mDeviceMap.remove(deviceID);
            }
        } finally {
            devLock.writeLock().unlock();
        }
    }

    public void setSearchTarget(String searchTarget) {
        mSearchTarget = searchTarget;
    }

    public String getSearchTarget() {
        return mSearchTarget;
    }

    public void addDeviceChangeListener(CastDeviceChangeListener listener) {
        deviceChangeListenerList.add(listener);
    }

    public void removeDeviceChangeListener(CastDeviceChangeListener listener) {
        deviceChangeListenerList.remove(listener);
    }

    /**
     * Calls deviceRemoved on each listener in list order; an exception from one skips the rest and
     * reaches the caller after the lock is released.
     */
    public void performRemoveDeviceListener(CastDevice dev) {
        int size = deviceChangeListenerList.size();
        for (int i = 0; i < size; i++) {
            CastDeviceChangeListener listener = (CastDeviceChangeListener) deviceChangeListenerList
                    .get(i);
            listener.deviceRemoved(dev);
        }
    }

    public void performAddDeviceListener(CastDevice dev) {
        int size = deviceChangeListenerList.size();
        for (int i = 0; i < size; i++) {
            CastDeviceChangeListener listener = (CastDeviceChangeListener) deviceChangeListenerList
                    .get(i);
            listener.deviceAdded(dev);
        }
    }

    /**
     * Posts made by the current cyclic search; each search call resets it to 0.
     */
    private int searchCount = 0;
    private static final int SLOW_SEARCH_INTERVAL_SECONDS = 3;
    private static final int QUICK_SEARCH_INTERVAL_SECONDS = 1;
    private static final int MAX_QUICK_SEARCH_COUNT = 15;
    private static final int MAX_SEARCH_COUNT = 30;

    /**
     * Builds one request from protocol, target, source version and PROTOCOL_VERSION and reuses it
     * for every post. With cyclic search on, any earlier "bdlink_browse" schedule is cancelled and
     * a task is scheduled with the quick interval. Without it, one request is posted at once.
     */
    public void search() {
        final CastSSDPSearchRequest searchRequest =
                new CastSSDPSearchRequest(mCastContext);
        searchRequest.setProtocol(getProtocol());
        searchRequest.setSearchTarget(getSearchTarget());
        searchRequest.setSourceVersion(getSourceVersion());
        searchRequest.setProtocolVersion(PROTOCOL_VERSION);

        final CastSSDPSearchResponseSocketList ssdpSearchResponseSocketList = getSSDPSearchResponseSocketList();
        if (DLNAOptionUtils.isEnableSsdpCycleSearch(mCastContext)) {
            searchCount = 0;
            Dispatcher.getInstance().shutdownScheduleService(
                    "bdlink_browse");
            Dispatcher.getInstance().schedule(
                    "bdlink_browse",
                    new Runnable() {
                        @Override
                        public void run() {
                            // Stop the cyclic search when no socket is available
                            if (ssdpSearchResponseSocketList == null || ssdpSearchResponseSocketList.isEmpty()) {
                                Dispatcher.getInstance().shutdownScheduleService(
                                        "bdlink_browse");
                                mLogger.d(TAG, "no available socket, stop cyclic search");
                                return;
                            }

                            boolean isBind = DLNAOptionUtils.isEnableSourceBDLinkSSDPBroadcast(mCastContext);
                            ssdpSearchResponseSocketList.post(searchRequest, isBind);
                            searchCount++;
                            mLogger.d(TAG, "searchCount is " + searchCount);
                            // == makes the switch to the slow interval happen once, at the 15th
                            // post. Posts 16 to 29 fall through, and the 30th ends the schedule.
                            if (searchCount == MAX_QUICK_SEARCH_COUNT) {
                                Dispatcher.getInstance().shutdownScheduleService(
                                        "bdlink_browse");

                                // Rescheduling the same Runnable keeps searchRequest and
                                // searchCount, so counting goes on from 15 in the slow phase.
                                Dispatcher.getInstance().schedule(
                                        "bdlink_browse", this,
                                        SLOW_SEARCH_INTERVAL_SECONDS, SLOW_SEARCH_INTERVAL_SECONDS);
                                mLogger.d(TAG, "change to slow search");
                            } else if (searchCount >= MAX_SEARCH_COUNT) {
                                Dispatcher.getInstance().shutdownScheduleService(
                                        "bdlink_browse");
                                mLogger.d(TAG, "reach max search count, stop cyclic search");
                            }
                        }
                    }, QUICK_SEARCH_INTERVAL_SECONDS, 0);
        } else {
            boolean isBind = DLNAOptionUtils.isEnableSourceBDLinkSSDPBroadcast(mCastContext);
            ssdpSearchResponseSocketList.post(searchRequest, isBind);
        }
    }

    public void notifyReceived(CastSSDPPacket ssdpPacket) {
        // Packets that are neither alive nor byebye are ignored.
        if (ssdpPacket.isAlive()) {
            addDevice(ssdpPacket);
        } else if (ssdpPacket.isByeBye()) {
            removeDevice(ssdpPacket);
        }
    }

    public void searchResponseReceived(CastSSDPPacket ssdpPacket) {
        // Each response goes through the same filters as an alive notify and adds or replaces its
        // device.
        addDevice(ssdpPacket);
    }

    /**
     * Removes every stored device whose ip and port both equal the given info; more than one entry
     * can match. Removing while iterating a ConcurrentHashMap does not throw, and each match
     * notifies listeners through removeDevice.
     */
    public void onDeviceOffline(ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            return;
        }
        for (Map.Entry<String, CastDevice> entry : mDeviceMap.entrySet()) {
            CastDevice value = entry.getValue();
            if (serviceInfo.ip.equals(value.getIp()) && serviceInfo.port == value.getPort()) {
                removeDevice(value);
            }
        }

    }
}

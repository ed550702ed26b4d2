/*
 * Supplies per-event metadata for priority events from one AppLogInstance: a monitor id, network
 * type code, event index, stained monitor values and the current user. user() merges the
 * instance's user id with account-callback data or, failing that, login fields from the session
 * response. abSdkVersion() builds on user() and returns a version only for a positive user id.
 */
package com.bytedance.applog.priority;

import android.util.Pair;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.IBDAccountCallback;
import com.bytedance.applog.engine.Session;
import com.bytedance.applog.monitor.MonitorUtils;
import com.bytedance.applog.monitor.v3.MonitorV3Utils;
import com.bytedance.common.utility.NetworkUtils;

public class PriorityEventMetaFactoryImpl implements PriorityEventMetaFactory {

    private final AppLogInstance appLogInstance;

    public PriorityEventMetaFactoryImpl(AppLogInstance appLogInstance) {
        this.appLogInstance = appLogInstance;
    }

    @Override
    public long eventId() {
        // The id comes from the monitor id source, not from the event index counter.
        return MonitorV3Utils.getNewMonitorId();
    }

    @Override
    public int nt() {
        // The network type is read from the instance context on each call and reduced to its
        // integer code.
        return NetworkUtils.getNetworkTypeFast(appLogInstance.getContext()).getValue();
    }

    @Override
    public String abSdkVersion() {
        PriorityUser user = user();
        // A user id of 0 or less yields null without querying the AB version.
        if (user != null && user.getUserId() > 0L) {
            return appLogInstance.getAbSdkVersion(String.valueOf(user.getUserId()));
        }
        return null;
    }

    @Override
    public long eventIndex() {
        return appLogInstance.getNextEventIndex();
    }

    @Override
    public PriorityUser user() {
        long userId = appLogInstance.getUserIdLong();
        // These defaults stay 0 unless a callback branch below fills them.
        long externalUid = 0;
        int isLogin = 0;
        int isAuth = 0;
        int userType = 0;
        IBDAccountCallback accountCallback = appLogInstance.getBDAccountCallback();
        final Session session = appLogInstance.getSession();
        if (accountCallback != null) {
            Pair<Integer, Long> odinInfo = accountCallback.getOdinUserInfo();
            // A positive account id wins: it replaces userId and becomes externalUid, with login
            // and auth set to 1.
            if (odinInfo.second > 0) {
                // For example, a pair of (2, 42) gives userId 42, externalUid 42 and userType 2.
                userId = odinInfo.second;
                isLogin = 1;
                userType = odinInfo.first;
                isAuth = 1;
                externalUid = odinInfo.second;
            } else if (session != null && session.isNotLoginFromResponse()) {
                isLogin = session.sUserIsLoginFromResp;
                isAuth = session.sUserIsAuthFromResp;
                userType = session.sUserTypeFromResp;
                externalUid = session.sUidFromResp;
            }
        }
        // Without a callback, only the unique id and the default userId are filled in.
        return new PriorityUser(appLogInstance.getUserUniqueID(), userId, isLogin, isAuth, userType, externalUid);
    }

    @Override
    public int sentryStainedValue(String name) {
        return MonitorUtils.getStainedValue(appLogInstance.getMonitorHelper(), name);
    }
}

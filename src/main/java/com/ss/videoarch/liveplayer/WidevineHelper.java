/*
 * Probes the device once for a DRM scheme through MediaDrm and caches its security level, a
 * property map and two timings in static fields. Each public getter first calls
 * isWidevineSupported, so whichever is called first triggers the probe and later calls read the
 * cached results. The probe opens a MediaDrm, reads its properties through getWidevineProperties,
 * then closes or releases it in a finally block. Any failure leaves the defaults in place.
 */
package com.ss.videoarch.liveplayer;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ss.videoarch.liveplayer.log.MyLog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WidevineHelper {
    private static final String TAG = "WidevineHelper";
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L,
            -6645017420763422227L);
    private static boolean mIsWidevineSupported = false;
    private static Map<String, String> mWidevineInfo = null;
    private static String mWidevineSecurityLevel = null;
    /**
     * Set before the probe starts, so the probe runs at most once even if it throws; later calls
     * return the cached flag, which stays false after a failure.
     */
    private static boolean mIsInitialized = false;
    /**
     * Milliseconds spent in the MediaDrm constructor; -1 until the probe measures it, and it stays
     * -1 if the constructor throws.
     */
    private static long mNewMediaDrmCost = -1;
    private static long mGetSecurityLevelCost = -1;

    private WidevineHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static long getNewMediaDrmCost() {
        isWidevineSupported();
        return mNewMediaDrmCost;
    }

    public static long getSecurityLevelCost() {
        isWidevineSupported();
        return mGetSecurityLevelCost;
    }

    /**
     * Returns null if the probe failed before the properties were read.
     */
    public static Map<String, String> getWidevineInfo() {
        isWidevineSupported();
        return mWidevineInfo;
    }

    /**
     * Reads the string properties first, then the byte-array ones, which are stored as single-line
     * Base64. A property whose read throws is logged and left out, and the LinkedHashMap keeps
     * entries in list order.
     */
    public static Map<String, String> getWidevineProperties(MediaDrm widevineDrm) {
        String[] stringPropertyNames = {"vendor", "version", "description", "algorithms", "systemId",
                "privacyMode", "sessionSharing", "usageReportingSupport", "appId", "origin",
                "hdcpLevel", "maxHdcpLevel", "maxNumberOfSessions", "numberOfOpenSessions"};
        String[] byteArrayPropertyNames = {"deviceUniqueId", "provisioningUniqueId", "serviceCertificate"};
        Map<String, String> props = new LinkedHashMap<>();
        for (int i = 0; i < stringPropertyNames.length; ++i) {
            String propertyName = stringPropertyNames[i];
            try {
                String propertyString = widevineDrm.getPropertyString(propertyName);
                props.put(propertyName, propertyString);
            } catch (Exception e) {
                MyLog.w(TAG, "drm widevine invalid property " + propertyName);
                e.printStackTrace();
            }
        }
        for (int i = 0; i < byteArrayPropertyNames.length; ++i) {
            String propertyName = byteArrayPropertyNames[i];
            try {
                byte[] propertyByteArray = widevineDrm.getPropertyByteArray(propertyName);
                props.put(propertyName,
                        Base64.encodeToString(propertyByteArray, Base64.NO_WRAP));
            } catch (Exception e) {
                MyLog.w(TAG, "drm widevine invalid property " + propertyName);
                e.printStackTrace();
            }
        }
        return props;
    }

    public static String getWidevineSecurityLevel() {
        isWidevineSupported();
        return mWidevineSecurityLevel;
    }

    /**
     * Looks the class up by name so the check does not need that class at compile time; if it
     * cannot be loaded, the answer is false.
     */
    public static boolean isMediaDrmResetException(Exception e) {
        try {
            return Class.forName("android.media.MediaDrmResetException").isInstance(e);
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static boolean isWidevineSupported() {
        MediaDrm drm = null;
        try {
            if (!mIsInitialized) {
                mIsInitialized = true;
                // Example: if the constructor runs from t=1000 to t=1040 and the property read
                // ends at t=1045, the two costs are 40 and 5 ms.
                long startNewMediaDrm = System.currentTimeMillis();
                drm = new MediaDrm(WIDEVINE_UUID);
                long startPropertyString = System.currentTimeMillis();
                mNewMediaDrmCost = startPropertyString - startNewMediaDrm;
                mWidevineSecurityLevel = drm.getPropertyString("securityLevel");
                mGetSecurityLevelCost = System.currentTimeMillis() - startPropertyString;
                mWidevineInfo = getWidevineProperties(drm);
                // Support depends only on a non-empty security level; the property map plays no
                // part.
                mIsWidevineSupported = !TextUtils.isEmpty(mWidevineSecurityLevel);

                MyLog.i(TAG, "drm widevine securityLevel=" + mWidevineSecurityLevel
                        + ", isWidevineSupported=" + mIsWidevineSupported
                        + ", newMediaDrmCost=" + mNewMediaDrmCost
                        + ", getSecurityLevelCost=" + mGetSecurityLevelCost);
            }
            return mIsWidevineSupported;
        } catch (UnsupportedSchemeException ignore) {
            MyLog.w(TAG, "drm widevine not supported.");
        } catch (Exception e) {
            if (isMediaDrmResetException(e)) {
                MyLog.w(TAG, "drm reset exception.");
            } else if (e instanceof MediaDrm.MediaDrmStateException) {
                MyLog.w(TAG, "drm state exception.");
            } else {
                e.printStackTrace();
            }
        } finally {
            if (drm != null) {
                try {
                    // close is used from Android P on, and release on older releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        drm.close();
                    } else {
                        drm.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.w(TAG, "drm release exception.");
                }
            }
        }
        // Reached only after one of the catch blocks ran.
        return false;
    }
}

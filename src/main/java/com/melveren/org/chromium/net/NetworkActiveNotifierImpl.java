/*
 * Supplies a NetworkActiveNotifier.Listener whose onNetworkActive passes the timestamp on to
 * NetworkActiveNatives, and getInstance lets tests put their own listener in its place.
 */
package com.melveren.org.chromium.net;

import com.melveren.org.chromium.base.Assertions;
import com.melveren.org.chromium.base.NativeHolder;
import com.melveren.org.chromium.net.NetworkActiveNotifier.Listener;

import jni.NetworkActiveNatives;

public class NetworkActiveNotifierImpl implements Listener {

    public static final NativeHolder<Listener> factory = new NativeHolder<Listener>() {
    };

    /**
     * Static and mutable: a test sets it, and getInstance returns it only while
     * NetworkActiveNatives.enabled is true.
     */
    public static Listener testInstance;

    public static Listener getInstance() {
        if (NetworkActiveNatives.enabled) {
            if (testInstance != null) {
                return testInstance;
            }
            // When mocks are required, a missing test instance throws instead of falling back to a
            // real listener.
            if (NetworkActiveNatives.mocksRequired) {
                throw new UnsupportedOperationException("No mock found for the native implementation for com.melveren.org.chromium.net.NetworkActiveNotifier.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        Assertions.check(false);
        return new NetworkActiveNotifierImpl();
    }

    @Override
    public void onNetworkActive(long timestamp) {
        NetworkActiveNatives.C(timestamp);
    }
}

/*
 * The four core-binding choices, including DEFAULT and an explicit cancel.
 */
package com.melveren.org.chromium.net;

public enum CpuBindMode {
    DEFAULT,
    BIG_CORE,
    LITTLE_CORE,
    CANCEL_BIND;

    CpuBindMode() {
    }
}

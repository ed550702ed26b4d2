/*
 * Pins a thread, given by int id, to big or little cores, or clears the pin.
 */
package com.melveren.org.chromium.net;

public interface CoreBindingController {
    void bindBigCore(int threadId);

    void bindLittleCore(int threadId);

    void resetCoreBind(int threadId);
}

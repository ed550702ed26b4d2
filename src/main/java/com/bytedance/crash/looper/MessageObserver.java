/*
 * Looper observer contract: start and stop recording, and dump recorded messages into a directory.
 */
package com.bytedance.crash.looper;

import androidx.annotation.Keep;

import com.bytedance.apm.block.ILooperObserver;

import java.io.File;

@Keep
public interface MessageObserver extends ILooperObserver {
    void start();

    void stop();

    void dumpMessages(File directory);

}

/*
 * Names the five thread roles, from the init and network threads to worker threads.
 */
package com.melveren.org.chromium.net;

public enum NetThreadType {
    INIT_THREAD,
    NETWORK_THREAD,
    FILE_THREAD,
    THREAD_POOL_SERVICE_THREAD,
    WORKER_THREAD;

    NetThreadType() {
    }
}

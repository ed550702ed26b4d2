/*
 * Reacts to any broadcast by queuing a task on a shared async event manager that checks
 * connectivity and, only when a network is available, notifies the shared sync manager; the intent
 * itself is never read.
 */
package com.monitor.cloudmessage.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.apm.thread.AsyncEventManager;
import com.bytedance.apm.util.NetUtils;

import sync.SyncManager;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (NetUtils.isNetworkAvailable(context)) {
                    SyncManager.getInstance().onNetworkAvailable();
                }
            }
        });
    }
}

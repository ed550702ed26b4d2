package com.bytedance.applog.params

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

fun mainThreadRun(f: () -> Unit) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        // Posted, so f runs after this call returns.
        Handler(Looper.getMainLooper()).post(f)
    } else {
        f()
    }
}

fun noMainThreadRun(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        // Each call starts a new executor, and f runs asynchronously. The executor is shut down
        // at once, so its thread ends after f.
        Executors.newSingleThreadExecutor().apply {
            submit(Runnable { f() })
            shutdown()
        }
    } else {
        f()
    }
}

/*
 * Exposes one process-wide leak watcher that hands objects to a single ReferenceQueueLeakTracker.
 * Objects are added on the caller's thread, leak checks are posted to the default work thread, and
 * dumps write the tracker's findings into a given directory. start() acts only when the global
 * GC-watch switch is on: it tags the app monitor and starts the native leak watch.
 */
package com.bytedance.crash.leak;

import com.bytedance.crash.GlobalSwitch;
import com.bytedance.crash.ILeakWatcher;
import com.bytedance.crash.jni.NativeBridge;
import com.bytedance.crash.monitor.EventMonitor;
import com.bytedance.crash.monitor.MonitorManager;
import com.bytedance.crash.runtime.DefaultWorkThread;

import java.io.File;

public class LeakWatchManager implements ILeakWatcher {

    /**
     * Created when the class loads; getInstance() returns this same instance.
     */
    public static LeakWatchManager sInstance = new LeakWatchManager();
    private ReferenceQueueLeakTracker tracker = new ReferenceQueueLeakTracker();

    private Runnable checkLeaksRunnable = new Runnable() {
        @Override
        public void run() {
            if (tracker != null) {
                tracker.checkLeaks();
            }
        }
    };

    public static LeakWatchManager getInstance() {
        return sInstance;
    }

    public void addWatch(Object object) {
        if (tracker == null) {
            tracker = new ReferenceQueueLeakTracker();
        }
        tracker.addToWatchList(object, "");
    }

    public void removeWatch(Object obj) {
    }

    public void checkLeakObject() {
        DefaultWorkThread.post(checkLeaksRunnable);
    }

    public void dumpLeakObject(File current) {
        // Reads the field once into a local, so the null check and the call use the same tracker.
        ReferenceQueueLeakTracker tracker = this.tracker;
        if (tracker != null) {
            tracker.dumpLeakObject(current);
        }
    }

    public ReferenceQueueLeakTracker getTracker() {
        return tracker;
    }

    public void start() {
        if (GlobalSwitch.isGcWatchEnable()) {
            EventMonitor eventMonitor = MonitorManager.getAppMonitor();
            if (eventMonitor != null) {
                eventMonitor.addTag("leak_object_enable", "1");
            }
            NativeBridge.startLeakWatch();
        }
    }
}

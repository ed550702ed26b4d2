/*
 * Android service that publishes itself through a static reference once it receives a start
 * command, so other code can reach it and later stop it. onStartCommand stores the instance and
 * the latest start id and returns START_STICKY so the system restarts it if killed. onDestroy
 * waits two seconds, then clears the reference only if it still points at this instance. Binding
 * is not supported.
 */
package com.bytedance.memory.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

public class MemoryUploadService extends Service {

    static final String EXTRA_UPLOAD_FILE_PATH = "extra_upload_file_path";
    static final String EXTRA_UPLOAD_URLS = "extra_upload_urls";
    static final String EXTRA_UPDATE_VERSION_CODE = "extra_update_version_code";
    static final String EXTRA_CRASH_TIME = "extra_crash_time";
    static final String EXTRA_HPROF_TYPE = "extra_hprof_type";

    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    private static volatile MemoryUploadService service = null;

    /**
     * Static and shared by all instances. The log in onStartCommand prints the previous value
     * because it runs before the assignment.
     */
    private static int mStartId = 0;


    public static Intent createStartIntent(Context context) {
        Log.i("guozhimemory","MemoryUploadService createStartIntent");
        return new Intent(context,MemoryUploadService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("guozhimemory","onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("guozhimemory","MemoryUploadService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("guozhimemory","onDestroy");
        try {
            // This delay runs on the thread calling onDestroy before teardown continues. An
            // interrupt ends the wait early.
            Thread.sleep(2000);
        } catch (InterruptedException ignored) { }
        // Cleared so getInstance does not hand out, or keep alive, a destroyed service.
        if (service == this) {
            service = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("guozhimemory","MemoryUploadService onStartCommand " + mStartId);
        // getInstance returns null until the first start command arrives and after destroy.
        service = this;
        mStartId = startId;

        return START_STICKY;

    }

    public static MemoryUploadService getInstance() {
        return service;
    }

    public void stopService() {
        Log.i("guozhimemory","MemoryUploadService stopService " + mStartId);
        // stopSelf without a start id stops the service even if later start commands are pending.
        stopSelf();
    }
}

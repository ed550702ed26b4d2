/*
 * Handles a crash callback by logging a category event, then either starting a heap dump or, when
 * a pending heap mark file exists, only recording the hasDumpFile state. Before dumping, it clears
 * and recreates the working directory, stores current heap figures and the OOM_DUMP state on
 * ReportMgr, and passes the crash time to HeapDumper. Any failure is reported as an
 * onCrash_exception event, and a finally block sleeps two seconds before returning.
 */
package com.bytedance.memory.handler;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.IOOMCallback;
import com.bytedance.memory.common.MemoryLog;
import com.bytedance.memory.dump.DumpFileProvider;
import com.bytedance.memory.dump.HeapDumper;
import com.bytedance.memory.event.EventUtils;
import com.bytedance.memory.tea.ReportMgr;

import java.util.HashMap;

public class MemoryWidgetOomCallBack implements IOOMCallback{
    @Override
    public void onCrash(CrashType crashType, Throwable ex, Thread crashThread, long crashTime) {
        try {
            EventUtils.uploadCategoryEvent("onCrash");
            if (!DumpFileProvider.getInstance().pendingHeapMarkFileExist()) {
                //删除工作目录重新设置工作状态
                DumpFileProvider.getInstance().deleteWorkSpace();
                DumpFileProvider.getInstance().resetDir();
                ReportMgr.getInstance().setUploadEnterFrom(ReportMgr.OOM_DUMP);

                Runtime runtime = Runtime.getRuntime();
                long maxMemory = runtime.maxMemory();
                // Used heap is allocated minus free, so 256 MB total with 56 MB free gives 200 MB.
                long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                ReportMgr.getInstance().usedMemory = usedMemory;
                ReportMgr.getInstance().maxMemory = maxMemory;
                ReportMgr.getInstance().setState(ReportMgr.OOM_DUMP);

                HeapDumper.getInstance().dumpHeap(crashTime);
            } else {
                EventUtils.uploadCategoryEvent("hasDumpFile");
                ReportMgr.getInstance().setState("hasDumpFile");
            }
        } catch (Throwable e) {
            MemoryLog.i("onCrash_exception " + e.getMessage());
            HashMap<String, Object> params = new HashMap<>();
            params.put("http_error_message", e.getMessage());
            ReportMgr.getInstance().report("onCrash_exception", params);
        }finally {
            try {
                // The interrupt is swallowed, so an interrupted sleep simply ends early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                //ignore
            }
        }
    }


}

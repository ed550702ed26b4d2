/*
 * Keeps one process-wide reporter that adds shared upload context to each heartbeat event and
 * sends it through the configured tea report hook. The setters store the entry source, upload URL
 * and count, part upload id and compressed file size. report and setState then record a new state
 * and emit an event built from those stored fields. Each event carries a running sequence number
 * and the milliseconds since the previous event, so the order of calls decides both values.
 */
package com.bytedance.memory.tea;

import com.bytedance.memory.api.MemoryApi;
import com.bytedance.memory.common.MemoryLog;
import com.bytedance.memory.dump.DumpFileProvider;
import com.bytedance.memory.model.ITeaReport;

import java.util.HashMap;

public class ReportMgr {
    /**
     * Created eagerly when the class loads, so the constructor reads the id from DumpFileProvider
     * at that point.
     */
    private static ReportMgr instance = new ReportMgr();
    public static final String OOM_DUMP = "oomDump";
    public static final String REACH_TOP = "reachTop";
    public static final String UPLOAD_CHECK = "uploadCheck";

    private static volatile String uniqueString;

    private static HashMap<String, Long> stateCostRecord = new HashMap<>();
    private volatile boolean heartBeatRunning = false;
    private volatile String mState = UPLOAD_CHECK;
    private volatile String mUploadEnterFrom = UPLOAD_CHECK;
    private volatile String mUploadUrl = null;

    private volatile int mUploadCount = 0;
    private volatile long mFileSize = 0;
    public volatile long usedMemory = 0;
    public volatile long maxMemory = 0;
    public volatile String mPartUploadId = null;

    /**
     * The first event's cost is measured from when this instance was built.
     */
    long lastStateTime = System.currentTimeMillis();
    private int mNumber = 1;

    private ReportMgr() {
        uniqueString = DumpFileProvider.getInstance().getUuidString();
    }

    private ReportMgr(ReportMgr mgr) {}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so copies of the single instance cannot be made.
        throw new CloneNotSupportedException("cant clone ReportMgr");
    }

    public static ReportMgr getInstance() {
        return instance;
    }

    private void addCommonParamAndReport(HashMap state) {
        state.put("uuid", uniqueString);
        state.put("enter_from", mUploadEnterFrom);
        state.put("state", mState);
        // Post-increment, so the first event sends 1 and the next sends 2.
        state.put("number", mNumber++);
        // uploadCount is sent only together with a non-null URL.
        if (mUploadUrl != null) {
            state.put("uploadUrl", mUploadUrl);
            state.put("uploadCount", mUploadCount);
        }
        if (mPartUploadId != null) {
            state.put("partUploadId", mPartUploadId);
        }

        // Memory figures are included only once maxMemory is positive. A zero usedMemory is still
        // sent in that case.
        if (maxMemory > 0) {
            state.put("usedMemory", usedMemory);
            state.put("maxMemory", maxMemory);
        }

        if (mFileSize > 0) {
            state.put("after_hprof_compress_size", mFileSize);
        }

        long currentTime = System.currentTimeMillis();
        // If the last event was at 1000 ms and now is 1350 ms, cost is 350 and lastStateTime moves
        // to 1350.
        state.put("cost", currentTime - lastStateTime);
        lastStateTime = currentTime;

        safeReport("memorywidget_heartbeat", state);
    }

    private void safeReport(String event, HashMap params) {
        MemoryLog.i((String) params.get("state"));
        ITeaReport teaReport = MemoryApi.getInstance().getMemoryWidgetConfig().getTeaReport();
        // With no hook configured, the state is still logged but the event is dropped.
        if (teaReport != null) {
            teaReport.report(event, params);
        }
    }

    public void report(String state, HashMap<String, Object> hashMap) {
        this.mState = state;
        // The caller's map is copied, so the common params added here do not change it. Any caller
        // key named uuid, state or number is overwritten.
        addCommonParamAndReport(new HashMap<>(hashMap));
    }

    public void setPartUploadId(String partUploadId) {
        this.mPartUploadId = partUploadId;
    }

    public void setState(String state) {
        this.mState = state;
        addCommonParamAndReport(new HashMap());
    }

    public void setUploadEnterFrom(String uploadEnterFrom) {
        this.mUploadEnterFrom = uploadEnterFrom;
    }

    public void setUploadFileSize(long size) {
        this.mFileSize = size;
    }

    public void setUploadInfo(String url, int count) {
        this.mUploadUrl = url;
        this.mUploadCount = count;
    }

    /**
     * Replaces the static id used by every later event.
     */
    public void setUuid(String uuid) {
        ReportMgr.uniqueString = uuid;
    }
}

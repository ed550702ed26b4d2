/*
 * Turns SEI JSON attached to rendered frames into averaged end-to-end and per-hop latency figures.
 * update reads formater_in_time, render_done_time and sei_data from the outer JSON and shifts both
 * times by timediff. It then hands them to processInternal, which matches the SEI against the
 * known anchor link mic id and feeds the relevant DelayCounter instances. When the fix flag is on,
 * an SEI that arrives before the id is known is buffered and replayed once the id shows up.
 * getReport writes the average of each counter that has samples and then resets, so each report
 * covers only samples since the last report or reset.
 */
package com.ss.videoarch.liveplayer.function;

import android.text.TextUtils;

import com.ss.videoarch.liveplayer.log.MyLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class E2EDelaySeiHelper {
    private final String TAG;
    // 开启后，在anchor_link_mic_id未知时收到的sei会先缓存，待收到后再处理
    boolean mEnableE2EDelayReportFix;
    /**
     * Starts empty, is set only from app_data.anchor_link_mic_id, and is not cleared by reset. The
     * SEI key compared against it is spelled anchor_linkmic_id, unlike the key that sets it.
     */
    private String mAnchorLinkMicId;
    // 按采集类型统计的端到端延迟信息
    private HashMap<String, DelayCounter> mE2EDelayCounters;
    // 计算主播到主播网络延迟 = rtc_media_server_start - encode 或者 rtc_server_mixer_start - encode
    private DelayCounter mAnchorToAnchorNetworkDelayCounter;
    // 计算主播网络延迟 = (rtc_media_server_end - rtc_media_server_start) 或者 (rtc_server_mixer_end - rtc_server_mixer_start)
    private DelayCounter mAnchorNetworkDelayCounter;
    // 计算主播网到CDN网络延迟 = push_edge_ts - rtc_media_server_end 或者 push_edge_ts - rtc_server_mixer_end
    private DelayCounter mAnchorNetworkToCdnDelayCounter;
    // 计算rtc服务器合流成员流的时延 = rtc_server_mixer_end - rtc_server_mixer_start
    private DelayCounter mRtcServerMixerDelayCounter;
    // 计算rtc媒体服务器A到媒体合流服务器M2时延 = rtc_server_mixer_start - rtc_media_server_start
    private DelayCounter mRtcMediaServerToMixerM2DelayCounter;
    // 计算rtc服务器合流成员M2流的时延 = rtc_server_mixer_end - rtc_server_mixer_start
    private DelayCounter mRtcServerMixerM2DelayCounter;
    // 计算rtc媒体合流服务器M2到A媒体服务器合流流的时延 = rtc_media_server_end - rtc_server_mixer_end
    private DelayCounter mRtcMixerToMediaServerM2DelayCounter;
    // 计算主播端到CDN时延 = push_edge_ts - encode
    private DelayCounter mAnchorToCdnDelayCounter;
    // 计算CDN网络延迟 = pull_edge_ts - push_edge_ts
    private DelayCounter mCdnTotalDelayCounter;
    // 拉流相关延迟信息
    private HashMap<String, DelayCounter> mPullCounters;
    // 处理一些未能识别的sei信息的缓存，待收到有效信息后进行刷新
    private List<SeiRecord> mUnrecognizedSeiRecords = new LinkedList<>();

    /**
     * Map keys are field names looked up in video_e2e_delay, and map values carry the name used in
     * the report.
     */
    public E2EDelaySeiHelper() {
        TAG = "E2EDelaySeiHelper";
        mEnableE2EDelayReportFix = true;
        mAnchorLinkMicId = "";
        mE2EDelayCounters = new HashMap<>();
        mAnchorToAnchorNetworkDelayCounter = new DelayCounter("anchor_to_anet_delay");
        mAnchorNetworkDelayCounter = new DelayCounter("anet_delay");
        mAnchorNetworkToCdnDelayCounter = new DelayCounter("anet_to_cdn_delay");
        mRtcServerMixerDelayCounter = new DelayCounter("rtc_server_mixer_delay");
        mRtcMediaServerToMixerM2DelayCounter = new DelayCounter("rtc_media_server_to_mixer_m2_delay");
        mRtcServerMixerM2DelayCounter = new DelayCounter("rtc_server_mixer_m2_delay");
        mRtcMixerToMediaServerM2DelayCounter = new DelayCounter("rtc_mixer_to_media_server_m2_delay");
        mAnchorToCdnDelayCounter = new DelayCounter("anchor_to_cdn_delay");
        mCdnTotalDelayCounter = new DelayCounter("cdn_total_delay");
        mPullCounters = new HashMap<>();
        // Each capture key holds a capture timestamp, and its sample is renderDoneTime minus that
        // timestamp minus rtc_server_mixer_offset. An SEI with several capture keys adds to
        // several counters.
        mE2EDelayCounters.put("capture_camera", new DelayCounter("e2e_camera_delay"));
        mE2EDelayCounters.put("capture_screen", new DelayCounter("e2e_screen_delay"));
        mE2EDelayCounters.put("capture_window", new DelayCounter("e2e_window_delay"));
        mE2EDelayCounters.put("capture_analog", new DelayCounter("e2e_analog_delay"));
        mE2EDelayCounters.put("capture_game", new DelayCounter("e2e_game_delay"));
        mE2EDelayCounters.put("capture_fav", new DelayCounter("e2e_fav_delay"));
        mE2EDelayCounters.put("capture_bytelink", new DelayCounter("e2e_bytelink_delay"));
        // Both pull counters measure against formaterInTime rather than renderDoneTime. Only the
        // encode entry has the server offset subtracted.
        mPullCounters.put("pull_edge_ts", new DelayCounter("cdn_to_audience_delay"));
        mPullCounters.put("encode", new DelayCounter("transmission_total_delay"));
    }

    /**
     * A deferred SEI together with its already shifted times. Every field is filled before a
     * record is queued, so the -1 defaults are never read.
     */
    public class SeiRecord {
        public long mFormaterInTime = -1;
        public long mRenderDoneTime = -1;
        public JSONObject seiObject = null;

        private SeiRecord() {}
    }

    /**
     * Runs in three stages: learn the id from app_data, decide whether the SEI belongs to this
     * anchor, then add samples from video_e2e_delay. A JSONException from any stage propagates to
     * update, which logs it, so the rest of that SEI is skipped.
     */
    private void processInternal(long formaterInTime, long renderDoneTime, JSONObject seiObj) throws JSONException {
        if (seiObj.has("app_data")) {
            String app_data = seiObj.optString("app_data");
            // app_data must itself be JSON text. If it is not, the exception ends processing
            // before any delay field is read.
            JSONObject app_data_obj = new JSONObject(app_data);
            if (app_data_obj.has("anchor_link_mic_id")) {
                mAnchorLinkMicId = app_data_obj.optString("anchor_link_mic_id");
                MyLog.i(TAG, "update anchorLinkMicId, " + mAnchorLinkMicId);
                if (mEnableE2EDelayReportFix) {
                    if (!mUnrecognizedSeiRecords.isEmpty()) {
                        // Buffered records are replayed with their stored times before the current
                        // SEI's own delay fields are processed. The buffer is swapped out first, so
                        // a record that still sees an empty id is buffered again in the new list.
                        List<SeiRecord> records = mUnrecognizedSeiRecords;
                        mUnrecognizedSeiRecords = new LinkedList<>();
                        for (SeiRecord record : records) {
                            processInternal(record.mFormaterInTime, record.mRenderDoneTime, record.seiObject);
                        }
                    }
                }
            }
        }
        // Stays false for an SEI with no anchor_linkmic_id key, so such SEIs are counted on the
        // path used for other anchors.
        boolean bSelfAnchorSei = false;
        if (seiObj.has("anchor_linkmic_id")) {
            if (mEnableE2EDelayReportFix) {
                // 收到消息的时候，mAnchorLinkMicId可能还空着，后面再处理
                if (TextUtils.isEmpty(mAnchorLinkMicId)) {
                    MyLog.i(TAG, "anchor_linkmic_id not set, keep it for the future");
                    SeiRecord record = new SeiRecord();
                    record.mFormaterInTime = formaterInTime;
                    record.mRenderDoneTime = renderDoneTime;
                    record.seiObject = seiObj;
                    // The record waits until an app_data carrying the id arrives, or until reset
                    // (also run by getReport) drops it.
                    mUnrecognizedSeiRecords.add(record);
                    return;
                }
            }
            // A mismatched id drops the SEI entirely, so none of the counters receives data from
            // it.
            if (!TextUtils.equals(mAnchorLinkMicId, seiObj.optString("anchor_linkmic_id"))) {
                MyLog.i(TAG, "wrong anchor_linkmic_id, just drop it");
                return;
            }
            bSelfAnchorSei = true;
        }
        boolean bLikeRoomSei = false;
        if (seiObj.has("scene_type") && seiObj.optInt("scene_type") == 1) {
            bLikeRoomSei = true;
        }
        if (seiObj.has("video_e2e_delay")) {
            JSONObject delayJson = seiObj.optJSONObject("video_e2e_delay");
            if (delayJson == null) {
                MyLog.i(TAG, "fail to get video_e2e_delay");
                return;
            }
            // optLong yields 0 when the key is absent, so counters that subtract the offset then
            // use the raw difference.
            long mediaServerTimeDelta = delayJson.optLong("rtc_server_mixer_offset");
            // 大小岛延迟
            for (String field : mE2EDelayCounters.keySet()) {
                // Example: renderDoneTime 10500, capture_camera 10000 and offset 100 give a sample
                // of 400 for e2e_camera_delay.
                mE2EDelayCounters.get(field).updateData(renderDoneTime, delayJson, field, mediaServerTimeDelta);
            }
            // 媒体服务器端延迟
            boolean bNoRtcMediaServerData = (delayJson.optLong("rtc_media_server_end") == 0);
            if (!bSelfAnchorSei) {
                // Example without media server data: encode 1000, rtc_server_mixer_start 1080,
                // rtc_server_mixer_end 1120 and push_edge_ts 1200 give 80, 40 and 80 for the three
                // anchor counters.
                String mediaStartField = bNoRtcMediaServerData ? "rtc_server_mixer_start" : "rtc_media_server_start";
                String mediaEndField = bNoRtcMediaServerData ? "rtc_server_mixer_end" : "rtc_media_server_end";
                mAnchorToAnchorNetworkDelayCounter.updateData(delayJson, mediaStartField, "encode");
                mAnchorNetworkDelayCounter.updateData(delayJson, mediaEndField, mediaStartField);
                mAnchorNetworkToCdnDelayCounter.updateData(delayJson, "push_edge_ts", mediaEndField);
            }
            // The M2 counters need the room scene type and real media server timestamps. Any other
            // stream of this anchor only updates the plain mixer counter.
            if (bSelfAnchorSei) {
                // 体验自己的流的时候
                if (bLikeRoomSei && !bNoRtcMediaServerData) {
                    // 媒体服务器端的M2相关延迟
                    // 计算rtc媒体服务器M1到媒体合流服务器M2时延 = rtc_server_mixer_start - rtc_media_server_start
                    mRtcMediaServerToMixerM2DelayCounter.updateData(delayJson, "rtc_server_mixer_start", "rtc_media_server_start", mediaServerTimeDelta);
                    // 计算rtc服务器合流成员M2流的时延 = rtc_server_mixer_end - rtc_server_mixer_start
                    mRtcServerMixerM2DelayCounter.updateData(delayJson, "rtc_server_mixer_end", "rtc_server_mixer_start");
                    // 计算rtc媒体合流服务器M2到媒体服务器M1合流流的时延 = rtc_media_server_end - rtc_server_mixer_end
                    mRtcMixerToMediaServerM2DelayCounter.updateData(delayJson,"rtc_media_server_end", "rtc_server_mixer_end");
                } else {
                    // 普通流和小孤岛的a流
                    mRtcServerMixerDelayCounter.updateData(delayJson,"rtc_server_mixer_end", "rtc_server_mixer_start");
                }
            }
            // Every SEI that has video_e2e_delay reaches these counters, whatever its id outcome
            // was. Each counter still adds a sample only when both of its fields are present.
            mAnchorToCdnDelayCounter.updateData(delayJson, "push_edge_ts", "encode", mediaServerTimeDelta);
            mCdnTotalDelayCounter.updateData(delayJson,"pull_edge_ts", "push_edge_ts");
            // Example: formaterInTime 2000 and pull_edge_ts 1900 give 100 for
            // cdn_to_audience_delay.
            for (String field : mPullCounters.keySet()) {
                if (TextUtils.equals(field, "encode")) {
                    mPullCounters.get(field).updateData(formaterInTime, delayJson, field, mediaServerTimeDelta);
                } else {
                    mPullCounters.get(field).updateData(formaterInTime, delayJson, field, 0);
                }
            }
        }
    }

    /**
     * Counters without samples are left out, so an unmeasured metric is absent from the report
     * rather than reported as 0.
     */
    private void reportSingleCounter(JSONObject jsonObject, DelayCounter counter) throws JSONException {
        if (counter.hasData()) {
            jsonObject.put(counter.getReportField(), counter.getAverage());
        }
    }

    /**
     * Turning this off does not flush records that are already buffered. They are only replayed on
     * the next id update while it is on, unless reset drops them first.
     */
    public void enableE2EDelayReportFix(boolean bEnable) {
        mEnableE2EDelayReportFix = bEnable;
    }

    /**
     * Reading the report also clears it. A second call with no new update returns an empty object.
     */
    public JSONObject getReport() {
        JSONObject jsonObject = new JSONObject();
        try {
            // 端到端延迟
            for (DelayCounter counter : mE2EDelayCounters.values()) {
                if (counter.hasData()) {
                    jsonObject.put(counter.getReportField(), counter.getAverage());
                }
            }
            // 主播到MediaServer时延
            reportSingleCounter(jsonObject, mAnchorToAnchorNetworkDelayCounter);
            // 主播网络延迟
            reportSingleCounter(jsonObject, mAnchorNetworkDelayCounter);
            // 主播到CDN网络延迟
            reportSingleCounter(jsonObject, mAnchorNetworkToCdnDelayCounter);
            // rtc服务器合流成员流的时延
            reportSingleCounter(jsonObject, mRtcServerMixerDelayCounter);
            // rtc媒体服务器A到媒体合流服务器M2时延 = rtc_server_mixer_start - rtc_media_server_start
            reportSingleCounter(jsonObject, mRtcMediaServerToMixerM2DelayCounter);
            // rtc服务器合流成员M2流的时延 = rtc_server_mixer_end - rtc_server_mixer_start
            reportSingleCounter(jsonObject, mRtcServerMixerM2DelayCounter);
            // rtc媒体合流服务器M2到A媒体服务器合流流的时延 = rtc_media_server_end - rtc_server_mixer_end
            reportSingleCounter(jsonObject, mRtcMixerToMediaServerM2DelayCounter);
            // 主播端到CDN时延
            reportSingleCounter(jsonObject, mAnchorToCdnDelayCounter);
            // CDN网络延迟
            reportSingleCounter(jsonObject, mCdnTotalDelayCounter);
            // 拉流相关延迟信息
            for (DelayCounter counter : mPullCounters.values()) {
                if (counter.hasData()) {
                    jsonObject.put(counter.getReportField(), counter.getAverage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so a partly built report is returned and every sample
        // is discarded either way.
        reset();
        return jsonObject;
    }

    /**
     * Clears samples and the pending SEI buffer but keeps the learned anchor id and the fix flag,
     * so matching continues across reports.
     */
    public void reset() {
        for (DelayCounter counter : mE2EDelayCounters.values()) {
            counter.reset();
        }
        mAnchorToAnchorNetworkDelayCounter.reset();

         // 主播网络延迟
        mAnchorNetworkDelayCounter.reset();
        // 主播网到CDN的网络延迟
        mAnchorNetworkToCdnDelayCounter.reset();
        // rtc服务器合流成员流的时延
        mRtcServerMixerDelayCounter.reset();
        // rtc媒体服务器A到媒体合流服务器M2时延 = rtc_server_mixer_start - rtc_media_server_start
        mRtcMediaServerToMixerM2DelayCounter.reset();
        // rtc服务器合流成员M2流的时延 = rtc_server_mixer_end - rtc_server_mixer_start
        mRtcServerMixerM2DelayCounter.reset();
        // rtc媒体合流服务器M2到A媒体服务器合流流的时延 = rtc_media_server_end - rtc_server_mixer_end
        mRtcMixerToMediaServerM2DelayCounter.reset();
        // 主播到CDN时延
        mAnchorToCdnDelayCounter.reset();
        // CDN总延迟
        mCdnTotalDelayCounter.reset();
        // 拉流相关延迟
        for (DelayCounter counter : mPullCounters.values()) {
            counter.reset();
        }
        mUnrecognizedSeiRecords.clear();
    }

    /**
     * Returns without effect if info is empty or lacks either time. Malformed JSON is only logged,
     * and info without sei_data is ignored.
     */
    public void update(long timediff, String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        long formaterInTime = -1;
        long renderDoneTime = -1;
        try {
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.has("formater_in_time")) {
                formaterInTime = jsonObject.optLong("formater_in_time");
            } else {
                return;
            }
            if (jsonObject.has("render_done_time")) {
                renderDoneTime = jsonObject.optLong("render_done_time");
            } else {
                return;
            }
            if (jsonObject.has("sei_data")) {
                String sei = jsonObject.optString("sei_data");
                MyLog.i(TAG, "parsed data, formater_in_time:" + formaterInTime + ", render_done_time:" + renderDoneTime + ", sei_data:" + sei);
                JSONObject seiObj = new JSONObject(sei);
                // Example: timediff -50 and render_done_time 10550 give 10500. That shifted value
                // is used for every sample of this SEI, including when it is replayed later.
                long formaterInTimeAdjust = formaterInTime + timediff;
                long renderDoneTimeAdjust = renderDoneTime + timediff;
                MyLog.i(TAG, "timediff:" + timediff + ", formaterInTime:" + formaterInTimeAdjust + ", renderDoneTime:" + renderDoneTimeAdjust);
                processInternal(formaterInTimeAdjust, renderDoneTimeAdjust, seiObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a running sum and count of samples. Each update adds one sample only when the fields
     * it needs exist.
     */
    public class DelayCounter {
        private String mReportField;
        private int cnt = 0;
        private long sum = 0;

        public DelayCounter(String name) {
            mReportField = name;
        }

        public Long getAverage() {
            if (cnt == 0) return 0L;
            // Uses integer division that truncates toward zero: sum 1001 over 2 gives 500, and -3
            // over 2 gives -1. Negative samples are not filtered.
            return sum / cnt;
        }

        public String getReportField() {
            return mReportField;
        }

        public boolean hasData() {
            return cnt != 0;
        }

        public void reset() {
            sum = 0;
            cnt = 0;
        }

        /**
         * Sample is now minus the field's value minus timediff.
         */
        public void updateData(long now, JSONObject json, String field, long timediff) {
            if (json.has(field)) {
                sum += (now - json.optLong(field) - timediff);
                cnt ++;
            }
        }

        public void updateData(JSONObject json, String leftField, String rightField) {
            updateData(json, leftField, rightField, 0);
        }

        /**
         * Sample is leftField minus rightField minus timediff. Both keys must be present, but a
         * present key whose value is not numeric counts as 0.
         */
        public void updateData(JSONObject json, String leftField, String rightField, long timediff) {
            if (json.has(leftField) && json.has(rightField)) {
                sum += (json.optLong(leftField) - json.optLong(rightField) - timediff);
                cnt ++;
            }
        }
    }
}

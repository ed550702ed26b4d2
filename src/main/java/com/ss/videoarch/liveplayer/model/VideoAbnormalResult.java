/*
 * Buffers parsed JSON detection records up to a fixed count and summarizes them on request.
 * updateDetectResult appends each string's object, and getDetectResult counts code-7 records, sums
 * their black_check_count and returns those totals with the list. Both methods lock one shared
 * object, so calls may come from different threads.
 */
package com.ss.videoarch.liveplayer.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAbnormalResult {
    private JSONArray mVideoAbnormalList = null;
    private final Object mLock = new Object();
	private int mRecordCountThreshold;

	public VideoAbnormalResult(int recordCountThreshold) {
		mRecordCountThreshold = recordCountThreshold;
	}

    public JSONObject getDetectResult() {
		synchronized (mLock) {
			JSONObject info = null;
			try {
				// An empty or never-filled list yields null, not an empty object.
				if (mVideoAbnormalList != null && mVideoAbnormalList.length() > 0) {
					int isBlackout = 0;
					int blackCheckCount = 0;
					int blackAbnormalCount = 0;
					for (int i = 0; i < mVideoAbnormalList.length(); i++) {
						JSONObject record = mVideoAbnormalList.optJSONObject(i);
						if (record != null && record.optInt("code") == 7) {
							blackAbnormalCount++;
							// optInt yields 0 when black_check_count is missing.
							blackCheckCount += record.optInt("black_check_count");
						}
					}
					isBlackout = (blackAbnormalCount > 0) ? 1 : 0;

					info = new JSONObject();
					info.put("video_abnormal_info", mVideoAbnormalList);
					info.put("is_blackout", isBlackout);
					info.put("black_check_count", blackCheckCount);
					info.put("black_abnormal_count", blackAbnormalCount);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
    }

	public void updateDetectResult(String result) {
		if (TextUtils.isEmpty(result)) {
			return;
		}

		synchronized (mLock) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (mVideoAbnormalList == null) {
					mVideoAbnormalList = new JSONArray();
				}
				// Later records are dropped: with threshold 3, five updates keep the first three.
				if (mVideoAbnormalList.length() < mRecordCountThreshold) {
					mVideoAbnormalList.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

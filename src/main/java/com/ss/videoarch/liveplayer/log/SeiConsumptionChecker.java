/*
 * Tracks whether SEI arrivals keep up with a configured interval and keeps a SeiConsumptionType
 * code for the outcome. startCheck records a start time. seiArrived and a periodic timingArrived
 * then compare the time since the last SEI (or since the start, if none has come) against the
 * interval, and seiConsumptionType reads the latest code. Both comparisons do nothing while not
 * checking or when the interval is 0.
 */
package com.ss.videoarch.liveplayer.log;

public class SeiConsumptionChecker {
    private static final String SEI_CONSUMPTION_LOG_TAG = "SeiConsumption";

    // 单位为毫秒
    private int mCheckInterval;
    /**
     * -1 means not checking; mLastSeiTime uses -1 for no SEI seen since startCheck.
     */
    private long mStartCheckTime = -1;
    private long mLastSeiTime = -1;

    /**
     * Not reset by stopCheck, so the code from a previous check stays visible until a new event
     * overwrites it.
     */
    private int mSeiConsumptionType = SeiConsumptionType.SEI_CONSUMPTION_UNKNOW;

    // interval 单位为秒
    public SeiConsumptionChecker(int interval) {
        mCheckInterval = interval * 1000;
    }

    public boolean isChecking() {
        return mStartCheckTime != -1;
    }

    public void seiArrived() {
        if (0 == mCheckInterval) {
            return;
        }
        if (mStartCheckTime != -1) {
            long timeNow = System.currentTimeMillis();
            // With interval 5 s (5000 ms), an SEI 6000 ms after the previous one (or after
            // startCheck) sets BIG_INTERVAL; one 3000 ms after sets SUCCESS.
            long lastStamp = mLastSeiTime == -1 ? mStartCheckTime : mLastSeiTime;
            long distance = timeNow - lastStamp;
            if (distance > mCheckInterval) {
                mSeiConsumptionType = SeiConsumptionType.SEI_CONSUMPTION_BIG_INTERVAL;
                MyLog.e(SEI_CONSUMPTION_LOG_TAG, "sei consumption with big interval in seiArrived");
            } else {
                mSeiConsumptionType = SeiConsumptionType.SEI_CONSUMPTION_SUCCESS;
                MyLog.e(SEI_CONSUMPTION_LOG_TAG, "sei consumption success");
            }
            mLastSeiTime = timeNow;
        }
    }

    public int seiConsumptionType() {
        MyLog.e(SEI_CONSUMPTION_LOG_TAG, "current sei consumption type is " + mSeiConsumptionType);
        return mSeiConsumptionType;
    }

    public void startCheck() {
        if (mStartCheckTime == -1) {
            mStartCheckTime = System.currentTimeMillis();
            MyLog.e(SEI_CONSUMPTION_LOG_TAG, "start check");
        }
    }

    public void stopCheck() {
        if (mStartCheckTime != -1) {
            mStartCheckTime = -1;
            mLastSeiTime = -1;
            MyLog.e(SEI_CONSUMPTION_LOG_TAG, "stop check");
        }
    }

    public void timingArrived() {
        if (0 == mCheckInterval) {
            return;
        }

        MyLog.e(SEI_CONSUMPTION_LOG_TAG, "sei consumption timing arrived");
        if (mStartCheckTime != -1) {
            long timeNow = System.currentTimeMillis();
            // Only this timer path can report MISSING, and it never sets SUCCESS, so a good result
            // comes only from seiArrived.
            if (mLastSeiTime != -1) {
                long distance = timeNow - mLastSeiTime;
                if (distance > mCheckInterval) {
                    mSeiConsumptionType = SeiConsumptionType.SEI_CONSUMPTION_BIG_INTERVAL;
                    MyLog.e(SEI_CONSUMPTION_LOG_TAG, "sei consumption with big interval in timingArrived");
                }
            } else {
                long distance = timeNow - mStartCheckTime;
                if (distance > mCheckInterval) {
                    mSeiConsumptionType = SeiConsumptionType.SEI_CONSUMPTION_MISSING;
                    MyLog.e(SEI_CONSUMPTION_LOG_TAG, "sei consumption with missing in timingArrived");
                }
            }
        }
    }

    // interval 单位为秒
    public void updateInterval(int interval) {
        MyLog.e(SEI_CONSUMPTION_LOG_TAG, "update check interval to " + interval);
        // Takes effect on the next comparison; the running start and last-SEI times are kept.
        mCheckInterval = interval * 1000;
    }
}

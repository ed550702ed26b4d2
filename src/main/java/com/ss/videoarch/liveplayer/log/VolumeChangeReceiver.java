/*
 * Coalesces bursts of volume-change broadcasts into one listener callback delivered 200 ms after
 * the first broadcast of the burst.
 */
package com.ss.videoarch.liveplayer.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class VolumeChangeReceiver extends BroadcastReceiver {
    private Handler mHandler = null;
    private boolean isVolumeChangePending = false;
    private VolumeChangeListener mVolumeChangeListener;
    private static final long DELAY_MILLIS = 200;

    public interface VolumeChangeListener {
        void onVolumeChanged();
    }

    public VolumeChangeReceiver() {
        // The no-argument Handler binds to the constructing thread's Looper, so the receiver must
        // be created on a thread that has one, and callbacks run there.
        mHandler = new Handler();
    }

    private void handleVolumeChange() {
        if (mVolumeChangeListener != null) {
            mVolumeChangeListener.onVolumeChanged();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            // Broadcasts arriving while a callback is pending are dropped; the flag clears only
            // after the listener runs, so the next broadcast opens a new 200 ms window.
            if (!isVolumeChangePending) {
                isVolumeChangePending = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleVolumeChange();
                        isVolumeChangePending = false;
                    }
                }, DELAY_MILLIS);
            }
        }
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mVolumeChangeListener = listener;
    }
}

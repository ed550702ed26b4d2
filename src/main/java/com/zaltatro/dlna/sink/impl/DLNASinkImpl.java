/*
 * Keeps the configuration and listeners given by the setters, and builds a SinkDevice only when
 * startServer's task runs on the Dispatcher. In that task, syncInitDevice replaces any earlier
 * device, then the stored name, listeners, flags and manufacturer are copied into the new device
 * before it starts. A setter called after the copy changes only the field, not the running device,
 * until the next start. stopServer detaches the device at once, stops it on singleThreadExecutor
 * and waits up to one second for the stop. Outcomes reach serverListener as onStart(1), onStop(1)
 * or onError(1, code, -1), always with service id 1.
 */
package com.zaltatro.dlna.sink.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.NetworkMonitor;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.InvalidDescriptionException;
import com.zaltatro.dlna.sink.api.IActionControl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DLNASinkImpl implements IDLNASink {
    public static final String TAG = "DLNASinkImpl";

    public Context context;
    /**
     * Written by the Dispatcher task and by stopServer, and read from the caller's thread. Being
     * volatile makes each assignment visible across these threads.
     */
    public volatile SinkDevice device;
    public IReverseControl reverseControl;
    public IMultipleReverseControl multipleReverseControl;
    public IActionListener actionListener;
    /**
     * A single instance for the life of this object, so getActionControl returns the same object
     * across restarts. Each start hands it the new device through setSinkDevice.
     */
    public ActionControl actionControl = new ActionControl();
    public IServerListener serverListener;
    public IPreemptListener preemptListener;
    public String deviceName;
    public String manufacturer;
    public boolean isMultipleCast = false;
    /**
     * Device stops run here one at a time, in the order stopServer queued them.
     */
    public ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Runs inside the Dispatcher task. A device left running by an earlier start is stopped and
     * cleared first. On a null context or a description failure it reports error 10010 and leaves
     * device unassigned, so startServer then stops at its null check.
     */
    private void syncInitDevice() {
        if (device != null) {
            device.stop();
            device = null;
        }
        if (context == null) {
            Monitor.sendSinkEvent("BDDLNA_Start_Server_Failure", "context is null");
            if (serverListener != null) {
                serverListener.onError(1, 10010, -1);
            }
            return;
        } else {
            try {
                FileManager.init(context);
                device = new SinkDevice(context);
            } catch (InvalidDescriptionException ex) {
                Monitor.sendSinkEvent("BDDLNA_Start_Server_Failure", ex.getMessage());
                if (serverListener != null) {
                    serverListener.onError(1, 10010, -1);
                }
            }
        }
    }

    public void bindSdk(Context context, String password) {
        // Only the context is kept; the password is not stored.
        this.context = context;
    }

    @Override
    public IActionControl getActionControl() {
        return actionControl;
    }

    @Override
    public void notifyPreempt(boolean userID, ClientInfo authorizationInfo) {
        // A notification arriving before any start, after a failed start or after stopServer is
        // dropped without any callback.
        if (device == null) {
            return;
        }
        device.notifyPreempt(userID, authorizationInfo);
    }

    @Override
    public void setActionListener(IActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public void setMultipleCast(boolean multipleCast) {
        isMultipleCast = multipleCast;
    }

    @Override
    public void setMultipleReverseControl(IMultipleReverseControl multipleControl) {
        this.multipleReverseControl = multipleControl;
    }

    @Override
    public void setPreemptListener(IPreemptListener listener) {
        this.preemptListener = listener;
    }

    @Override
    public void setReverseControl(IReverseControl reverseControl) {
        this.reverseControl = reverseControl;
    }

    @Override
    public void setServerListener(IServerListener serverListener) {
        this.serverListener = serverListener;
    }

    @Override
    public void startServer() {
        // This check runs on the calling thread before anything is queued. With no network, the
        // only results are a log line and a monitor event; no listener is called.
        if (NetworkMonitor.getCurrentNetworkType(context) == NetworkMonitor.NetworkType.NONE) {
            Logger.i(TAG, "start HTTP Server failure cause network not connected");
            Monitor.sendSinkEvent("BDDLNA_Start_Server_Info",
                    "start server failure, cause network NONE");
            return;
        }

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                syncInitDevice();

                // A null device means syncInitDevice has already reported error 10010, so nothing
                // more is sent here.
                if (device == null) {
                    return;
                }

                // The fields are read when the task runs, not when startServer was called, so
                // setters called in between still apply.
                device.setDeviceName(deviceName);
                device.setDLNAVersion("2.1.7.256");
                device.setReverseControl(reverseControl);
                device.setDeviceListener(actionListener);
                device.setPreemptListener(preemptListener);
                device.setMultipleCast(isMultipleCast);
                device.setMultipleReverseControl(multipleReverseControl);
                device.setServerListener(serverListener);
                // A null or empty manufacturer leaves the device's own default in place.
                if (!TextUtils.isEmpty(manufacturer)) {
                    device.setManufacture(manufacturer);
                }
                boolean result = device.start();
                // The device is bound even when start returned false, so actionControl always
                // points at the newest device.
                actionControl.setSinkDevice(device);
                if (result) {
                    if (serverListener != null) {
                        serverListener.onStart(1);
                        Logger.i(TAG, "onStart");
                    }
                    Monitor.sendSinkEvent("BDDLNA_Start_Server_Success", "");
                } else {
                    if (serverListener != null) {
                        serverListener.onError(1,
                                10008, -1);
                        Logger.i(TAG, "onError 10008 -1");
                    }
                    Monitor.sendSinkEvent("BDDLNA_Start_Server_Failure", "");
                }
            }
        });
    }

    /**
     * Guards the stopped flag used in the handshake between stopServer and its worker.
     */
    public Object mLock = new Object();
    @Override
    public void stopServer() {
        Logger.d(TAG, "stopServer");
        final SinkDevice stopping = device;
        // A one-element array, so the lambda can set the flag that the waiting thread checks.
        final boolean[] stopped = {false};
        if (stopping == null) {
            if (serverListener != null) {
                serverListener.onError(1, 10009, -1);
                Logger.i(TAG, "onError 10009 -1");
            }
            return;
        } else {
            // Clearing device here, in call order, lets a later startServer build a new one that
            // the worker cannot touch, and makes a repeated stopServer report 10009.
            device = null;
            singleThreadExecutor.execute(() -> {
                if (stopping != null) {
                    stopping.stop();
                }
                Logger.d(TAG, "will onStop, serviceId:1");
                synchronized (mLock) {
                    stopped[0] = true;
                    mLock.notifyAll();
                }
                // The field is read when the worker runs, so a listener set in the meantime is the
                // one that receives onStop. onStop fires after notifyAll, so stopServer may
                // already have returned by then.
                IServerListener serverListener = this.serverListener;
                if (serverListener != null) {
                    serverListener.onStop(1);
                    Logger.i(TAG, "onStop");
                }
            });
        }
        // Wait briefly for the worker thread to stop the device
        synchronized (mLock) {
            try {
                // The flag is checked under the lock, so a worker that finished first is not
                // waited for. After the one-second timeout the method returns while the stop may
                // still be running, and an interrupt ends the wait with only a stack trace.
                if (!stopped[0]) {
                    mLock.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

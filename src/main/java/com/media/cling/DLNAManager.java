package com.media.cling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

import java.util.List;

/**
 * DLNA device discovery: one control point for the app, the list of devices it has found and a
 * listener told (on the main thread) whenever that list may have changed.
 */
public class DLNAManager {

    public interface DeviceRefreshListener {
        void onDeviceRefresh();
    }

    private static DLNAManager instance;

    private final ControlPoint controlPoint = new ControlPoint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceRefreshListener refreshListener;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshListener != null) refreshListener.onDeviceRefresh();
        }
    };

    public static synchronized DLNAManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLNAManager();
        }
        return instance;
    }

    private DLNAManager() {
        controlPoint.addListener(new ControlPoint.DeviceListener() {
            @Override
            public void deviceAdded(Device device) {
                notifyRefresh();
            }
        });
    }

    /** Only the latest listener is told. */
    public void setOnDeviceRefreshListener(DeviceRefreshListener listener) {
        refreshListener = listener;
    }

    /** Searches the network; the listener hears of the result. */
    public void search() {
        controlPoint.search();
        notifyRefresh();
    }

    /** The devices found so far (a copy). */
    public List<Device> getDeviceList() {
        return controlPoint.getDevices();
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    private void notifyRefresh() {
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }
}

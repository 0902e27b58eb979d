// Stand-in for Cling's ControlPoint (org.fourthline.cling.controlpoint): a plain stand-in, no network; the devices a search finds are the ones handed to it with addDevice, and actions run on the main looper in the order sent.
package org.fourthline.cling.controlpoint;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

public class ControlPoint {

    /** Devices appearing, as a registry listener hears them. */
    public interface DeviceListener {
        void deviceAdded(Device device);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Device> devices = new ArrayList<>();
    private final List<DeviceListener> listeners = new ArrayList<>();

    public void addListener(DeviceListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** A device on the network announces itself. */
    public void addDevice(final Device device) {
        synchronized (devices) {
            if (devices.contains(device)) return;
            devices.add(device);
        }
        for (DeviceListener l : listeners()) l.deviceAdded(device);
    }

    public List<Device> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    /** Searches the network: each known device answers again. */
    public void search() {
        for (Device device : getDevices()) {
            for (DeviceListener l : listeners()) l.deviceAdded(device);
        }
    }

    /** Sends the action to its device; the answer comes on the main looper. */
    public void execute(final ActionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Device device = callback.device;
                boolean reachable;
                synchronized (devices) {
                    reachable = devices.contains(device);
                }
                if (!reachable) {
                    callback.failure("device not reachable");
                    return;
                }
                Object result;
                try {
                    result = callback.invoke(device);
                } catch (Exception e) {
                    callback.failure(e.getMessage());
                    return;
                }
                callback.success(result);
            }
        });
    }

    private List<DeviceListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}

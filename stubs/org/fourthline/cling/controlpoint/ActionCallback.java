// Stand-in for Cling's ActionCallback (org.fourthline.cling.controlpoint): one action sent to a device and its answer.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;

public abstract class ActionCallback {

    protected final Device device;

    protected ActionCallback(Device device) {
        this.device = device;
    }

    /** What the device does for the action; its result goes to success. */
    protected abstract Object invoke(Device device) throws Exception;

    public abstract void success(Object result);

    public abstract void failure(String message);
}

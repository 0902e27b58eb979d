// Stand-in for Cling (org.fourthline.cling.model.meta): the identity (UDN) of a UPnP device.
package org.fourthline.cling.model.meta;

public class DeviceIdentity {
    private final String udn;

    public DeviceIdentity(String udn) {
        this.udn = udn;
    }

    @Override
    public String toString() {
        return "(DeviceIdentity) UDN: " + udn;
    }
}

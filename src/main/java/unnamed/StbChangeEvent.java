/*
 * Immutable notice to StbListeners that a UPnP STB device appeared (changeType 1) or disappeared
 * (changeType 2), with the manager as source.
 */
package unnamed;

import java.util.EventObject;

import org.cybergarage.upnp.Device;

public final class StbChangeEvent extends EventObject {
    public final int changeType;
    public final Device device;

    public StbChangeEvent(Object source, Device device, int changeType) {
        super(source);
        this.changeType = changeType;
        this.device = device;
    }
}

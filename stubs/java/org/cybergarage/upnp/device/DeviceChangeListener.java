// Stand-in for org.cybergarage.upnp.device.DeviceChangeListener of CyberLink for Java (UPnP library, not served).
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

/**
 * Told by the ControlPoint when a root device is found on the network or leaves it.
 */
public interface DeviceChangeListener {

    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}

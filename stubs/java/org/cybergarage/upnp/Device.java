// Stand-in for org.cybergarage.upnp.Device of CyberLink for Java (UPnP library, not served): a root device read from its description.
package org.cybergarage.upnp;

import org.w3c.dom.Element;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A root device found by the ControlPoint, with the services of its description.
 */
public class Device {

    private final String deviceType;
    private final String friendlyName;
    private final String udn;
    final List<Service> services = new ArrayList<Service>();

    /**
     * @param device the device element of the description
     * @param location the description URL, base of the relative service URLs
     * @param usnUdn the UDN from the SSDP USN, used if the description has none
     */
    Device(Element device, URL location, String usnUdn) throws IOException {
        if (device == null) {
            throw new IOException("no device in " + location);
        }
        deviceType = ControlPoint.childText(device, "deviceType");
        friendlyName = ControlPoint.childText(device, "friendlyName");
        String descriptionUdn = ControlPoint.childText(device, "UDN");
        udn = descriptionUdn != null && descriptionUdn.length() > 0 ? descriptionUdn : usnUdn;
        for (Element service : ControlPoint.children(ControlPoint.child(device, "serviceList"), "service")) {
            services.add(new Service(service, location));
        }
    }

    public boolean isDeviceType(String type) {
        return type != null && type.equals(deviceType);
    }

    /**
     * The service with this service type or service id, or null.
     */
    public Service getService(String name) {
        for (Service service : services) {
            if (name != null && (name.equals(service.serviceType) || name.equals(service.getServiceID()))) {
                return service;
            }
        }
        return null;
    }

    public String getUDN() {
        return udn;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}

// Stand-in for org.cybergarage.upnp.Service of CyberLink for Java (UPnP library, not served): a device service with the actions of its SCPD.
package org.cybergarage.upnp;

import org.w3c.dom.Element;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A service of a Device: its control and event URLs and the actions read from its SCPD. sid is
 * the subscription id while the ControlPoint is subscribed to its events.
 */
public class Service {

    final String serviceType;
    private final String serviceID;
    final URL controlURL;
    final URL eventSubURL;
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
    String sid;

    Service(Element service, URL location) throws IOException {
        serviceType = ControlPoint.childText(service, "serviceType");
        serviceID = ControlPoint.childText(service, "serviceId");
        controlURL = new URL(location, ControlPoint.childText(service, "controlURL"));
        eventSubURL = new URL(location, ControlPoint.childText(service, "eventSubURL"));
        URL scpdURL = new URL(location, ControlPoint.childText(service, "SCPDURL"));
        Element scpd = ControlPoint.parseXml(ControlPoint.http("GET", scpdURL, null, null).body).getDocumentElement();
        for (Element action : ControlPoint.children(ControlPoint.child(scpd, "actionList"), "action")) {
            List<String> inArguments = new ArrayList<String>();
            for (Element argument : ControlPoint.children(ControlPoint.child(action, "argumentList"), "argument")) {
                if ("in".equals(ControlPoint.childText(argument, "direction"))) {
                    inArguments.add(ControlPoint.childText(argument, "name"));
                }
            }
            String name = ControlPoint.childText(action, "name");
            actions.put(name, new Action(this, name, inArguments));
        }
    }

    public String getServiceID() {
        return serviceID;
    }

    public Action getAction(String name) {
        return actions.get(name);
    }
}

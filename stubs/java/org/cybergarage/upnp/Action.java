// Stand-in for org.cybergarage.upnp.Action of CyberLink for Java (UPnP library, not served): a service action invoked over SOAP.
package org.cybergarage.upnp;

import org.w3c.dom.Element;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An action of a Service. postwithArguments sends it (SOAP over HTTP POST to the control URL)
 * with the input arguments of the SCPD, taking their values from the map (empty when absent,
 * entries that are no input argument are not sent); responseArguments gives the output
 * arguments of the last successful call made by the calling thread.
 */
public class Action {

    private final Service service;
    private final String name;
    private final List<String> inArguments;
    private final ThreadLocal<HashMap<String, String>> response = new ThreadLocal<HashMap<String, String>>();

    Action(Service service, String name, List<String> inArguments) {
        this.service = service;
        this.name = name;
        this.inArguments = inArguments;
    }

    /**
     * @return true if the device carried out the action (HTTP 200), false on a UPnP error or a
     *         network failure
     */
    public boolean postwithArguments(HashMap<String, String> arguments) {
        response.remove();
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        body.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        body.append("<u:").append(name).append(" xmlns:u=\"").append(service.serviceType).append("\">");
        for (String argument : inArguments) {
            String value = arguments.get(argument);
            body.append('<').append(argument).append('>').append(ControlPoint.escapeXml(value != null ? value : "")).append("</").append(argument).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
        headers.put("SOAPACTION", "\"" + service.serviceType + "#" + name + "\"");
        try {
            ControlPoint.HTTPMessage reply = ControlPoint.http("POST", service.controlURL, headers, body.toString());
            if (reply.status() != 200) {
                return false;
            }
            Element soapBody = ControlPoint.child(ControlPoint.parseXml(reply.body).getDocumentElement(), "Body");
            HashMap<String, String> outputs = new HashMap<String, String>();
            for (Element argument : ControlPoint.children(ControlPoint.child(soapBody, null), null)) {
                String argumentName = argument.getLocalName() != null ? argument.getLocalName() : argument.getNodeName();
                outputs.put(argumentName, argument.getTextContent());
            }
            response.set(outputs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public HashMap<String, String> responseArguments() {
        return response.get();
    }
}

// Stand-in for org.cybergarage.upnp.event.EventListener of CyberLink for Java (UPnP library, not served).
package org.cybergarage.upnp.event;

/**
 * Told by the ControlPoint of each evented state variable a subscribed service sends (GENA NOTIFY).
 */
public interface EventListener {

    /**
     * @param uuid the subscription id (SID) of the service that sent the event
     * @param seq the event key (SEQ)
     * @param varName the state variable
     * @param value its new value
     */
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}

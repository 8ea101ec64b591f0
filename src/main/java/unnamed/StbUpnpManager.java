/*
 * Owns the single UPnP control point used to find set-top boxes, send them actions and receive
 * their event notifications. getInstance creates the manager once and starts the control point.
 * Its device-change callbacks become StbChangeEvents delivered to StbListeners on a dispatcher
 * thread, and its event notifications are routed by service ID to the service objects in the
 * static services map. sendActionToDevice and subscribe resolve a device by uuid, falling back to
 * the manager's uuid field. stopControlPoint tears this down and forgets the instance, so the next
 * getInstance builds a new one.
 */
package unnamed;

import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.log.Logger;

import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;

public class StbUpnpManager {
    private static StbUpnpManager instance = null;
    /**
     * Keyed by service ID. Each value is cast to Observable in getService and to UpdateListener in
     * eventListener, so each registered service object must be both. Being static, the map
     * outlives stopControlPoint.
     */
    private static final HashMap services = new HashMap();
    public ControlPoint controlPoint;
    public String uuid;
    /**
     * Exceptions from one listener are caught, so the remaining listeners still receive the event.
     */
    public final ListenerDispatcher dispatcher = new ThreadedEventDispatcher(new EventDispatcher() {
        @Override
        public final void dispatch(EventListener[] ls, EventObject e) {
            StbListener[] listeners = (StbListener[]) ls;
            StbChangeEvent event = (StbChangeEvent) e;
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].stbChanged(event);
                } catch (Throwable e2) {
                    if (Logger.isDebugEnabled()) {
                        Logger.log(1, this, "dispatch");
                    }
                }
            }
        }
    }, StbListener.class);
    private DeviceChangeListener deviceListener = new DeviceChangeListener() {
        private void notifyChange(Device device, boolean added) {
            // changeType 1 means the device was added and 2 that it was removed.
            StbUpnpManager.this.dispatcher.dispatch(new StbChangeEvent(StbUpnpManager.this, device, added ? 1 : 2));
        }

        @Override
        public final void deviceRemoved(Device device) {
            if (device.isDeviceType("urn:nds-com:device:STBUPNP:1")) {
                notifyChange(device, false);
            }
        }

        @Override
        public final void deviceAdded(Device device) {
            if (device.isDeviceType("urn:nds-com:device:STBUPNP:1")) {
                notifyChange(device, true);
            }
        }
    };
    private org.cybergarage.upnp.event.EventListener eventListener = new org.cybergarage.upnp.event.EventListener() {
        @Override
        public final void eventNotifyReceived(String uuid, long seq, String varName, String value) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, this, "eventNotifyReceived", new StringBuffer().append(" Service uuid : " + uuid).append(" Variable Name : " + varName).append(" value : " + value).toString());
            }
            UpdateListener listener;
            // The uuid here is the subscription id, which the control point maps back to the
            // subscribed service. Notifications for services whose ID is not registered are
            // dropped.
            Service service = StbUpnpManager.this.controlPoint.getSubscriberService(uuid);
            if (service != null && StbUpnpManager.services.keySet().contains(service.getServiceID())) {
                listener = (UpdateListener) StbUpnpManager.services.get(service.getServiceID());
                listener.onUpdate(varName, value);
            }
        }
    };

    static {
        services.put(VolumeService.getServiceId(), new VolumeService());
        services.put(StbStateService.getServiceId(), new StbStateService());
        services.put(ChannelListService.getServiceId(), new ChannelListService());
        services.put(ChannelService.getServiceId(), new ChannelService());
        services.put(SelectedChannelService.getServiceId(), new SelectedChannelService());
        services.put(EditorialService.getServiceId(), new EditorialService());
    }

    private StbUpnpManager() {
    }

    private synchronized void startControlPoint() {
        if (this.controlPoint == null) {
            this.controlPoint = new ControlPoint();
            this.controlPoint.setNMPRMode(true);
            this.controlPoint.addDeviceChangeListener(this.deviceListener);
            this.controlPoint.addEventListener(this.eventListener);
            // Listeners are registered before start so no early device or event callback is lost;
            // search then asks devices on the network to announce themselves.
            this.controlPoint.start();
            this.controlPoint.search();
        }
    }

    public final synchronized void stopControlPoint() {
        if (this.controlPoint != null) {
            this.controlPoint.unsubscribe();
            this.controlPoint.removeDeviceChangeListener(this.deviceListener);
            this.controlPoint.removeEventListener(this.eventListener);
            this.controlPoint.stop();
            this.controlPoint = null;
            // Clearing instance makes the next getInstance create a fresh manager and control
            // point; a caller still holding this object sees a null controlPoint.
            instance = null;
        }
    }

    public static StbUpnpManager getInstance() {
        StbUpnpManager manager;
        synchronized (StbUpnpManager.class) {
            if (instance == null) {
                instance = new StbUpnpManager();
            }
            manager = instance;
        }
        // Called outside the class lock. startControlPoint is synchronized on the manager and
        // builds a control point only when none exists, so repeat calls do nothing.
        manager.startControlPoint();
        return manager;
    }

    private Device findDevice(String uuid) {
        return this.controlPoint.getDevice(uuid);
    }

    public static Observable getService(String serviceId) {
        return (Observable) services.get(serviceId);
    }

    /**
     * If the connected STB's uuid cannot be obtained (or no STB is connected), sendActionToDevice
     * falls back to the manager's own uuid.
     */
    static ActionResult sendAction(String actionName, String serviceId, HashMap<String, String> args) {
        String deviceUuid = null;
        try {
            RCStb stb = RCManager.getInstance().getConnectedSTB();
            deviceUuid = stb != null ? stb.getUuid() : null;
        } catch (RCException e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(1, StbUpnpManager.class.getName(), "sendAction");
            }
        }
        return sendActionToDevice(actionName, serviceId, deviceUuid, args);
    }

    /**
     * Returns ActionResult.EMPTY when the device, service or action is not found, or when no
     * attached device uuid is available; otherwise success reflects postwithArguments.
     */
    static ActionResult sendActionToDevice(String actionName, String serviceId, String deviceUuid, HashMap<String, String> args) {
        ActionResult actionResult;
        StbUpnpManager upnpManager = getInstance();
        if (deviceUuid == null) {
            deviceUuid = upnpManager.uuid;
        }
        Device device = upnpManager.findDevice(deviceUuid);
        if (device == null) {
            actionResult = ActionResult.EMPTY;
        } else {
            Service service = device.getService(serviceId);
            if (service == null) {
                actionResult = ActionResult.EMPTY;
            } else {
                Action action = service.getAction(actionName);
                if (action == null) {
                    actionResult = ActionResult.EMPTY;
                } else {
                    if (args == null) {
                        args = new HashMap<>();
                    }
                    String attachedDeviceUuid = RCManager.getInstance().getAttachedDeviceUUID();
                    if (attachedDeviceUuid != null) {
                        HashMap<String, String> tempArgs = new HashMap<>();
                        // The uuid entry is put first, so a caller-supplied uuid key in args
                        // replaces it; an attached id abc gives uuid:abc.
                        tempArgs.put("uuid", String.format("uuid:%s", new Object[]{attachedDeviceUuid}));
                        tempArgs.putAll(args);
                        boolean success = action.postwithArguments(tempArgs);
                        if (action.responseArguments() != null) {
                            // Response values are merged into the same map and override any input
                            // argument of the same name, so outputs hold both what was sent and
                            // what came back.
                            tempArgs.putAll(action.responseArguments());
                        }
                        actionResult = new ActionResult(success, tempArgs);
                    } else {
                        System.out.println(" >< RC MANAGER NOT ATTACHED !!!");
                        actionResult = ActionResult.EMPTY;
                    }
                }
            }
        }
        return actionResult;
    }

    /**
     * Produces one <key>value</key> line per entry in HashMap iteration order. For {level=5} the
     * result is "<level>5</level>\n"; an empty map gives an empty string.
     */
    static String toXmlBody(HashMap<String, String> args) {
        String xml = "";
        for (String key : args.keySet()) {
            xml = String.format("%s<%s>%s</%s>\n", new Object[]{xml, key, args.get(key), key});
        }
        return xml;
    }

    /**
     * Wraps every element in the same tag: [a, b] with nodeName id gives
     * "<id>a</id>\n<id>b</id>\n".
     */
    static String toXmlElements(List<String> elements, String nodeName) {
        String xml = "";
        for (String element : elements) {
            xml = String.format("%s<%s>%s</%s>\n", new Object[]{xml, nodeName, element, nodeName});
        }
        return xml;
    }

    /**
     * Targets the manager's own uuid, not the connected STB, and does nothing if that device or
     * service is not known.
     */
    static void subscribe(String serviceId) {
        StbUpnpManager upnpManager = getInstance();
        Device device = upnpManager.findDevice(upnpManager.uuid);
        if (device != null) {
            Service service = device.getService(serviceId);
            if (service != null) {
                upnpManager.controlPoint.subscribe(service);
            }
        }
    }
}

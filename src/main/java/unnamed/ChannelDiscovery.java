/*
 * Browses mDNS for one fixed service type and reports each match to a callback as a new
 * DiscoveredService. startDiscovery runs ChannelDiscoveryStarter on its own thread; the starter
 * creates the JmDNS instance, sets running and registers the listener held here. Resolved services
 * go to onServiceFound and removed ones to onServiceRemoved, each carrying name, host, port and
 * any uuid from the TXT record. stopDiscovery expects startDiscovery to have run first: it joins
 * the starter thread, then unregisters the listener, closes JmDNS and drops the callback.
 */
package unnamed;

import android.content.Context;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public final class ChannelDiscovery {
    private final String logTag = "LOG_R7MDNS";
    private final String serviceType = "_cplusremote._tcp.local.";
    public boolean running;
    public Thread discoveryThread;
    JmDNS jmdns = null;
    ServiceListener serviceListener;
    DiscoveryCallback callback;

    public interface DiscoveryCallback
    {
        void onServiceFound(final DiscoveredService p0);
        void onServiceRemoved(DiscoveredService p0);
    }

    public ChannelDiscovery(final DiscoveryCallback dc)
    {
        this.jmdns = null;
        this.running = false;
        this.serviceListener = new ServiceListener() {
            @Override
            public final void serviceAdded(ServiceEvent serviceEvent) {
            }

            @Override
            public final void serviceRemoved(ServiceEvent serviceEvent) {
                DiscoveredService discoveredService = new DiscoveredService();
                discoveredService.name = serviceEvent.getName();
                java.net.Inet4Address address = serviceEvent.getInfo().getInet4Address();
                // A missing IPv4 address gives a null host here. The replace strips the slash that
                // InetAddress.toString puts before the literal address.
                discoveredService.host = address != null ? address.toString().replace("/", "") : null;
                discoveredService.port = serviceEvent.getInfo().getPort();
                byte[] data = serviceEvent.getInfo().getTextBytes();
                // TXT record: length-prefixed entries, the uuid is read from them
                if (data.length > 0) {
                    // Each TXT entry is one length byte, masked to 0..255, followed by that many
                    // bytes, and i then jumps past both. Example: the entry "uuid=ab" has length
                    // 7, so i moves from 0 to 8. When several entries start with "uuid=", the last
                    // one wins.
                    int i = 0;
                    while (i < data.length) {
                        int len = data[i] & 0xFF;
                        String entry = new String(data, i + 1, len);
                        if (entry.startsWith("uuid=")) discoveredService.uuid = entry.replace("uuid=", "");
                        i += len + 1;
                    }
                }
                // The callback is null once stopDiscovery has run, so events that arrive later are
                // dropped.
                if (callback != null) callback.onServiceRemoved(discoveredService);
            }

            @Override
            public final void serviceResolved(ServiceEvent serviceEvent) {
                DiscoveredService discoveredService = new DiscoveredService();
                // The host is the IPv4 literal with InetAddress's leading slash removed.
                discoveredService.host = serviceEvent.getInfo().getInet4Address().toString().replace("/", "");
                discoveredService.name = serviceEvent.getName();
                discoveredService.port = serviceEvent.getInfo().getPort();
                byte[] data = serviceEvent.getInfo().getTextBytes();
                if (data.length > 0) {
                    int i = 0;
                    while (i < data.length) {
                        int len = data[i] & 0xFF;
                        String entry = new String(data, i + 1, len);
                        if (entry.startsWith("uuid=")) discoveredService.uuid = entry.replace("uuid=", "");
                        i += len + 1;
                    }
                }
                if (callback != null) callback.onServiceFound(discoveredService);
            }
        };
        this.callback = dc;
    }

    public final void startDiscovery(final Context context) {
        // Each call makes a new thread; the field keeps only the latest one, and that is the one
        // stopDiscovery joins.
        this.discoveryThread = new Thread(new ChannelDiscoveryStarter(this, context));
        this.discoveryThread.start();
    }

    public final void stopDiscovery() {
        try {
            // Waits for the starter, so an instance it is still creating is also closed.
            this.discoveryThread.join();
            // If the starter failed, jmdns is still null, so this call throws and the outer catch
            // skips every remaining step, leaving running and callback as they were.
            this.jmdns.removeServiceListener("_cplusremote._tcp.local.", this.serviceListener);
            this.jmdns.close();
            this.jmdns=null;
            try {
                // Any exception from stopping the already joined thread is ignored, so running and
                // callback are still reset below.
                this.discoveryThread.stop();
            } catch (Exception ex) {

            }
            this.running = false;
            this.callback = null;
        } catch (Exception ex2) {
        }
    }
}

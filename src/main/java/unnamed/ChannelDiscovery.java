package unnamed;

public final class ChannelDiscovery {
    private final String logTag = "LOG_R7MDNS";
    private final String serviceType = "_cplusremote._tcp.local.";
    public boolean running;
    public Thread discoveryThread;
    JmDnsInstance jmdns = null;
    ebf serviceListener;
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
        this.serviceListener = new ebf() {
            @Override
            public final void a(ebd serviceEvent) {
            }

            @Override
            public final void b(ebd serviceEvent) {
                DiscoveredService discoveredService = new DiscoveredService();
                discoveredService.name = serviceEvent.c();
                discoveredService.host = serviceEvent.d().f().toString().replace("/", "");
                discoveredService.port = serviceEvent.d().i();
                byte[] data = serviceEvent.d().l();
                // TXT record: length-prefixed entries, the uuid is read from them
                if (data.length > 0) {
                    int i = 0;
                    while (i < data.length) {
                        int len = data[i] & 0xFF;
                        discoveredService.uuid = new String(data, i + 1, len).replace("uuid=", "");
                        i += len + 1;
                    }
                }
                if (callback != null) callback.onServiceRemoved(discoveredService);
            }

            @Override
            public final void c(ebd serviceEvent) {
                DiscoveredService discoveredService = new DiscoveredService();
                discoveredService.host = serviceEvent.d().f().toString().replace("/", "");
                discoveredService.name = serviceEvent.c();
                discoveredService.port = serviceEvent.d().i();
                byte[] data = serviceEvent.d().l();
                if (data.length > 0) {
                    int i = 0;
                    while (i < data.length) {
                        int len = data[i] & 0xFF;
                        discoveredService.uuid = new String(data, i + 1, len).replace("uuid=", "");
                        i += len + 1;
                    }
                }
                if (callback != null) callback.onServiceFound(discoveredService);
            }
        };
        this.callback = dc;
    }

    public final void stopDiscovery() {
        try {
            this.jmdns.removeServiceListener("_cplusremote._tcp.local.", this.serviceListener);
            this.jmdns.close();
            this.jmdns=null;
            try {
                this.discoveryThread.stop();
            } catch (Exception ex) {

            }
            this.running = false;
            this.callback = null;
        } catch (Exception ex2) {
        }
    }
}

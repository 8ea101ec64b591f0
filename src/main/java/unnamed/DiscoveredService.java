/*
 * Mutable holder for one discovered service; ChannelDiscovery fills host, port, name and uuid.
 */
package unnamed;

public final class DiscoveredService
{
    public String host;
    public int port;
    public String name;
    public String uuid;
    public String extra;
    public boolean connected;
}

/*
 * Runnable that starts mDNS browsing for a ChannelDiscovery. It turns the Wi-Fi IPv4 address into
 * an InetAddress, creates JmDNS bound to it, marks the discovery running and registers the
 * discovery's listener for the fixed service type. Any failure leaves running false and is logged.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import javax.jmdns.JmDNS;

public final class ChannelDiscoveryStarter implements Runnable
{
    final Context context;
    final ChannelDiscovery discovery;
    public ChannelDiscoveryStarter(final ChannelDiscovery discovery, final Context context) {
        this.discovery = discovery;
        this.context = context;
    }

    @Override
    public void run() {
        try
        {
            final WifiInfo connectionInfo = ((WifiManager) this.context.getSystemService("wifi")).getConnectionInfo();
            final int intIP = connectionInfo.getIpAddress();
            // The Wi-Fi address is little-endian
            final byte[] byteAddress = { (byte)(intIP & 0xFF), (byte)(intIP >> 8 & 0xFF), (byte)(intIP >> 16 & 0xFF), (byte)(intIP >> 24 & 0xFF) };
            this.discovery.jmdns = JmDNS.create(InetAddress.getByAddress(byteAddress));
            // running is set before the listener is registered, so it is already true when the
            // first events can arrive.
            this.discovery.running = true;
            this.discovery.jmdns.addServiceListener("_cplusremote._tcp.local.", this.discovery.serviceListener);

        }
        catch (Exception ex) {
            this.discovery.running = false;
            Log.e("ChannelDiscoveryStarter", "Could not start channel discovery", ex);
        }
    }
}

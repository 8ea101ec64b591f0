/*
 * Shares one binding to the in-app billing service among several listeners through a lazily
 * created singleton. bindBillingService registers a listener and binds the singleton itself as the
 * ServiceConnection. When the service connects, the singleton wraps the binder in a BillingManager
 * and forwards the event to the most recently registered listener. The singleton also carries the
 * current offer and chosen pack between screens, and unbindBillingService wipes all of that state
 * once no listener remains.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public final class BillingServiceConnection implements ServiceConnection {
    /**
     * Created on the first getInstance call; the shown code never replaces it.
     */
    private static BillingServiceConnection instance;

    private BillingService service;
    public BillingManager inAppBilling;
    /**
     * Listeners are kept in registration order, and only the last one receives connect and
     * disconnect events.
     */
    private ArrayList<ServiceConnection> connections = new ArrayList<>();

    public DisplaySettings offer;
    public ChannelFilter chosenPack;

    private BillingServiceConnection() {
    }

    public static BillingServiceConnection getInstance() {
        if (instance == null) {
            instance = new BillingServiceConnection();
        }
        return instance;
    }

    public static boolean isGooglePlayAvailable(Context context) {
        // Compares the Play services status with 0, the success result, so any other status counts
        // as unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
    }

    // Binds the Play Store in-app billing service; the listener is notified through the shared instance
    public static void bindBillingService(Activity activity, ServiceConnection serviceConnection) {
        try {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // The listener is added before binding so it is already last in the list when
            // onServiceConnected fires.
            BillingServiceConnection.getInstance().connections.add(serviceConnection);
            activity.bindService(intent, BillingServiceConnection.getInstance(), 1);
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    public static void unbindBillingService(Activity activity, ServiceConnection serviceConnection) {
        if (serviceConnection != null) {
            try {
                // The listener is removed only when the service is connected and an activity is
                // given; otherwise it stays in the list.
                if (BillingServiceConnection.getInstance().service != null && activity != null) {
                    activity.unbindService(BillingServiceConnection.getInstance());
                    BillingServiceConnection.getInstance().connections.remove(serviceConnection);
                }
            } catch (Exception exception) {
                exception.getMessage();
            }
            // When the last listener is gone, every shared field is reset, so the next screen
            // starts without an old manager, offer or chosen pack.
            if (BillingServiceConnection.getInstance().connections.size() == 0) {
                BillingServiceConnection.getInstance().inAppBilling = null;
                BillingServiceConnection.getInstance().service = null;
                BillingServiceConnection.getInstance().connections.clear();
                BillingServiceConnection.getInstance().offer = null;
                BillingServiceConnection.getInstance().chosenPack = null;
            }
        }
    }

    public static void restorePurchases(Context context) {
        // Needs a connected service, since inAppBilling is only assigned in onServiceConnected.
        BillingServiceConnection.getInstance().inAppBilling.querySubscriptions(context, true);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A fresh BillingManager is built on each connection, replacing any earlier one.
        this.service = BillingService.Stub.asInterface(service);
        this.inAppBilling = new BillingManager(this.service);
        this.connections.get(this.connections.size() - 1).onServiceConnected(name, service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (this.connections.size() > 0) {
            this.connections.get(this.connections.size() - 1).onServiceDisconnected(name);
        }
    }
}

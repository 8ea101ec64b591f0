/*
 * Binds an activity to CastService and keeps a media-route button, plus an optional menu item, in
 * step with the service's state. The constructor builds a ServiceConnection and a
 * TabChangeListener, then binds. When the service connects, the listener is registered on the
 * service's event dispatcher, refresh() runs and connectionListener is told. After that,
 * dispatcher events either call refresh() or are forwarded to stateListener. refresh() needs both
 * a button and a connected service, so setButton() may be called before or after the connection
 * arrives; disconnect() undoes registration and binding, and connect() may bind again later.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.view.MenuItem;
import android.view.View;

import com.pelvenix.android.canal.cast.CastService;

public final class CastConnector {

    public interface CastStateListener {
        void onRouteChanged();

        void onAvailabilityChanged(boolean availability);

        void onRouteReset();
    }

    public interface CastConnectionListener {
        void onCastConnected(CastService castService);
    }

    private ServiceConnection serviceConnection;
    /**
     * Registered on the service's dispatcher once connected. disconnect() removes this same
     * instance, so it must not be replaced after construction.
     */
    CastEventDispatcher.TabChangeListener routeCallback;
    private MenuItem menuItem;
    private boolean disabled = false;
    /**
     * True only while bindService has succeeded and unbindService has not yet been called. It
     * guards unbinding so that it happens once.
     */
    private boolean bound = false;
    MediaRouteButton routeButton;
    public CastService castService;
    public CastStateListener stateListener;
    public CastConnectionListener connectionListener;
    public boolean connected = false;
    Activity activity;
    /**
     * When true, refresh() and the dispatcher's selection requests both call selectRoute on the
     * service.
     */
    boolean autoSelect;


    public CastConnector(@NonNull Activity activity, boolean autoSelect) {

        this.autoSelect = autoSelect;
        this.activity = activity;

        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the service's local binder, so this works only with a
                // CastService running in this process.
                CastService.LocalBinder binder = (CastService.LocalBinder) service;
                CastConnector.this.castService = binder.service;
                CastConnector.this.connected = true;
                CastEventDispatcher dispatcher = CastConnector.this.castService.eventDispatcher;
                CastEventDispatcher.TabChangeListener callback = CastConnector.this.routeCallback;
                // The contains check keeps a single registration when the service connects again,
                // so events are not delivered twice.
                if (!dispatcher.listeners.contains(callback)) {
                    dispatcher.listeners.add(callback);
                }
                CastConnector.this.refresh();
                if (CastConnector.this.connectionListener != null) {
                    CastConnector.this.connectionListener.onCastConnected(CastConnector.this.castService);
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared. castService keeps the old reference, so disconnect()
                // can still remove the callback from its dispatcher.
                CastConnector.this.connected = false;
            }
        };

        this.routeCallback = new CastEventDispatcher.TabChangeListener() {

            @Override
            public final void onStateChanged() {
                CastConnector.this.refresh();
            }

            @Override
            public final void onRouteChanged() {
                if (CastConnector.this.stateListener != null) {
                    CastConnector.this.stateListener.onRouteChanged();
                }
            }

            @Override
            public final void onAvailabilityChanged(boolean available) {
                if (CastConnector.this.stateListener != null) {
                    CastConnector.this.stateListener.onAvailabilityChanged(available);
                }
            }

            @Override
            public final void onSelectionRequested() {
                // castService is non-null here, because this callback is registered only after
                // castService has been set.
                if (CastConnector.this.autoSelect) {
                    CastConnector.this.castService.selectRoute(CastConnector.this.activity, CastConnector.this.routeButton);
                }
            }

            @Override
            public final void onRouteReset() {
                if (CastConnector.this.stateListener != null) {
                    CastConnector.this.stateListener.onRouteReset();
                }
            }
        };
        // Binding comes last so that the ServiceConnection and the callback already exist when
        // onServiceConnected fires.
        connect();
    }

    public CastConnector(@NonNull Activity activity) {
        this(activity, false);
    }


    /**
     * Removes the callback if a service was seen, and unbinds whenever a binding is held, even
     * before the service connects or after onServiceDisconnected.
     */
    public final void disconnect() {
        if (this.castService != null) {
            CastEventDispatcher dispatcher = this.castService.eventDispatcher;
            CastEventDispatcher.TabChangeListener callback = this.routeCallback;
            dispatcher.listeners.remove(callback);
        }
        if (this.bound) {
            this.activity.unbindService(this.serviceConnection);
            this.bound = false;
        }
        this.connected = false;
    }

    public final void setButton(MediaRouteButton button, @Nullable MenuItem menuItem) {
        this.routeButton = button;
        this.menuItem = menuItem;
        refresh();
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
        refresh();
    }

    /**
     * Hides the button when disabled, and leaves visibility unchanged when the button or service
     * is missing. Otherwise it shows only with more than one route: routeCount 2 shows it, while
     * routeCount 1 or 0 hides it.
     */
    public final void refresh() {
        if (!this.disabled) {
            if (this.routeButton == null || this.castService == null) {
                return;
            }
            this.routeButton.setRouteSelector(this.castService.routeSelector);
            if (this.castService.routeCount > 1) {
                setButtonVisible(true);
                if (this.autoSelect) {
                    // Runs on every refresh that leaves the button visible, not only the first
                    // one.
                    this.castService.selectRoute(this.activity, this.routeButton);
                }
                return;
            }
        }
        setButtonVisible(false);
    }

    public final void connect() {
        if (!this.connected) {
            Intent bindIntent = new Intent(this.activity, CastService.class);
            // BIND_AUTO_CREATE: binding creates the service if it is not running.
            // Skipped while connected to avoid a second binding.
            if (this.activity.bindService(bindIntent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
                // If bindService returns false, bound stays false and disconnect() will not try to
                // unbind.
                this.bound = true;
            }
        }
    }

    private void setButtonVisible(boolean visible) {
        if (this.routeButton != null) {
            // GONE also gives up the button's layout space.
            this.routeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (this.menuItem != null) {
            this.menuItem.setVisible(visible);
        }
    }


}

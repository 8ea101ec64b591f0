package com.pelvenix.android.canal.cast;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import unnamed.ApiConfigLoader;
import unnamed.CastConfig;
import unnamed.CastEventDispatcher;

/**
 * The cast service the pages and the players bind to (CastConnector). It watches the media
 * router's routes for the cast receiver application of the profile configuration and counts them
 * with the device's own route, so that more than one means a cast device is there; it tells its
 * listeners when they change, and selects a cast device when asked. isCasting is true while a
 * cast device's route is selected.
 */
public class CastService extends Service {

    public static boolean isCasting;

    public final CastEventDispatcher eventDispatcher = new CastEventDispatcher();
    public MediaRouteSelector routeSelector;
    public int routeCount;

    private final IBinder binder = new LocalBinder();
    private MediaRouter mediaRouter;

    public final class LocalBinder extends Binder {
        public final CastService service = CastService.this;
    }

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            updateRoutes();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            updateRoutes();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (!route.isDefault()) {
                isCasting = true;
                eventDispatcher.dispatchRouteChanged();
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (!route.isDefault()) {
                isCasting = false;
                eventDispatcher.dispatchRouteReset();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaRouter = MediaRouter.getInstance(this);
        CastConfig castConfig = ApiConfigLoader.getState(this).chromecast;
        String receiverAppId = castConfig != null ? castConfig.receiverAppId : null;
        MediaRouteSelector.Builder selectorBuilder = new MediaRouteSelector.Builder();
        if (receiverAppId != null) {
            selectorBuilder.addControlCategory(CastMediaControlIntent.categoryForCast(receiverAppId));
        }
        routeSelector = selectorBuilder.build();
        mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        updateRoutes();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mediaRouter.removeCallback(routerCallback);
        super.onDestroy();
    }

    /**
     * Counts the routes; when a cast device appears, the listeners that select one automatically
     * are asked to.
     */
    void updateRoutes() {
        int count = 0;
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (route.isDefault() || route.matchesSelector(routeSelector)) {
                count++;
            }
        }
        boolean wasAvailable = routeCount > 1;
        routeCount = count;
        if (wasAvailable != routeCount > 1) {
            eventDispatcher.dispatchAvailabilityChanged(routeCount > 1);
            if (routeCount > 1) {
                eventDispatcher.dispatchSelectionRequested();
            }
        }
        eventDispatcher.dispatchStateChanged();
    }

    /**
     * Connects to the first cast device of the routes, unless one is connected already (the
     * activity and its cast button ask, by a click or automatically).
     */
    public void selectRoute(Activity activity, MediaRouteButton button) {
        if (isCasting) {
            return;
        }
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(routeSelector)) {
                mediaRouter.selectRoute(route);
                return;
            }
        }
    }
}

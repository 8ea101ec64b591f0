// Stand-in for the mediarouter-v7 library's MediaRouter (not served). Cast devices are hardware this machine does
// not have: the router knows the device's own (default) route, which offers no cast category, and the cast devices a
// test itself adds (addRoute, removeRoute); selecting a route tells the callbacks.
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private RouteInfo selectedRoute;

    private MediaRouter() {
        RouteInfo defaultRoute = new RouteInfo(true, Collections.singletonList("android.media.intent.category.LIVE_VIDEO"));
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<>(routes);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** A cast device offering the selector's categories comes on the network (only a test's own call). */
    public RouteInfo addRoute(MediaRouteSelector selector) {
        RouteInfo route = new RouteInfo(false, selector.controlCategories);
        routes.add(route);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** The cast device leaves: the device's own route is selected again if it was selected. */
    public void removeRoute(RouteInfo route) {
        if (route == selectedRoute) {
            selectRoute(routes.get(0));
        }
        routes.remove(route);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteRemoved(this, route);
        }
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        RouteInfo previous = selectedRoute;
        selectedRoute = route;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteUnselected(this, previous);
            callback.onRouteSelected(this, route);
        }
    }

    public static final class RouteInfo {

        private final boolean isDefault;
        private final List<String> controlCategories;

        RouteInfo(boolean isDefault, List<String> controlCategories) {
            this.isDefault = isDefault;
            this.controlCategories = controlCategories;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.controlCategories) {
                if (controlCategories.contains(category)) {
                    return true;
                }
            }
            return false;
        }
    }

    public abstract static class Callback {

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}

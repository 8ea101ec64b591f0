package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of CastService (the CastConnectors bound to it) and the calls that tell them about
 * the cast routes. Listeners are called on the thread of the media router's callbacks, the main
 * thread, from a copy of the list, so a listener may remove itself while being told.
 */
public final class CastEventDispatcher {

    public interface TabChangeListener {
        void onStateChanged();

        void onRouteChanged();

        void onAvailabilityChanged(boolean available);

        void onSelectionRequested();

        void onRouteReset();
    }

    public final List<TabChangeListener> listeners = new ArrayList<>();

    public void dispatchStateChanged() {
        for (TabChangeListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged();
        }
    }

    public void dispatchRouteChanged() {
        for (TabChangeListener listener : new ArrayList<>(listeners)) {
            listener.onRouteChanged();
        }
    }

    public void dispatchAvailabilityChanged(boolean available) {
        for (TabChangeListener listener : new ArrayList<>(listeners)) {
            listener.onAvailabilityChanged(available);
        }
    }

    public void dispatchSelectionRequested() {
        for (TabChangeListener listener : new ArrayList<>(listeners)) {
            listener.onSelectionRequested();
        }
    }

    public void dispatchRouteReset() {
        for (TabChangeListener listener : new ArrayList<>(listeners)) {
            listener.onRouteReset();
        }
    }
}

// Stand-in for android-maps-utils (not served): the markers a ClusterManager put on the map, by kind.
package com.google.maps.android;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {

    public static class Collection {
        final List<Marker> markers = new ArrayList<>();

        public java.util.Collection<Marker> getMarkers() {
            return markers;
        }

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            markers.clear();
        }
    }
}

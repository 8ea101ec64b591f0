package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

/**
 * The contacts map of the zone chosen at start, on the stand-in backend: the zone's shops on the
 * map and in the filter list, a filter narrowing both; a country without shops.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsMapFragmentTest {

    private Context context;

    @Before
    public void backend() {
        context = RuntimeEnvironment.getApplication();
        BackendServer.start();
    }

    private ContactsMapFragment open(String isoCountryCode) {
        AppPreferences.setGeoZone(context, new Gson().fromJson(
                "{\"idZone\": 1, \"isoCountryCodes\": [\"" + isoCountryCode + "\"]}", ZoneConfig.class));
        ContactsMapFragment map = new ContactsMapFragment();
        map.item = new ContentItem();
        map.item.onClick = new AppLink();
        map.item.onClick.urlPage = context.getString(R.string.canal2ApiHost) + "/cos/contacts/{idZone}/{isoCountryCode}";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        return map;
    }

    /** The shops the map's markers show, a cluster marker showing those of its cluster, sorted. */
    private static List<String> markers(final ContactsMapFragment fragment) {
        final List<String> titles = new ArrayList<>();
        ((SupportMapFragment) fragment.mapFragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                for (Marker marker : googleMap.getMarkers()) {
                    Cluster<ContactsMapFragment.ContactClusterItem> cluster = fragment.clusterManager == null ? null
                            : ((DefaultClusterRenderer<ContactsMapFragment.ContactClusterItem>) fragment.clusterManager.getRenderer()).getCluster(marker);
                    if (cluster == null) {
                        titles.add(marker.getTitle());
                    } else {
                        for (ContactsMapFragment.ContactClusterItem item : cluster.getItems()) {
                            titles.add(item.name);
                        }
                    }
                }
            }
        });
        Collections.sort(titles);
        return titles;
    }

    /**
     * Runs the main looper one task at a time until the map shows that many shops: the clustering
     * runs in the background and the markers are put on the map through the main looper, while the
     * filter list's spinners keep posting to it, so it is never idle.
     */
    private static void waitForMarkers(ContactsMapFragment fragment, int shops) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (markers(fragment).size() != shops && System.currentTimeMillis() < end) {
            looper.runOneTask();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> listedShops(ContactsMapFragment fragment) {
        List<String> names = new ArrayList<>();
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof LocationFilterFragment) {
                RecyclerView list = child.getView().findViewById(R.id.shop_list);
                if (list.getAdapter() != null) {
                    for (Object row : ((FormAdapter) list.getAdapter()).rows) {
                        if (row instanceof StoreLocation) {
                            names.add(((StoreLocation) row).storeName);
                        }
                    }
                }
            }
        }
        return names;
    }

    @Test
    public void showsTheZoneShopsAndAFilterNarrowsThem() {
        final ContactsMapFragment map = open("FR");
        // The clustering runs in the background and the markers are put on the map through the main looper.
        TvPages.waitFor(() -> map.zoneContacts != null && listedShops(map).size() == 3 && markers(map).size() == 3 ? map : null);
        assertEquals("[Boutique Bellecour, Boutique Opéra, Espace Bastille]", markers(map).toString());

        HashMap<String, String> filters = new HashMap<>();
        filters.put("city", "Lyon");
        map.onHeaders(filters);

        assertEquals("[Boutique Bellecour]", listedShops(map).toString());
        waitForMarkers(map, 1);
        assertEquals("[Boutique Bellecour]", markers(map).toString());
    }

    @Test
    public void aCountryWithoutShopsShowsNone() {
        final ContactsMapFragment map = open("MC");
        TvPages.waitFor(() -> map.zoneContacts != null && map.loadingView.getVisibility() != android.view.View.VISIBLE ? map : null);
        TvPages.idle(100);

        assertTrue(map.zoneContacts.boutiques.isEmpty());
        assertTrue(listedShops(map).isEmpty());
        assertTrue(markers(map).isEmpty());
    }
}

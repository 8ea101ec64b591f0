/*
 * Checks ContactsMapFragment against BackendServer for the geo zone saved in preferences. open()
 * saves a one-country zone and attaches the fragment to a bare AppCompatActivity, while the first
 * test reaches the fragment through MainActivity's side menu. Shops are read from two places: the
 * map's markers, with each cluster marker counted as its items, and the StoreLocation rows of the
 * LocationFilterFragment child. The tests compare both after loading and after a city filter. The
 * real spinner selection property is set before each test and cleared after it, so it applies only
 * to this class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.MainActivityScreensTest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The contacts map of the zone chosen at start (the side menu's Boutiques), on the stand-in backend:
 * the zone's shops on the map and in the filter list, a filter narrowing both; a country without shops.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsMapFragmentTest {

    private Context context;

    @Before
    public void backend() {
        context = RuntimeEnvironment.getApplication();
        // Starts the backend the fragment loads its contacts from.
        BackendServer.start();
        // A spinner reports a selection when it is laid out, as on a device (Robolectric's own
        // setSelection reports it at once as well, so each rebuilt filter would report its choice twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private ContactsMapFragment open(String isoCountryCode) {
        // Saves a zone with idZone 1 and the one given country code.
        AppPreferences.setGeoZone(context, new Gson().fromJson(
                "{\"idZone\": 1, \"isoCountryCodes\": [\"" + isoCountryCode + "\"]}", ZoneConfig.class));
        ContactsMapFragment map = new ContactsMapFragment();
        map.item = new ContentItem();
        map.item.onClick = new AppLink();
        // The page URL keeps its {idZone} and {isoCountryCode} placeholders.
        map.item.onClick.urlPage = context.getString(R.string.canal2ApiHost) + "/cos/contacts/{idZone}/{isoCountryCode}";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views and child fragments exist when
        // open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        return map;
    }

    /** The shops the map's markers show, a cluster marker showing those of its cluster, sorted. */
    private static List<String> markers(final ContactsMapFragment fragment) {
        // Filled only inside the map callback; the list is sorted and returned right after
        // getMapAsync, so it counts only the markers of a callback that has already run.
        final List<String> titles = new ArrayList<>();
        ((SupportMapFragment) fragment.mapFragment).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                for (Marker marker : googleMap.getMarkers()) {
                    // Before the cluster manager exists, every marker counts as a single shop.
                    // Otherwise a cluster marker is replaced by the names of its items, so a
                    // cluster of two shops adds two names.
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

    private static List<String> listedShops(ContactsMapFragment fragment) {
        List<String> names = new ArrayList<>();
        // Only LocationFilterFragment children hold the shop list. Without an adapter, or with no
        // StoreLocation rows, the result is empty.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof LocationFilterFragment) {
                RecyclerView list = child.getView().findViewById(R.id.shop_list);
                if (list.getAdapter() != null) {
                    for (Object row : ((FormAdapter) list.getAdapter()).rows) {
                        // The adapter also holds rows that are not shops, such as the filter form
                        // in its first row, and they are skipped.
                        if (row instanceof StoreLocation) {
                            names.add(((StoreLocation) row).storeName);
                        }
                    }
                }
            }
        }
        return names;
    }

    /** The filter list's spinner of a filter (its field's row in the list's first row). */
    private static Spinner filter(ContactsMapFragment fragment, int field) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof LocationFilterFragment) {
                RecyclerView list = child.getView().findViewById(R.id.shop_list);
                // The first row of the list is the filter form; its components_container holds one
                // child per filter field, and field picks the child.
                ViewGroup fields = list.getChildAt(0).findViewById(R.id.components_container);
                return fields.getChildAt(field).findViewById(R.id.field_component);
            }
        }
        // Null when no LocationFilterFragment is attached.
        return null;
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void theStoresMenuEntryShowsTheZoneShopsAndAFilterNarrowsThemOnce() {
        MainActivity activity = MainActivityScreensTest.startTheApp().get();
        // Triggers the side menu's "Boutiques" entry by its order, used here as the menu item
        // identifier, as a tap in the menu would.
        activity.navigationView.getMenu().performIdentifierAction(MenuTreeManager.findItemByName("Boutiques").order, 0);
        final ContactsMapFragment map = TvPages.waitFor(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment);
            // Passes only once the contacts have arrived and both the list and the markers show
            // the 3 shops of the zone.
            return page instanceof ContactsMapFragment && ((ContactsMapFragment) page).zoneContacts != null
                    && listedShops((ContactsMapFragment) page).size() == 3 && markers((ContactsMapFragment) page).size() == 3
                    ? (ContactsMapFragment) page : null;
        });
        assertEquals("[Boutique Bellecour, Boutique Opéra, Espace Bastille]", markers(map).toString());

        // The user picks Lyon among the cities (after "all").
        Spinner cities = filter(map, 0);
        // Item 0 of the cities spinner is "all", so Lyon is at position 1.
        assertEquals("Lyon", ((FilterLabels) cities.getAdapter().getItem(1)).openedName);
        cities.setSelection(1);
        // Waits for the markers to narrow to one shop; the list is then expected to show the same
        // single shop.
        TvPages.waitFor(() -> markers(map).size() == 1 ? map : null);
        assertEquals("[Boutique Bellecour]", listedShops(map).toString());
        assertEquals("[Boutique Bellecour]", markers(map).toString());
        // The rebuilt list shows the choice and rests there.
        TvPages.idle(1000);
        // After 1000 ms the main looper has nothing left to run, so the rebuilt filter does not
        // keep reporting its selection, and it still shows Lyon.
        assertTrue(Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(1, filter(map, 0).getSelectedItemPosition());
    }

    @Test
    public void aCountryWithoutShopsShowsNone() {
        // "MC" is the country with no shops; the test waits until the contacts have arrived and
        // the loading view is hidden, then idles 100 ms more.
        final ContactsMapFragment map = open("MC");
        TvPages.waitFor(() -> map.zoneContacts != null && map.loadingView.getVisibility() != android.view.View.VISIBLE ? map : null);
        TvPages.idle(100);

        // An empty boutiques list gives no shop rows and no markers.
        assertTrue(map.zoneContacts.boutiques.isEmpty());
        assertTrue(listedShops(map).isEmpty());
        assertTrue(markers(map).isEmpty());
    }

    @Test
    public void aSearchTypedBeforeAnyShopsArriveListsNone() {
        // A zone without country codes asks for no shops, so the list never gets any.
        AppPreferences.setGeoZone(context, new Gson().fromJson("{\"idZone\": 1, \"isoCountryCodes\": []}", ZoneConfig.class));
        // No urlPage is set, and with an empty isoCountryCodes list no shops are ever asked for.
        ContactsMapFragment map = new ContactsMapFragment();
        map.item = new ContentItem();
        map.item.onClick = new AppLink();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // Runs the posted work, so the filter child and its search field are in place before they
        // are looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        EditText search = null;
        for (Fragment child : map.getChildFragmentManager().getFragments()) {
            if (child instanceof LocationFilterFragment) {
                search = child.getView().findViewById(R.id.store_search);
            }
        }
        // search stays null, and this line throws, if no LocationFilterFragment is attached.
        // Typing a city with no shops loaded leaves the list empty.
        search.setText("Lyon");
        assertTrue(listedShops(map).isEmpty());
    }
}

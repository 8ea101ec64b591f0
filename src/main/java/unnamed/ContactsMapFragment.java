/*
 * Shows the stores of the saved geographic zone on a Google map, with marker clustering and a
 * right-hand filter drawer. onCreateView sets up the toolbar and restores a saved camera position.
 * It attaches the map and filter child fragments and starts a background request whose URL is
 * built from the zone settings. Each non-null response is stored in zoneContacts and triggers
 * getMapAsync, so the map is only set up after data has arrived. onMapReady builds the cluster
 * manager, draws markers through refreshMarkers and passes the response to the filter fragment.
 * Filter changes come back through onHeaders and redraw the markers, while cluster taps zoom in
 * and info-window taps open store details.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.activities.ContactDetailsActivity;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives every callback itself: toolbar menu clicks, the map-type button, map readiness, cluster
 * and info-window clicks routed by the cluster manager, and filter changes from the drawer
 * fragment.
 */
public final class ContactsMapFragment extends IndexedFragment
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener, OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<ContactsMapFragment.ContactClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<ContactsMapFragment.ContactClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener,
        FilterSelectionListener {
    /**
     * Set only in onMapReady; refreshMarkers does nothing while it is still null.
     */
    private GoogleMap map;
    SupportMapFragment mapFragment;
    private Button mapTypeButton;
    View loadingView;
    private DrawerLayout drawerLayout;

    /**
     * Created anew each time onMapReady runs; it receives the map's camera, marker and info-window
     * events and holds the items added by refreshMarkers.
     */
    ClusterManager<ContactClusterItem> clusterManager;

    private LocationFilterFragment  filterFragment;
    /**
     * Read from the saved-state bundle in onCreateView and applied once the map is ready; null
     * leaves the camera where refreshMarkers puts it.
     */
    private CameraPosition cameraPosition;
    /**
     * Latest non-null response; its boutiques list feeds the markers and the id lookup in
     * onClusterItemInfoWindowClick.
     */
    FilterResponse zoneContacts;
    /**
     * Values each store is checked against in refreshMarkers; starts empty and is replaced by the
     * map given to onHeaders.
     */
    private Map<String, String> filters;
    /**
     * Holds the filter fragment, which is handed the response once the map is ready.
     */
    private ResultCallback zoneListener;

    /**
     * Kept so the request can be released when it ends or when the view is destroyed.
     */
    Subscription contactsSubscription;

    /**
     * In dp; scaled by screen density to size the white ring around each cluster bubble.
     */
    private static final int CLUSTER_ITEM_PADDING = 3;

    /**
     * Immutable map item for one store; its title is the store name, shown on the marker and in
     * the info window, and it has no snippet.
     */
    public static final class ContactClusterItem implements ClusterItem {
        final LatLng position;
        public final String name;
        /**
         * Store id used to find the matching store in zoneContacts when the info window is tapped.
         */
        public final long contactId;

        /**
         * Selects the own-shop icon instead of the regular shop icon.
         */
        final boolean highlighted;

        ContactClusterItem(LatLng position, String name, long contactId, boolean highlighted) {
            this.position = position;
            this.name = name;
            this.contactId = contactId;
            this.highlighted = highlighted;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String getSnippet() {
            return null;
        }
    }

    /**
     * Draws each lone store with a resource icon and each group with a bubble showing its count.
     */
    static final class ContactClusterRenderer extends DefaultClusterRenderer {
        private final float density;

        private final IconGenerator clusterIconGenerator;

        private ShapeDrawable dotDrawable;

        private Context context;

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
            ContactClusterItem contact = (ContactClusterItem) clusterItem;
            // Set before the marker is added, so the icon and title reflect the item at clustering
            // time.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(contact.highlighted
                    ? R.drawable.map_marker_own_shop : R.drawable.map_marker_shop));
            markerOptions.title(contact.name);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
            // The bubble text is the member count; a cluster of 12 stores shows "12" on the ringed
            // dot built in the constructor.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(Integer.toString(cluster.getSize()))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more items becomes a bubble; a single item keeps its own store
            // marker.
            return cluster.getSize() > 1;
        }

        ContactClusterRenderer(Context context, GoogleMap map, ClusterManager<ContactClusterItem> clusterManager) {
            super(context, map, clusterManager);
            this.context = context;

            this.density = context.getResources().getDisplayMetrics().density;
            this.clusterIconGenerator = new IconGenerator(context);
            SquareTextView squareTextView = new SquareTextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            squareTextView.setLayoutParams(layoutParams);
            squareTextView.setId(R.id.text);
            // At density 2.0 this is 24 px on each side of the count text, which sets how large
            // the bubble is around the number.
            int twelveDpi = (int) (12 * density);
            squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
            this.clusterIconGenerator.setContentView(squareTextView);
            this.clusterIconGenerator.setTextAppearance(R.style.amu_Bubble);
            this.dotDrawable = new ShapeDrawable(new OvalShape());
            this.dotDrawable.getPaint().setColor(this.context.getResources().getColor(android.R.color.black));
            ShapeDrawable whiteDot = new ShapeDrawable(new OvalShape());
            whiteDot.getPaint().setColor(this.context.getResources().getColor(android.R.color.white));

            // Layers draw in array order, so the white oval is the base and the black oval is
            // drawn over it.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{whiteDot, dotDrawable});
            int inset = (int) (CLUSTER_ITEM_PADDING * density);
            // Insets only layer 1, the black dot; with CLUSTER_ITEM_PADDING 3 at density 2.0 the
            // inset is 6 px, leaving a 6 px white ring around it.
            layerDrawable.setLayerInset(1, inset, inset, inset, inset);

            this.clusterIconGenerator.setBackground(layerDrawable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_contacts_map, container, false);

        // Reset so a position from an earlier view is only reused when the bundle supplies one.
        cameraPosition = null;


        if (isCastEnabled) {
            Toolbar toolbar = (Toolbar) ret.findViewById(R.id.toolbar);
            // The filter menu is added in portrait, and in any orientation when the screen size
            // class is 1.
            if (!ScreenUtils.isLandscape(getContext()) || ScreenUtils.screenSizeClass == 1) {
                toolbar.inflateMenu(R.menu.menu_filter_options);
            }
            toolbar.setTitle(SpanUtils.spanLabel(item.title));
            toolbar.setNavigationIcon(R.drawable.ic_menu_white);
            toolbar.setOnMenuItemClickListener(this);

            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setupToolbar(toolbar, null);
            }
        }
        // Restore position from saved state if possible
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mapCameraPosition")) {
                cameraPosition = savedInstanceState.getParcelable("mapCameraPosition");
            }
        }
        filters = new HashMap<>();

        // Child fragments found by container id are reused after recreation, so only the missing
        // ones are added; both additions share this one transaction.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_root);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            transaction.add(R.id.map_root, mapFragment);
        }
        filterFragment = (LocationFilterFragment) getChildFragmentManager().findFragmentById(R.id.right_drawer);
        if (filterFragment == null) {
            filterFragment = new LocationFilterFragment();
            transaction.add(R.id.right_drawer, filterFragment);
        }
        // Set again on every view creation so a reused filter fragment reports to this instance.
        filterFragment.filterListener = this;
        zoneListener = filterFragment;
        transaction.commit();

        loadingView = ret.findViewById(R.id.loadingView);
        mapTypeButton = (Button) ret.findViewById(R.id.maptype_button);
        // The map starts in normal mode, so the button offers satellite.
        mapTypeButton.setText(R.string.satellite);

        drawerLayout = (DrawerLayout) ret.findViewById(R.id.drawer_layout);

        final ZoneConfig zoneConfig = AppPreferences.getGeoZone(getContext());
        // A request is made only when a zone with at least one country code is stored, and only
        // the first code is used: a page "…/{idZone}/{isoCountryCode}" with idZone 7 and codes
        // [FR, BE] becomes "…/7/FR".
        if (zoneConfig != null && zoneConfig.isoCountryCodes != null && zoneConfig.isoCountryCodes.size() > 0) {
            String url = item.onClick.urlPage
                    .replace("{idZone}", String.valueOf(zoneConfig.idZone))
                    .replace("{isoCountryCode}", zoneConfig.isoCountryCodes.get(0));
            Observable contactsObservable = CosServiceProvider.getCosService(getContext()).getContacts(url);
            // The request runs on a new thread, and callbacks come back on the main thread because
            // they touch views and the map.
            contactsObservable = contactsObservable.subscribeOn(Schedulers.newThread());
            contactsObservable = contactsObservable.observeOn(AndroidSchedulers.mainThread());

            contactsSubscription = contactsObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // The subscription is released and the loading view hidden on both completion
                    // and error.
                    RxUtils.unsubscribeQuietly(contactsSubscription);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    RxUtils.unsubscribeQuietly(contactsSubscription);
                    loadingView.setVisibility(View.GONE);

                    String LOGTAG = ProfilePictureView.TAG;
                    ErrorInfo.showErrorDialog(getActivity(), e);
                }

                @Override
                public void onNext(Object o) {
                    // Null emissions are ignored; each non-null one replaces zoneContacts and asks
                    // for the map again, so onMapReady runs once per response.
                    FilterResponse data = (FilterResponse) o;
                    if (data != null) {
                        zoneContacts = data;
                        // Runs at once when the map is ready, otherwise this fragment waits for it.
                        mapFragment.getMapAsync(ContactsMapFragment.this);
                    }
                }
            });
        }
        // Records this screen with the tracker under the title built for this fragment, with no
        // page object.
        OmnitureTracker.trackWithSource(getContext(), (Page) null, this.buildTitle());

        return ret;
    }

    @Override
    public void onDestroyView() {
        // Stops pending request callbacks from touching the views of a destroyed view.
        RxUtils.unsubscribeQuietly(contactsSubscription);
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Set a listener for maptype button click
        mapTypeButton.setOnClickListener(this);

        // The manager and renderer are bound to this map, so they are rebuilt each time onMapReady
        // runs.
        clusterManager = new ClusterManager<>(getActivity(), map);
        ContactClusterRenderer renderer = new ContactClusterRenderer(getActivity(), map, clusterManager);
        clusterManager.setRenderer(renderer);
        clusterManager.cluster();

        // The map forwards camera-idle, marker and info-window events to the cluster manager,
        // which re-clusters on idle and routes clicks to the listeners set below.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterItemInfoWindowClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterClickListener(this);

        // Clears the map, then fills the manager from zoneContacts using the current filters.
        this.refreshMarkers();

        clusterManager.cluster();


        if (cameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // Gives the filter fragment the same response so its list reflects the loaded stores.
        if (zoneListener != null) {
            zoneListener.onResult(zoneContacts);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mapTypeButton) {
            // Switch from satellite back to the normal map type,
            // and from any other map type to satellite
            int newMapType;
            // Type 2 is GoogleMap.MAP_TYPE_SATELLITE and 1 is MAP_TYPE_NORMAL, so terrain (3) or
            // hybrid (4) also switches to satellite.
            if (map.getMapType() == 2) {
                newMapType = 1;
            } else {
                newMapType = 2;
            }
            map.setMapType(newMapType);
            // The label names the type a tap would switch to: "map" while in satellite,
            // "satellite" otherwise.
            mapTypeButton.setText(map.getMapType() == 2
                    ? getString(R.string.map)
                    : getString(R.string.satellite));
        }
    }

    @Override
    public boolean onClusterClick(Cluster<ContactClusterItem> cluster) {
        // Returning true consumes the click, so the default marker handling is skipped and the
        // camera only zooms to the cluster.
        this.onClusterInfoWindowClick(cluster);
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<ContactClusterItem> cluster) {
        // The bounds grow to cover every item: stores at (48.80, 2.30) and (48.90, 2.40) give
        // southwest (48.80, 2.30) and northeast (48.90, 2.40), and the dimension resource adds
        // padding around them.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        Collection<ContactClusterItem> records = cluster.getItems();
        Iterator<ContactClusterItem> itr = records.iterator();
        while (itr.hasNext()) {
            ContactClusterItem contact = itr.next();
            builder.include(contact.position);
        }
        this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                (int) getResources().getDimension(R.dimen.map_contact_padding)));
    }

    /**
     * Rebuilds all markers from zoneContacts; runs when the map is ready and after each filter
     * change.
     */
    private void refreshMarkers() {
        if (this.map != null) {
            GoogleMap googleMap = this.map;
            {
                // Clearing the map removes every marker, so the manager's items are cleared as
                // well before the stores are added again.
                googleMap.clear();
                ClusterManager<ContactClusterItem> clusterManager = this.clusterManager;
                clusterManager.clearItems();
                LatLngBounds.Builder builder = LatLngBounds.builder();
                Iterator itr = this.zoneContacts.boutiques.iterator();
                // Counts the stores shown so the camera is fitted only when the bounds hold a
                // point; LatLngBounds.Builder.build throws IllegalStateException when nothing was
                // included.
                int contactValidCount = 0;
                while (itr.hasNext()) {
                    StoreLocation station = (StoreLocation) itr.next();
                    if (!station.differsFrom(filters)) {
                        contactValidCount++;
                        final LatLng stationPos = new LatLng(station.latitude, station.longitude);
                        builder.include(stationPos);
                        ClusterManager<ContactClusterItem> itemManager =
                                this.clusterManager;
                        // The store's sysaVexStore flag becomes the highlight that picks the
                        // own-shop icon.
                        ContactClusterItem item =
                                new ContactClusterItem(stationPos, station.storeName, station.storeId, station.sysaVexStore);

                        itemManager.addItem(item);
                    }
                }
                // Puts the new items on the map; the camera move below re-clusters only when the zoom changes.
                clusterManager.cluster();
                // A new adapter is installed on each refresh and renders the info window of every
                // marker on this map.
                ContactInfoWindowAdapter contactInfoWindowAdapter =
                        new ContactInfoWindowAdapter(this.getActivity().getLayoutInflater());
                googleMap.setInfoWindowAdapter(contactInfoWindowAdapter);
                if (contactValidCount > 0) {
                    // Fit the camera to the displayed contacts
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
                            (int) getResources().getDimension(R.dimen.map_contact_padding));
                    map.animateCamera(update);
                }
            }
        }
    }

    @Override
    public void onAppIndexUpdated() {
    }


    /**
     * Replaces the whole info window with a contact_item view showing the marker title.
     */
    static final class ContactInfoWindowAdapter
            implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater;

        ContactInfoWindowAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map asks for this only when getInfoWindow returns null, which it never does
            // here.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Inflated without a parent because the map renders the returned view itself.
            View view = this.inflater.inflate(R.layout.contact_item, null);
            TextView textView = (TextView) view.findViewById(R.id.text_contact_name);
            textView.setText(marker.getTitle());
            return view;
        }
    }


    /**
     * Screen size class 1 opens a full details activity; other classes show a dialog fragment over
     * this screen.
     */
    private void showContactDetails(StoreLocation point) {
        int screenSizeClass = ScreenUtils.screenSizeClass;
        if(screenSizeClass == 1) {
            Intent intent = ContactDetailsActivity.newIntent(getActivity(), point);
            startActivity(intent);
        } else {
            ShopShareDialogFragment.newInstance(point).show(getFragmentManager(), "miniContactDetailsFragment");
        }
    }

    @Override
    public void onClusterItemInfoWindowClick(ClusterItem clusterItem) {
        ContactClusterItem contact = (ContactClusterItem) clusterItem;
        StoreLocation targetItem = null;
        boolean itemFound = false;
        // Linear scan by store id that stops at the first match; if no store has the id, for
        // example after a newer response replaced the list, nothing opens.
        for (int i = 0; !itemFound && i < zoneContacts.boutiques.size(); ++i) {
            StoreLocation station = zoneContacts.boutiques.get(i);
            if (station.storeId == contact.contactId) {
                itemFound = true;
                targetItem = station;
            }
        }
        if (itemFound) {
            this.showContactDetails(targetItem);

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the filter item acts, toggling the right-hand drawer; every item is reported as
        // handled by returning true.
        switch (menuItem.getItemId()) {
            case R.id.menu_filter_options:
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public String getPart1() {
        // Only the first title part carries text, taken from the item's onClick display name, or
        // null when either is missing.
        return (item != null && item.onClick != null) ? item.onClick.displayName : null;
    }

    @Override
    public String getPart2() {
        return null;
    }

    @Override
    public String getPart3() {
        return null;
    }

    @Override
    public String getPart4() {
        return null;
    }

    @Override
    public int getPartCount() {
        return Constants.TitlePartCount.ONE;
    }

    @Override
    public void onHeaders(HashMap<String, String> filters) {
        // The same map becomes both the filter fragment's state and this fragment's filters, so
        // both read one instance; geoCountryMatched is cleared before the list is rebuilt.
        LocationFilterFragment s = filterFragment;
        s.filterStates = filters;
        s.geoCountryMatched = false;
        s.refreshList();
        this.filters = filters;
        // Markers are redrawn under the new filters, then the drawer is closed so the result is
        // visible.
        refreshMarkers();

        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onInfoClick(final StoreLocation contact) {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        // Pans to the store without changing the zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(contact.latitude, contact.longitude));
        {
            // The callback runs when the pan completes; onCancel does nothing, so an interrupted
            // pan opens neither info window nor details.
            map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Markers are matched by title against the store name, first among
                    // single-store markers and then among cluster markers; the first match in each
                    // collection gets its info window.
                    for (Marker marker : Collections.unmodifiableCollection(clusterManager.getMarkerCollection().getMarkers())) {
                        if (marker.getTitle() != null && marker.getTitle().equals(contact.storeName)) {
                            marker.showInfoWindow();
                            break;
                        }
                    }
                    for (Marker marker : Collections.unmodifiableCollection(clusterManager.getClusterMarkerCollection().getMarkers())) {
                        if (marker.getTitle() != null && marker.getTitle().equals(contact.storeName)) {
                            marker.showInfoWindow();
                            break;
                        }
                    }
                    // On size class 1 only the info window is shown; other classes also open the
                    // details dialog.
                    if (ScreenUtils.screenSizeClass != 1) {
                        showContactDetails(contact);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}

/*
 * Shows a searchable list of store locations under a header of filter widgets whose options come
 * from the loaded store data and the current filter selections. Store data arrives through
 * onResult, which calls refreshList to rebuild the adapter. On tablets, onCreateView also starts a
 * geo-IP lookup whose completion calls refreshList, so the country can be preselected.
 * buildFilterList turns each "filterListDynamic" widget into a sorted, de-duplicated option list
 * and may write a preselected country into filterStates, which onResult then hands to
 * filterListener. The search watcher re-filters only the store rows of the current adapter, and
 * filterStates is kept across recreation through the saved-instance bundle.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class LocationFilterFragment extends Fragment implements ResultCallback {

    /**
     * Receives the filter states from onResult once a country is preselected, and is passed to
     * every FormAdapter built by refreshList, so it must be set before onResult runs.
     */
    FilterSelectionListener filterListener;
    /**
     * Maps the filter keys used in buildFilterList ("country", "region", "city", "type") to their
     * selected values; each store is checked against it with differsFrom to decide whether it is
     * listed.
     */
    HashMap<String, String> filterStates;

    /**
     * Stays null until onResult; refreshList and the search watcher do nothing while it is null.
     */
    private FilterResponse filterData;
    /**
     * Replaced by each refreshList call; its rows hold the optional filter-state header row
     * followed by the matching stores.
     */
    private FormAdapter filterAdapter;
    private RecyclerView recyclerView;
    private EditText searchField;

    private View loadingView;

    /**
     * Only created on tablets; it is unsubscribed on completion, on error and in onDestroy.
     */
    private Subscription geoSubscription;
    /**
     * Country from the geo-IP lookup, or one built from the user's zone in buildFilterList;
     * applyGeoMatch fills in its displayName when a store's ISO code matches.
     */
    private CountryInfo geoData;
    /**
     * Set when a store country matches geoData or when a user zone is found; it makes
     * buildFilterList preselect the country and makes onResult push the filter states to the
     * listener.
     */
    boolean geoCountryMatched;
    /**
     * Pairs the preselected value with its filter key; it is only written in this class.
     */
    private SelectedFilter selectedFilter;
    /**
     * True until onResult has pushed headers after a match, so the geo country is placed at the
     * top of the country list only on the first build.
     */
    private boolean firstLoad = true;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete icon on the right is shown only while the field holds text; the search
            // icon on the left is always kept.
            if (searchField.length() > 0) {
                searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_loupe_focus, 0, R.drawable.delete_icon, 0);
            } else {
                searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_loupe_focus, 0, 0, 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Lowercased once so every comparison below is case-insensitive; an empty search
            // matches every store because contains("") is true.
            String search = s.toString().toLowerCase();

            // Nothing can be filtered until data has arrived and refreshList has built an adapter.
            if (filterAdapter == null || filterData == null) {
                return;
            }
            // Remove the store rows before filtering again
            FormAdapter adapter = filterAdapter;
            // The index only advances when a row is kept, because remove shifts the following row
            // into position i; non-store rows such as the header stay in place.
            int i = 0;
            while (i < adapter.rows.size()) {
                if (adapter.rows.get(i) instanceof StoreLocation) {
                    adapter.rows.remove(i);
                } else {
                    i++;
                }
            }

            // Stores are re-added in filterData order and must both match filterStates and contain
            // the search text in their name, city or type, e.g. "lyo" keeps a store whose city is
            // "Lyon".
            for (StoreLocation location : filterData.boutiques) {
                if (!location.differsFrom(filterStates)
                        && (location.storeName.toLowerCase().contains(search)
                        || location.city.toLowerCase().contains(search)
                        || location.type.toLowerCase().contains(search))) {
                    filterAdapter.addRow(location);
                }

            }
            // A full refresh is used because rows were removed and appended at arbitrary
            // positions.
            filterAdapter.notifyDataSetChanged();

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_filter, container, false);

        // Load saved data
        if (savedInstanceState != null && savedInstanceState.containsKey("INTENT_FILTERS_STATES")) {
            // Reads the map under the same key that onSaveInstanceState writes, so selections
            // survive recreation.
            filterStates = (HashMap<String, String>) savedInstanceState.getSerializable("INTENT_FILTERS_STATES");
        }
        // Covers a first creation and a bundle without the key, while keeping a map assigned from
        // outside before the view was created.
        if (filterStates == null) {
            filterStates = new HashMap<>();
        }

        loadingView = view.findViewById(R.id.progressbar);

        // Use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.shop_list);
        recyclerView.setLayoutManager(mLayoutManager);


        searchField = (EditText) view.findViewById(R.id.store_search);
        searchField.addTextChangedListener(searchWatcher);

        // On tablets the list waits for the geo lookup so the first build can preselect a country;
        // on phones refreshList runs at once and does nothing until filterData arrives.
        if (isTablet()) {
            ProfileConfig config = AppPreferences.getConfiguration(getContext());

            String config_contacts_geo;
            // A non-empty geo-IP URL from the stored configuration takes precedence over the
            // string resource.
            if (config != null && config.contacts != null && !TextUtils.isEmpty(config.contacts.geoipUrl)) {
                config_contacts_geo = config.contacts.geoipUrl;
            } else {
                config_contacts_geo = getString(R.string.contacts_geo_url);
            }

            // Get user location
            Observable geoObservable = CosServiceProvider.
                    getCosService(getContext()).
                    getGeoIp(config_contacts_geo).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread());

            // The request runs on a new thread and its callbacks run on the main thread, so they
            // may touch views.
            geoSubscription = geoObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // If filterData has not arrived yet, refreshList does nothing here and the
                    // later onResult builds the list with geoData already set.
                    RxUtils.unsubscribeQuietly(geoSubscription);
                    refreshList();
                }

                @Override
                public void onError(Throwable e) {
                    RxUtils.unsubscribeQuietly(geoSubscription);
                    // Clearing geoData makes applyGeoMatch never match; no refresh happens here,
                    // so the list appears when onResult arrives.
                    geoData = null;
                }

                @Override
                public void onNext(Object countryInfo) {
                    // If several items were emitted, the last one wins.
                    geoData = (CountryInfo) countryInfo;
                }
            });
        } else {
            refreshList();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key read back in onCreateView.
        outState.putSerializable("INTENT_FILTERS_STATES", filterStates);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending geo lookup so its callbacks cannot refresh the list after destruction.
        if (geoSubscription != null) {
            RxUtils.unsubscribeQuietly(geoSubscription);
        }
        searchField.removeTextChangedListener(searchWatcher);
    }

    /**
     * Rebuilds the adapter from scratch: filter widgets, then a header row carrying filterStates
     * when any filters or sorts exist, then every store matching filterStates; text already typed
     * in the search field is not applied again until it changes.
     */
    final void refreshList() {

        if (filterData != null) {
            // Remove progress
            loadingView.setVisibility(View.GONE);

            // Use an adapter
            filterAdapter = new FormAdapter(buildFilterList(), filterListener);

            // The header row is added only when there are widgets to show.
            if (filterData.filtersAndSorts != null && filterData.filtersAndSorts.size() > 0) {
                filterAdapter.addRow(filterStates);
            }

            // Insert shops
            for (StoreLocation store : filterData.boutiques) {
                // Stores differing from the current selections are left out.
                if (!store.differsFrom(filterStates)) {
                    filterAdapter.addRow(store);
                }
            }
            // specify an adapter
            recyclerView.setAdapter(filterAdapter);

        }
    }

    /**
     * For each widget, non-dynamic ones pass through unchanged; dynamic ones get option labels for
     * their filterOn key gathered from the stores, with the set of stores chosen by which of
     * region, city and type are selected, so the user can still switch to a sibling value of the
     * current choice.
     */
    private List<WidgetConfig> buildFilterList() {
        // @todo get rid of duplicates strings
        String country = filterStates.get("country");
        String region = filterStates.get("region");
        String city = filterStates.get("city");
        String type = filterStates.get("type");

        // A value counts as selected only when present and non-empty; the empty string stored for
        // an "all" option therefore reads as unselected.
        boolean has_country = country != null && country.length() > 0;
        boolean has_region = region != null && region.length() > 0;
        boolean has_city = city != null && city.length() > 0;
        boolean has_type = type != null && type.length() > 0;
        // Built anew each call, so filterData.filtersAndSorts keeps its original widgets.
        List<WidgetConfig> newList = new ArrayList<>();

        for (WidgetConfig widget : filterData.filtersAndSorts) {
            if ("filterListDynamic".equals(widget.type)) {
                ArrayList<FilterLabels> labels = new ArrayList<>();
                String iso_code = null;

                // With no region, city or type selected, the country list takes every store's
                // country so any country can be picked, while region, city and type options come
                // only from stores matching the selections (at most a country).
                if (!has_region && !has_city && !has_type) {
                    for (StoreLocation store : filterData.boutiques) {
                        if ("country".equals(widget.filterOn)) {
                            String val = store.country.trim();
                            iso_code = store.isoCountryCode.trim();
                            applyGeoMatch(iso_code, val);
                            labels.add(new FilterLabels(val, val, iso_code, iso_code));

                        } else if (!store.differsFrom(filterStates)) {
                            if ("region".equals(widget.filterOn)) {
                                String val = null;
                                if (store.region != null) {
                                    val = store.region.trim();
                                }
                                labels.add(new FilterLabels(val, val, val, val));
                            } else if (!store.differsFrom(filterStates)) {
                                if ("city".equals(widget.filterOn)) {
                                    String val = store.city.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                } else if ("type".equals(widget.filterOn)) {
                                    String val = store.type.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }
                        }
                    }
                } else if (has_region && !has_city && !has_type) {
                    // With only a region selected (a country may be too), every key draws its
                    // options from stores matching all selections, so even the country list
                    // narrows to the region's country.
                    for (StoreLocation store : filterData.boutiques) {
                        if (!store.differsFrom(filterStates)) {
                            if ("region".equals(widget.filterOn)) {
                                String val = null;
                                if (store.region != null) {
                                    val = store.region.trim();
                                }
                                labels.add(new FilterLabels(val, val, val, val));
                            } else if (!store.differsFrom(filterStates)) {
                                if ("country".equals(widget.filterOn)) {
                                    String val = store.country.trim();
                                    iso_code = store.isoCountryCode.trim();
                                    applyGeoMatch(iso_code, val);
                                    labels.add(new FilterLabels(val, val, iso_code, iso_code));

                                } else if ("city".equals(widget.filterOn)) {
                                    String val = store.city.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                } else if ("type".equals(widget.filterOn)) {
                                    String val = store.type.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }
                        }
                    }
                } else {
                    // Reached when a city or a type is selected; region and country options come
                    // from stores matching all selections, while city and type use looser scopes
                    // below.
                    if ("region".equals(widget.filterOn)) {
                        for (StoreLocation store : filterData.boutiques) {
                            if (!store.differsFrom(filterStates)) {
                                String val = null;
                                if (store.region != null) {
                                    val = store.region.trim();
                                }
                                labels.add(new FilterLabels(val, val, val, val));
                            }
                        }
                    }
                    if ("country".equals(widget.filterOn)) {
                        for (StoreLocation store : filterData.boutiques) {
                            if (!store.differsFrom(filterStates)) {
                                String val = store.country.trim();
                                iso_code = store.isoCountryCode.trim();
                                applyGeoMatch(iso_code, val);
                                labels.add(new FilterLabels(val, val, iso_code, iso_code));
                            }
                        }
                    }
                    // City selected without type. For the city widget: with a country but no
                    // region, cities come from the selected country; with a region, from the
                    // selected region; with neither, from every store, e.g. city "Lyon" alone
                    // lists all cities.
                    if (has_city && !has_type) {
                        // For non-city widgets this branch adds nothing, since each inner path
                        // requires the city widget; type is handled just after.
                        if (has_country || has_region || !"city".equals(widget.filterOn)) {
                            if (has_country && !has_region && "city".equals(widget.filterOn)) {
                                if ("city".equals(widget.filterOn)) {
                                    HashMap<String, String> subs = new HashMap<>();
                                    subs.put("country", country);
                                    for (StoreLocation store : filterData.boutiques) {
                                        if (!store.differsFrom(subs)) {
                                            String val = store.city.trim();
                                            labels.add(new FilterLabels(val, val, val, val));
                                        }
                                    }
                                }
                            } else if ("city".equals(widget.filterOn)) {
                                HashMap<String, String> subs = new HashMap<>();
                                subs.put("region", region);
                                for (StoreLocation store : filterData.boutiques) {
                                    if (!store.differsFrom(subs)) {
                                        String val = store.city.trim();
                                        labels.add(new FilterLabels(val, val, val, val));
                                    }
                                }
                            }
                        } else {
                            for (StoreLocation store : filterData.boutiques) {
                                String val = store.city.trim();
                                labels.add(new FilterLabels(val, val, val, val));
                            }
                        }
                        // Type options with only a city selected come from stores matching all
                        // selections, i.e. that city.
                        if ("type".equals(widget.filterOn)) {
                            for (StoreLocation store : filterData.boutiques) {
                                if (!store.differsFrom(filterStates)) {
                                    String val = store.type.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }
                        }
                    } else if (!has_city && has_type) {
                        // Type selected without city mirrors the city case: all types with no
                        // country or region, types in the selected country when only a country is
                        // set, and types in the selected region otherwise.
                        if (!has_country && !has_region && "type".equals(widget.filterOn)) {
                            for (StoreLocation store : filterData.boutiques) {
                                String val = store.type.trim();
                                labels.add(new FilterLabels(val, val, val, val));
                            }
                        } else if (has_country && !has_region && "type".equals(widget.filterOn)) {
                            if ("type".equals(widget.filterOn)) {
                                HashMap<String, String> subs = new HashMap<>();
                                subs.put("country", country);
                                for (StoreLocation store : filterData.boutiques) {
                                    if (!store.differsFrom(subs)) {
                                        String val = store.type.trim();
                                        labels.add(new FilterLabels(val, val, val, val));
                                    }
                                }
                            }
                        } else if ("type".equals(widget.filterOn)) {
                            HashMap<String, String> subs = new HashMap<>();
                            subs.put("region", region);
                            for (StoreLocation store : filterData.boutiques) {
                                if (!store.differsFrom(subs)) {
                                    String val = store.type.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }
                        }
                        // City options here come from stores matching all selections, i.e.
                        // carrying the selected type.
                        if ("city".equals(widget.filterOn)) {
                            for (StoreLocation store : filterData.boutiques) {
                                if (!store.differsFrom(filterStates)) {
                                    String val = store.city.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }
                        }
                    } else {
                        // With both city and type selected, cities are scoped by type, country and
                        // region, and types are scoped by the selected city alone, so either can
                        // be changed without first clearing the other.
                        if ("city".equals(widget.filterOn)) {
                            HashMap<String, String> subs = new HashMap<>();
                            subs.put("type", type);
                            subs.put("country", country);
                            subs.put("region", region);
                            for (StoreLocation store : filterData.boutiques) {
                                if (!store.differsFrom(subs)) {
                                    String val = store.city.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }

                        }
                        if ("type".equals(widget.filterOn)) {
                            HashMap<String, String> subs = new HashMap<>();
                            subs.put("city", city);
                            for (StoreLocation store : filterData.boutiques) {
                                if (!store.differsFrom(subs)) {
                                    String val = store.type.trim();
                                    labels.add(new FilterLabels(val, val, val, val));
                                }
                            }
                        }
                    }

                }

                // Unique set of values
                List<FilterLabels> list = new ArrayList<>(new HashSet<>(labels));
                // Sort list
                Collections.sort(list, new Comparator<FilterLabels>() {
                    @Override
                    public int compare(FilterLabels lhs, FilterLabels rhs) {
                        // Null names, which come from stores without a region, sort last; for
                        // example null, "B", "A" becomes "A", "B", null.
                        if (lhs.openedName == null || rhs.openedName == null) {
                            return lhs.openedName == null ? (rhs.openedName == null ? 0 : 1) : -1;
                        }
                        return lhs.openedName.compareTo(rhs.openedName);
                    }
                });

                // geoData.displayName was set by applyGeoMatch while collecting country labels, so
                // the top option shows the country name as spelled in the store data; the country
                // is also written into filterStates as the selection.
                if ("country".equals(widget.filterOn) && geoCountryMatched && firstLoad) {
                    // Place geo option at top
                    list.add(0, new FilterLabels(geoData.displayName, geoData.displayName, geoData.countryCode, geoData.countryCode));
                    filterStates.put(widget.filterOn, geoData.countryCode);
                    selectedFilter = new SelectedFilter(geoData.countryCode, widget.filterOn);

                } else {
                    // Without a geo match, the stored user zone preselects the country: tablets
                    // read getZone_time and phones getCos_zone.
                    UserData userData = PassManager.getUserData(getContext());
                    String zone_time = null;
                    if (userData != null) {
                        if (isTablet()) {
                            zone_time = userData.getZone_time();
                        } else {
                            zone_time = userData.getCos_zone();
                        }
                    }
                    // For example a zone of "be" becomes code "BE", stored under "country" on
                    // tablets and "region" on phones; setting geoCountryMatched makes onResult
                    // push the states, and no "all" option is added in this case.
                    if ("country".equals(widget.filterOn) && zone_time != null && zone_time.length() > 0) {
                        geoCountryMatched = true;
                        geoData = new CountryInfo();
                        geoData.countryCode = zone_time.toUpperCase(Locale.getDefault());
                        filterStates.put(isTablet() ? "country" : "region", geoData.countryCode);
                        selectedFilter = new SelectedFilter(geoData.countryCode, widget.filterOn);
                    } else {
                        // Place all option at top
                        list.add(0, new FilterLabels(getString(R.string.all), widget.name, "", widget.name));
                    }
                }
                // The rebuilt widget goes into the returned list; filterData.filtersAndSorts itself is not
                // modified.
                widget = new WidgetConfig(widget.filterOn, widget.type, widget.name, widget.filterOn, list);
            }

            // Non-dynamic widgets are added as they came; dynamic ones are added in their rebuilt
            // form.
            newList.add(widget);
        }
        return newList;
    }

    private boolean isTablet() {
        // Read from a boolean resource, so the answer follows the device's resource qualifiers.
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Compares the geo country code with a store's ISO code ignoring case, e.g. "fr" matches "FR";
     * on a match it stores that store's country name for the top option, and it does nothing while
     * no geo country is known.
     */
    private void applyGeoMatch(String iso_code, String val) {
        boolean geoCountryFound = geoData != null && !TextUtils.isEmpty(geoData.countryCode);
        if (!geoCountryFound) return;

        if (geoData.countryCode.toLowerCase().equals(iso_code.toLowerCase())) {
            geoCountryMatched = true;
            geoData.displayName = val;
        }
    }

    /**
     * Refreshes with the new data; when a country was preselected during the build, the states go
     * to the listener and firstLoad is cleared, but geoCountryMatched stays true, so each later
     * result pushes the states again.
     */
    @Override
    public void onResult(FilterResponse result) {
        filterData = result;
        refreshList();
        if (geoCountryMatched) {
            filterListener.onHeaders(filterStates);
            firstLoad = false;
        }
    }

    /**
     * Holds a preselected value together with the filter key it belongs to.
     */
    final static class SelectedFilter {
        private String value;
        private String filterKey;

        public SelectedFilter(String value, String filterKey) {
            this.value = value;
            this.filterKey = filterKey;
        }
    }
}

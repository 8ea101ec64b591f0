/*
 * Models a catalog page of filters and sorts, featured contents and channels, on top of Page's
 * display, parameters, paging and tracking parts. populateFromJson fills an existing page in
 * place: nested objects are reused, and each list is cleared or kept depending on whether its key
 * is absent, empty or non-empty. The three getters read text and flags from pageParameters, giving
 * null or false when it is missing.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogPage extends Page {
    @SerializedName("filtersAndSorts")
    public List<WidgetConfig> filtersAndSorts = new ArrayList<>();
    @SerializedName("features")
    public List<ContentItem> features = new ArrayList<>();
    @SerializedName("channels")
    public List<Channel3> channels = new ArrayList<>();

    public static void populateFromJson(CatalogPage catalogPage, JSONObject object) {
        // Any exception ends parsing quietly and keeps the parts already filled.
        try {
            JSONObject currentPage = object.optJSONObject("currentPage");
            if (currentPage != null) {
                if (catalogPage.currentPage == null) {
                    catalogPage.currentPage = new DisplayConfig();
                }
                DisplayConfig.populateFromJson(catalogPage.currentPage, currentPage);
            }
            JSONObject pageParameters = object.optJSONObject("pageParameters");
            if (pageParameters != null) {
                if (catalogPage.pageParameters == null) {
                    catalogPage.pageParameters = new DisplaySettings();
                }
                DisplaySettings.populate(catalogPage.pageParameters, pageParameters);
            }
            JSONObject jsonObject = object.optJSONObject("tracking");
            if (jsonObject != null) {
                if (catalogPage.tracking == null) {
                    catalogPage.tracking = new AnalyticsInfo();
                }
                AnalyticsInfo.parse(catalogPage.tracking, jsonObject);
            }
            // jsonObject is reused for the paging key after tracking.
            jsonObject = object.optJSONObject("paging");
            if (jsonObject != null) {
                if (catalogPage.paging == null) {
                    catalogPage.paging = new Pagination();
                }
                Pagination.populate(catalogPage.paging, jsonObject);
            }
            JSONArray filters = object.optJSONArray("filtersAndSorts");
            if (filters != null) {
                // An empty filters array leaves the current list as it was, while an absent key
                // clears it; only a non-empty array replaces its contents.
                if (filters.length() > 0) {
                    if (catalogPage.filtersAndSorts == null) {
                        catalogPage.filtersAndSorts = new ArrayList<>();
                    } else {
                        catalogPage.filtersAndSorts.clear();
                    }
                    WidgetConfig.parseWidgets(catalogPage.filtersAndSorts, filters);
                }
            } else if (catalogPage.filtersAndSorts != null) {
                catalogPage.filtersAndSorts.clear();
            }
            JSONArray channels = object.optJSONArray("channels");
            if (channels != null) {
                // An empty channels array keeps the existing list without clearing it, yet
                // parseChannels still runs on that list.
                if (channels.length() > 0) {
                    if (catalogPage.channels == null) {
                        catalogPage.channels = new ArrayList<>();
                    } else {
                        catalogPage.channels.clear();
                    }
                }
                Channel3.parseChannels(catalogPage.channels, channels);
            } else if (catalogPage.channels != null) {
                catalogPage.channels.clear();
            }
            JSONArray contents = object.optJSONArray("features");
            // Unlike filters and channels, any present features array, even an empty one, clears
            // the list before reading, so [] leaves it empty.
            if (contents != null) {
                if (catalogPage.features == null) {
                    catalogPage.features = new ArrayList<>();
                } else {
                    catalogPage.features.clear();
                }
                ContentItem.readListFromJson(catalogPage.features, contents);
            } else if (catalogPage.features != null) {
                catalogPage.features.clear();
            }
        } catch (Exception e) {
        }
    }

    @Nullable
    public final String getPageTitle() {
        return this.pageParameters != null ? this.pageParameters.displayedPrograms : null;
    }

    /**
     * Like isPageOptionSet, this gives false when pageParameters is missing, so callers need no
     * null check.
     */
    public final boolean hasPageOption() {
        return this.pageParameters != null && this.pageParameters.displayAllChannels;
    }

    public boolean isPageOptionSet() {
        return this.pageParameters != null && this.pageParameters.displayOnlyFavoriteChannels;
    }
}

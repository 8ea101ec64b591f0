/*
 * Models a list page of contents with filters and sorts and display parameters, on top of Page's
 * shared parts. populateFromJson fills an existing page in place, reusing nested objects and
 * updating the two lists according to whether their keys are absent, empty or non-empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.annotations.SerializedName;

public final class ListPage extends Page {
    @SerializedName("displayParameters")
    public AspectRatio displayParameters;
    @SerializedName("filtersAndSorts")
    public List<WidgetConfig> filtersAndSorts = new ArrayList<>();
    @SerializedName("contents")
    public List<ContentItem> contents = new ArrayList<>();

    public static void populateFromJson(ListPage page, JSONObject object) {
        // Any exception ends parsing quietly and keeps the parts already filled.
        try {
            JSONObject currentPage = object.optJSONObject("currentPage");
            if (currentPage != null) {
                if (page.currentPage == null) {
                    page.currentPage = new DisplayConfig();
                }
                DisplayConfig.populateFromJson(page.currentPage, currentPage);
            }
            JSONObject tracking = object.optJSONObject("tracking");
            if (tracking != null) {
                if (page.tracking == null) {
                    page.tracking = new AnalyticsInfo();
                }
                AnalyticsInfo.parse(page.tracking, tracking);
            }
            JSONObject paging = object.optJSONObject("paging");
            if (paging != null) {
                if (page.paging == null) {
                    page.paging = new Pagination();
                }
                Pagination.populate(page.paging, paging);
            }
            JSONArray filters = object.optJSONArray("filtersAndSorts");
            if (filters != null) {
                // An empty filters array keeps the current list, an absent key clears it, and a
                // non-empty array replaces its items.
                if (filters.length() > 0) {
                    if (page.filtersAndSorts == null) {
                        page.filtersAndSorts = new ArrayList<>();
                    } else {
                        page.filtersAndSorts.clear();
                    }
                    WidgetConfig.parseWidgets(page.filtersAndSorts, filters);
                }
            } else if (page.filtersAndSorts != null) {
                page.filtersAndSorts.clear();
            }
            JSONArray contents = object.optJSONArray("contents");
            if (contents != null) {
                // An empty contents array keeps the old items without clearing them, though
                // readListFromJson still runs on the list; a non-empty array clears it first.
                if (contents.length() > 0) {
                    if (page.contents == null) {
                        page.contents = new ArrayList<>();
                    } else {
                        page.contents.clear();
                    }
                }
                ContentItem.readListFromJson(page.contents, contents);
            } else if (page.contents != null) {
                page.contents.clear();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Holds the names for a filter's opened and closed states plus its action and pictogram, filled by
 * Gson, the four-argument constructor or readFromJson. readFromJson falls back to a shared
 * filterState key for either name that comes out empty. equals and hashCode both compare all four
 * fields.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;
import com.google.gson.annotations.SerializedName;

public class FilterLabels {

    @SerializedName("openedName")
    public String openedName;

    @SerializedName("closedName")
    public String closedName;

    @SerializedName("filterAction")
    public String filterAction;

    @SerializedName("filterPicto")
    public String filterPicto;

    public FilterLabels() {
    }

    public FilterLabels(String openedName, String closedName, String filterAction, String filterPicto) {
        this.openedName = openedName;
        this.closedName = closedName;
        this.filterAction = filterAction;
        this.filterPicto = filterPicto;
    }

    /**
     * Each name falls back to filterState when its own key is missing or empty. For example,
     * {"filterState":"All"} sets both names to "All", while
     * {"openedName":"Open","filterState":"All"} gives openedName "Open" and closedName "All". A
     * null json throws on the first read, and since the exception is swallowed the object is left
     * unchanged.
     */
    public static void readFromJson(FilterLabels filterLabels, JSONObject json) {
        try {
            filterLabels.closedName = json.optString("closedName");
            if (TextUtils.isEmpty(filterLabels.closedName)) {
                filterLabels.closedName = json.optString("filterState");
            }
            filterLabels.openedName = json.optString("openedName");
            if (TextUtils.isEmpty(filterLabels.openedName)) {
                filterLabels.openedName = json.optString("filterState");
            }
            filterLabels.filterAction = json.optString("filterAction");
            filterLabels.filterPicto = json.optString("filterPicto");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Uses instanceof rather than the getClass test in ContentItem, so a subclass instance can
        // compare equal.
        if (!(object instanceof FilterLabels)) {
            return false;
        }
        FilterLabels filterLabels = (FilterLabels) object;
        // A null field equals only null, and the nested tests return false at the first field that
        // differs.
        if (this.openedName != null ? this.openedName.equals(filterLabels.openedName) : filterLabels.openedName == null) {
            if (this.closedName != null ? this.closedName.equals(filterLabels.closedName) : filterLabels.closedName == null) {
                if (this.filterAction != null ? this.filterAction.equals(filterLabels.filterAction) : filterLabels.filterAction == null) {
                    if (this.filterPicto != null) {
                        if (this.filterPicto.equals(filterLabels.filterPicto)) {
                            return true;
                        }
                    } else if (filterLabels.filterPicto == null) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Chains the four fields with a multiplier of 31, counting null as 0, so an instance with
        // all fields null hashes to 0.
        return ((((((this.openedName != null ? this.openedName.hashCode() : 0) * 31) + (this.closedName != null ? this.closedName.hashCode() : 0)) * 31) + (this.filterAction != null ? this.filterAction.hashCode() : 0)) * 31) + (this.filterPicto != null ? this.filterPicto.hashCode() : 0);
    }
}

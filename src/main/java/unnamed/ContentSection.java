/*
 * Models one section of a content page, built by Gson or from a JSON array by parseList, and
 * answers display and paging questions for it. parseList turns each array object into a section
 * and maps its type text to a numeric displayType. It hands the contents, displayParameters,
 * paging and button objects to their own parsers. The display getters fall back to a ratio derived
 * from type when the data has no displayParameters.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentSection {

    /**
     * Being transient, Gson neither reads nor writes it; only parseList sets it, and it stays 0
     * for an unmapped type.
     */
    public transient int displayType;
    @SerializedName("title")
    public String title;
    @SerializedName("nbResults")
    public int nbResults = -1;
    @SerializedName("type")
    public String type;
    @SerializedName("contents")
    public List<ContentItem> contents = new ArrayList();
    @SerializedName("button")
    public ButtonModel button;
    @SerializedName("displayParameters")
    public AspectRatio displayParameters;
    @SerializedName("paging")
    public Pagination paging;

    /**
     * A null list makes this a no-op and a null array adds nothing. Non-object elements are
     * skipped. Each object element adds one section even when reading its fields throws partway,
     * so a section can be left half filled.
     */
    public static void parseList(List<ContentSection> list, JSONArray jsonArray) {
        if (list != null) {
            try {
                ContentSection contentSection;
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = jsonArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        contentSection = new ContentSection();
                        try {
                            contentSection.type = optJSONObject.optString("type");
                            if (!TextUtils.isEmpty(contentSection.type)) {
                                // Matching is case-insensitive, so "ContentGrid" gives 5; the
                                // values 4 and 6 to 8 are never set here.
                                switch (contentSection.type.toLowerCase()) {
                                    case "carrousel":
                                        contentSection.displayType = 1;
                                        break;
                                    case "textlist":
                                        contentSection.displayType = 2;
                                        break;
                                    case "contentrow":
                                        contentSection.displayType = 3;
                                        break;
                                    case "contentgrid":
                                        contentSection.displayType = 5;
                                        break;
                                    case "links":
                                        contentSection.displayType = 9;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            contentSection.title = optJSONObject.optString("title");
                            contentSection.nbResults = optJSONObject.optInt("nbResults");
                            JSONArray optJSONArray = optJSONObject.optJSONArray("contents");
                            if (optJSONArray != null) {
                                // A fresh section already holds an empty list, so clearing only
                                // matters for a reused list; an empty contents array still reaches
                                // readListFromJson.
                                if (optJSONArray.length() > 0) {
                                    if (contentSection.contents == null) {
                                        contentSection.contents = new ArrayList();
                                    } else {
                                        contentSection.contents.clear();
                                    }
                                }
                                ContentItem.readListFromJson(contentSection.contents, optJSONArray);
                            } else if (contentSection.contents != null) {
                                // A missing contents key leaves the section with an empty list, so
                                // hasContents returns false.
                                contentSection.contents.clear();
                            }
                            JSONObject displayParametersJson = optJSONObject.optJSONObject("displayParameters");
                            if (displayParametersJson != null) {
                                // Each sub-object is created only when its JSON key is present.
                                // paging, button and displayParameters therefore stay null when
                                // absent, which hasPaging and getDisplayRatio rely on.
                                if (contentSection.displayParameters == null) {
                                    contentSection.displayParameters = new AspectRatio();
                                }
                                AspectRatio.populateFromJson(contentSection.displayParameters, displayParametersJson);
                            }
                            JSONObject pagingJson = optJSONObject.optJSONObject("paging");
                            if (pagingJson != null) {
                                if (contentSection.paging == null) {
                                    contentSection.paging = new Pagination();
                                }
                                Pagination.populate(contentSection.paging, pagingJson);
                            }
                            JSONObject buttonJson = optJSONObject.optJSONObject("button");
                            if (buttonJson != null) {
                                if (contentSection.button == null) {
                                    contentSection.button = new ButtonModel();
                                }
                                ButtonModel.parseButton(contentSection.button, buttonJson);
                            }
                        } catch (Exception e) {
                        }
                        list.add(contentSection);
                    }
                }
            } catch (Exception e2) {
            }
        }
    }

    public final boolean hasContents() {
        return this.contents != null && this.contents.size() > 0;
    }

    public final String getDisplayRatio() {
        // Here type matching is case-sensitive, unlike parseList: with no displayParameters, type
        // "carrousel" gives "carrousel" but "Carrousel" gives "169".
        return this.displayParameters != null ? this.displayParameters.getRatioKey() : "carrousel".equals(this.type) ? "carrousel" : "169";
    }

    public final AspectRatio getDisplayParameters() {
        if (this.displayParameters == null) {
            // The ratio must be read before displayParameters is assigned; afterwards
            // getDisplayRatio would ask the new, empty object for its ratio key instead of using
            // the type fallback.
            String ratio = getDisplayRatio();
            this.displayParameters = new AspectRatio();
            this.displayParameters.imageRatio = ratio;
        }
        return this.displayParameters;
    }

    public final boolean hasPaging() {
        return this.paging != null;
    }

    public final boolean isLastPage() {
        // With no paging there is nothing more to load, so the section counts as its last page.
        return this.paging == null || this.paging.isLastPage();
    }

    public final String getNextPageUrl() {
        // Returns an empty string, not null, when there is no paging.
        return this.paging != null ? this.paging.buildPageUrl() : "";
    }
}

package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab (rubrique) of a page: its name, the page it opens and how its contents are shown.
 */
public class Rubrique {
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("displayTemplate")
    public String displayTemplate;
    @SerializedName("URLPage")
    public String urlPage;
    /**
     * The tab shown first
     */
    @SerializedName("selected")
    public boolean selected;
    /**
     * Live lists: one entry per programme rather than per channel
     */
    @SerializedName("programCentric")
    public boolean programCentric;
    /**
     * Live lists: entries without a play button
     */
    @SerializedName("noButton")
    public boolean noButton;
    @SerializedName("liveReplay")
    public boolean liveReplay;

    /**
     * Appends one Rubrique per object of the array. Missing keys give "" and false; non-object
     * entries are skipped.
     */
    public static void parse(List<Rubrique> rubriques, JSONArray array) {
        if (rubriques == null || array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                Rubrique rubrique = new Rubrique();
                rubrique.displayName = object.optString("displayName");
                rubrique.displayTemplate = object.optString("displayTemplate");
                rubrique.urlPage = object.optString("URLPage");
                rubrique.selected = object.optBoolean("selected");
                rubrique.programCentric = object.optBoolean("programCentric");
                rubrique.noButton = object.optBoolean("noButton");
                rubrique.liveReplay = object.optBoolean("liveReplay");
                rubriques.add(rubrique);
            }
        }
    }
}

package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Configuration for dashboard widget.
 */
public final class WidgetConfig {
    /**
     * Widget id.
     */
    @SerializedName("id")
    public String id;
    /**
     * Widget type as string.
     */
    @SerializedName("type")
    public String type;
    /**
     * Widget name as string.
     */
    @SerializedName("name")
    public String name;

    /**
     * Parameter for filtering on which widgets depend.
     */
    @SerializedName("filterOn")
    public String filterOn;

    /**
     * Additional configuration components.
     */
    @SerializedName("components")
    public List<FilterLabels> components = new ArrayList<>();

    /**
     * Default constructor.
     */
    public WidgetConfig() { }

    /**
     * Constructor.
     *
     * @param id widget id.
     * @param type widget type.
     * @param name widget name.
     * @param filterOn filtering parameter name.
     * @param components additional components.
     */
    public WidgetConfig(String id, String type, String name, String filterOn, List<FilterLabels> components) {
        this.id = id;
        this.type = type;
        this.name = name;
        // The given list replaces the default empty list as is, so passing null leaves components
        // null.
        this.components = components;
        this.filterOn = filterOn;
    }

    /**
     * Loads widgets from list of JSON objects.
     *
     * @param out a list to collect new models in.
     * @param jArray JSON array with models.
     */
    public final static void parseWidgets(List<WidgetConfig> out, JSONArray jArray){
        // A null output list makes this a no-op, and a null array adds nothing.
        if (out != null) {
            try {
                int count = jArray == null ? 0 : jArray.length();
                for (int i = 0; i < count; ++i) {
                    // A null entry throws inside the inner try, and a widget with null strings and
                    // an empty components list is still added.
                    JSONObject jString = jArray.optJSONObject(i);
                    WidgetConfig widget = new WidgetConfig();
                    try {
                        widget.id = jString.optString("id");
                        widget.name = jString.optString("name");
                        widget.type = jString.optString("type");
                        widget.filterOn = jString.optString("filterOn");

                        JSONArray jComps = jString.optJSONArray("components");
                        int compCount = jComps == null ? 0 : jComps.length();
                        // A new widget always has a non-null empty list. Without components it
                        // therefore stays empty, not null.
                        if (compCount > 0) {
                            if (widget.components == null) {
                                widget.components = new ArrayList<FilterLabels>();
                            } else {
                                widget.components.clear();
                            }
                            int c = jComps.length();
                            for (int j = 0; j < c; ++j) {
                                JSONObject jComp = jComps.optJSONObject(j);
                                if (jComp != null) {
                                    FilterLabels comp = new FilterLabels();
                                    // A failure reading one component ends the loop for this
                                    // widget. The widget is still added with the components read
                                    // so far.
                                    FilterLabels.readFromJson(comp, jComp);
                                    widget.components.add(comp);
                                }
                            }
                        } else if (widget.components != null) {
                            widget.components.clear();
                        }
                    } catch (Exception ignore) { }
                    out.add(widget);
                }
            } catch (Exception ignore) { }
        }
    }
}

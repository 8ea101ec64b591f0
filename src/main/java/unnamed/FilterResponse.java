package unnamed;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Each list is tied to the JSON key named in its SerializedName value.
 */
public final class FilterResponse {

    @Expose
    @SerializedName("filtersAndSorts")
    public List<WidgetConfig> filtersAndSorts;

    @Expose
    @SerializedName("boutiques")
    public List<StoreLocation> boutiques;

}

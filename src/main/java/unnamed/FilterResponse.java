package unnamed;

import java.util.List;

/**
 * Each list is tied to the JSON key named in its JsonField value.
 */
public final class FilterResponse {

    @Exposed
    @JsonField(value = "filtersAndSorts")
    public List<WidgetConfig> filtersAndSorts;

    @Exposed
    @JsonField(value = "boutiques")
    public List<StoreLocation> boutiques;

}

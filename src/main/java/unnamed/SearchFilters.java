/*
 * A Page listing filter and sort widget configurations plus rubriques. Both lists start empty, so
 * they are non-null until they are overwritten.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public final class SearchFilters extends Page {
    @SerializedName("filtersAndSorts") public List<WidgetConfig> filtersAndSorts = new ArrayList<>();
    @SerializedName("rubriques") public List<Rubrique> rubriques = new ArrayList<>();
}

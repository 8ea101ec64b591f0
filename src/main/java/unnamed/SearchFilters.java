package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists start empty rather than null before any JSON is read.
 */
public final class SearchFilters extends Page {
    @JsonKey("filtersAndSorts") public List<WidgetConfig> filtersAndSorts = new ArrayList<>();
    @JsonKey("rubriques") public List<Rubrique> rubriques = new ArrayList<>();
}

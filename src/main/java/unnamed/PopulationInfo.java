package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A/B testing answer: the population the user belongs to, stored by MenuTreeManager and added to
 * the menu endpoint.
 */
public final class PopulationInfo {
    @SerializedName("population")
    public String population;
}

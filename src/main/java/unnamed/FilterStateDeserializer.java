/*
 * Deserializes FilterLabels with a plain Gson, then fills an empty openedName or closedName from
 * the JSON string property filterState. JSON carrying only filterState "X" yields both names as
 * "X", while an openedName already present is kept.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class FilterStateDeserializer implements JsonDeserializer {
    /**
     * A new Gson has none of the registered custom adapters, so fields inside FilterLabels use
     * default mapping.
     */
    private Gson gson = new Gson();

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException

    {
        FilterLabels deserialized = this.gson.fromJson(json, FilterLabels.class);

        if (TextUtils.isEmpty(deserialized.openedName)) {
            deserialized.openedName = GsonHolder.getStringProperty(json, "filterState");
        }

        if (TextUtils.isEmpty(deserialized.closedName)) {
            deserialized.closedName = GsonHolder.getStringProperty(json, "filterState");
        }

        return deserialized;
    }
}

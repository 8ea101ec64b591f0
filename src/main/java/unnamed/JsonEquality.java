package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares org.json values by content, treating arrays as sets.
 */
public final class JsonEquality {
    /**
     * Compare two json objects for equivalence, without regarding the order inside an array
     *
     * @param json1 One json object
     * @param json2 Second json object to compare to
     * @return If json objects are representing just the same content
     */
    public static boolean jsonEquals(Object json1, Object json2) {
        // Any read error counts as unequal. A null first argument throws inside and so also gives
        // false.
        try {
            return normalizeJson(json1).equals(normalizeJson(json2));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Convert a JSONObject to a HashMap and a JSONArray to a HashSet, recursively
     *
     * @param obj The object to be converted
     * @return The converted json object or array
     * @throws JSONException In case an element cannot be read
     */
    private static Object normalizeJson(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            Map<String, Object> normalJson = new HashMap<>();
            JSONObject source = ((JSONObject) obj);

            for (Iterator<String> iter = source.keys(); iter.hasNext(); ) {
                String key = iter.next();
                normalJson.put(key, normalizeJson(source.get(key)));
            }

            obj = normalJson;
        } else if (obj instanceof JSONArray) {
            // A set ignores both order and duplicates, so [1, 1, 2] equals [2, 1].
            Set<Object> normalJson = new HashSet<>();
            JSONArray source = ((JSONArray) obj);

            for (int i = 0; i < source.length(); i++) {
                Object arrayEntry = normalizeJson(source.get(i));
                normalJson.add(arrayEntry);
            }

            obj = normalJson;
        }

        // Scalars are compared with equals(), so an Integer 1 and a Long 1 or a Double 1.0 differ.
        return obj;
    }
}

/*
 * Turns a raw answer string into a JSONObject. The builder only keeps the text, and parsing
 * happens in build, so a malformed body fails there with JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON answer body, parsed: data is its top-level object.
 */
public final class JsonResponse {

    public JSONObject data;

    public static final class JsonResponseBuilder {
        private final String body;

        public JsonResponseBuilder(String body) {
            this.body = body;
        }

        public JsonResponse build() throws JSONException {
            JsonResponse response = new JsonResponse();
            response.data = new JSONObject(body);
            return response;
        }
    }
}

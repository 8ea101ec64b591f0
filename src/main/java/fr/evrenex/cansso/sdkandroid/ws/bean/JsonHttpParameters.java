/*
 * Builds a JSON object body from key/value pairs and serializes it with the application/json
 * content type, as the counterpart of the form-encoded parameters.
 */
package fr.evrenex.cansso.sdkandroid.ws.bean;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpParameters implements HttpParameters {

    /**
     * A later put with the same key replaces the earlier value.
     */
    private final JSONObject mParams = new JSONObject();

    private final String mLoggingTag;

    public JsonHttpParameters(String loggingTag) {
        mLoggingTag = loggingTag;
    }

    public void addParam(String key, int value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            // On failure the error is logged and the parameter is dropped, so callers never see an
            // exception.
            SdkLogging.error(mLoggingTag, "Une erreur est survenue lors de l'ajout du paramètre {" + key + "=" + value + "}: ", e);
        }
    }

    public void addParam(String key, Object value) {
        try {
            // With org.json, putting a null value removes any existing mapping for the key instead
            // of storing JSON null.
            mParams.put(key, value);
        } catch (JSONException e) {
            SdkLogging.error(mLoggingTag, "Une erreur est survenue lors de l'ajout du paramètre {" + key + "=" + value + "}: ", e);
        }
    }

    @Override
    public String toRequestParams() {
        // Produces compact JSON text; for example, addParam("a", 1) gives {"a":1}.
        return mParams.toString();
    }

    @Override
    public String getContentType() {
        final String httpParamsContentType = "application/json";
        return httpParamsContentType;
    }

}

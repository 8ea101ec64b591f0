/*
 * Collects string key/value pairs and renders them as an application/x-www-form-urlencoded body.
 * ClientWs writes this body for a WsRequest and uses the matching content type, alongside the JSON
 * variant.
 */
package fr.evrenex.cansso.sdkandroid.ws.bean;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FormEncodedHttpParameters implements HttpParameters {

    /**
     * A HashMap, so pairs come out in hash order rather than the order they were added, and adding
     * a key again replaces its earlier value.
     */
    private final Map<String, String> parameters = new HashMap<>();

    private final String mLoggingTag;

    public FormEncodedHttpParameters(String loggingTag) {
        mLoggingTag = loggingTag;
    }

    public void addParam(String key, boolean value) {
        // Stores booleans as the text "true" or "false".
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, String value) {
        parameters.put(key, value);
    }

    @Override
    public String toRequestParams() {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            try {
                // Puts a separator only before the second and later pairs, so there is never a
                // leading or trailing '&', and an empty map yields "".
                if (params.length() > 0) {
                    params.append('&');
                }
                params.append(entry.getKey()).append('=');
                // Encodes only the value: {a→"x y"} gives "a=x+y". A null value leaves just "a=".
                if (entry.getValue() != null) {
                    params.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // The Java platform always provides UTF-8, so this branch is not expected to run.
                SdkLogging.wtf(mLoggingTag, "L'encodage UTF-8 semble être absent: ", e);
            }
        }
        return params.toString();
    }

    @Override
    public String getContentType() {
        final String httpParamsContentType = "application/x-www-form-urlencoded";
        return httpParamsContentType;
    }

}

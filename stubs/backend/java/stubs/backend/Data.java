// Part of the stand-in for the app's web services: the data set under stubs/backend/data (JSON files) that BackendServer answers from.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the data files once each. Strings in them may hold the server's own placeholders, filled by
 * {@link #fill}: "{base}" (the server address the client used) and "{cms}" (the session token
 * issued by authenticate). The app's own templates ({device}, {token}, {cmsToken}, {searchkey},
 * {resolutionXY}, ...) are left for the app to fill.
 */
final class Data {

    final File dir;
    private final Map<String, JsonElement> cache = new HashMap<>();

    private Data(File dir) {
        this.dir = dir;
    }

    /**
     * The data directory: system property "stubs.backend.data", else stubs/backend/data in the
     * working directory or one of its parents.
     */
    static Data load() {
        String configured = System.getProperty("stubs.backend.data");
        if (configured != null) {
            return new Data(new File(configured));
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/backend/data");
            if (candidate.isDirectory()) {
                return new Data(candidate);
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/backend/data not found from " + System.getProperty("user.dir"));
    }

    /** The parsed file (e.g. "start.json", "pages/home.json"), or null when there is none. */
    synchronized JsonElement file(String name) {
        if (name.contains("..")) {
            return null;
        }
        if (!cache.containsKey(name)) {
            File file = new File(dir, name);
            JsonElement parsed = null;
            if (file.isFile()) {
                try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                    parsed = new JsonParser().parse(reader);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
            cache.put(name, parsed);
        }
        return cache.get(name);
    }

    JsonObject object(String name) {
        JsonElement element = file(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * A copy of element with the placeholders in its strings replaced by the given values, e.g.
     * {"base": "http://localhost:8089", "cms": "3f2a..."}. Placeholders without a value stay.
     */
    static JsonElement fill(JsonElement element, Map<String, String> values) {
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), fill(entry.getValue(), values));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(fill(item, values));
            }
            return copy;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (!primitive.isString()) {
            return primitive;
        }
        String text = primitive.getAsString();
        for (Map.Entry<String, String> value : values.entrySet()) {
            text = text.replace("{" + value.getKey() + "}", value.getValue());
        }
        return new JsonPrimitive(text);
    }

    static Map<String, String> values(String base, String cms) {
        Map<String, String> values = new HashMap<>();
        values.put("base", base);
        if (cms != null) {
            values.put("cms", cms);
        }
        return values;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}

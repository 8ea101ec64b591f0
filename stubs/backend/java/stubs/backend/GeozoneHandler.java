// Part of the stand-in for the app's web services: the static geozone lists (StaticService.getGeozone, ZoneSettings).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

/** GET /static/geozone/{key}: data/geozones/{key}.json; 404 for a key the data set lacks. */
final class GeozoneHandler extends Handler {

    GeozoneHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/static/geozone";
    }

    @Override
    void serve(Request request) throws IOException {
        String key = request.segment(0);
        JsonElement zones = key == null || request.segments.size() > 1 ? null : backend.data.file("geozones/" + key + ".json");
        if (zones == null) {
            request.error(404, "Page introuvable", "No geozone list named " + key);
        } else {
            request.json(200, Data.fill(zones, Data.values(request.base(), null)));
        }
    }

    /** True when a zone of that id is in one of the data set's geozone lists. */
    static boolean isKnownZone(Data data, String idZone) {
        File[] files = new File(data.dir, "geozones").listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            JsonObject list = data.object("geozones/" + file.getName());
            if (list != null && list.has("zones")) {
                for (JsonElement zone : list.getAsJsonArray("zones")) {
                    if (idZone.equals(Data.string(zone.getAsJsonObject(), "idZone"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

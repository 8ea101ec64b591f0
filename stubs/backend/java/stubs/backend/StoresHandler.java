// Part of the stand-in for the app's web services: the shops and call centres (CosService.getContacts, getShopDetail, getCallCenter).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * From data/stores.json: GET /cos/contacts/{idZone}/{isoCountryCode}: the filters and the shops of
 * that zone and country (none for another); GET /cos/boutiques/{id}: a shop's detail;
 * GET /cos/callcenters/{id}: a call centre's numbers. 404 for a shop or call centre the data lacks.
 */
final class StoresHandler extends Handler {

    StoresHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/cos";
    }

    @Override
    void serve(Request request) throws IOException {
        JsonObject stores = backend.data.object("stores.json");
        String kind = request.segment(0);
        if ("contacts".equals(kind) && request.segments.size() == 3) {
            JsonArray shops = new JsonArray();
            for (JsonElement shop : stores.getAsJsonArray("boutiques")) {
                JsonObject object = shop.getAsJsonObject();
                if (request.segment(1).equals(Data.string(object, "idZone"))
                        && request.segment(2).equalsIgnoreCase(Data.string(object, "isoCountryCode"))) {
                    shops.add(object);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("filtersAndSorts", stores.get("filtersAndSorts"));
            answer.add("boutiques", shops);
            request.json(200, Data.fill(answer, Data.values(request.base(), null)));
        } else if ("boutiques".equals(kind) && request.segments.size() == 2 && stores.getAsJsonObject("details").has(request.segment(1))) {
            JsonObject detail = new JsonObject();
            detail.add("informations", stores.getAsJsonObject("details").get(request.segment(1)));
            JsonObject answer = new JsonObject();
            answer.add("detail", detail);
            request.json(200, Data.fill(answer, Data.values(request.base(), null)));
        } else if ("callcenters".equals(kind) && request.segments.size() == 2 && stores.getAsJsonObject("callCenters").has(request.segment(1))) {
            request.json(200, stores.getAsJsonObject("callCenters").get(request.segment(1)));
        } else {
            request.error(404, "Page introuvable", "No shop data at " + request.exchange.getRequestURI().getPath());
        }
    }
}

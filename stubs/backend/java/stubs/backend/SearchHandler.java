// Part of the stand-in for the app's web services: the search (StartConfig urls.search / services.searchUrl, CanalService.getContents: ListPage).
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GET /search/{token}/{searchkey}[?from=..&get=..]: a ListPage of the contents of
 * data/contents.json (films and shows) whose title contains the key, case ignored ("+" in the key,
 * URLEncoder's space, is a space). No match answers an empty list. 401 for an unknown token.
 */
final class SearchHandler extends Handler {

    private static final int PAGE_SIZE = 20;

    private final Catalog catalog;

    SearchHandler(BackendServer backend) {
        super(backend);
        catalog = new Catalog(backend);
    }

    @Override
    String path() {
        return "/search";
    }

    @Override
    void serve(Request request) throws IOException {
        String token = request.segment(0);
        String key = request.segment(1);
        if (token == null || key == null || request.segments.size() > 2) {
            request.error(404, "Page introuvable", "No page at this address");
            return;
        }
        Tokens.Session session = catalog.session(request, token);
        if (session == null) {
            return;
        }
        String wanted = key.replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : backend.data.object("contents.json").getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            String title = Data.string(content, "title");
            if (title != null && title.toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(content);
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject currentPage = new JsonObject();
        currentPage.addProperty("displayTemplate", "contentGrid");
        currentPage.addProperty("displayName", "Recherche");
        currentPage.addProperty("BOName", "Recherche");
        answer.add("currentPage", currentPage);
        catalog.page(answer, found, request.intParam("from", 0), request.intParam("get", PAGE_SIZE),
                "{base}/search/{cms}/" + key);
        request.json(200, Data.fill(answer, Data.values(request.base(), session.token)));
    }
}

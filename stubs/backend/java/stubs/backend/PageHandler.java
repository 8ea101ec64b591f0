// Part of the stand-in for the app's web services: the CMS pages (CanalService.getPageStrates / getContents: CoverPage, ListPage) of the menu and their rows.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * GET /page/{token}/{id}[?order=..&from=..&get=..]: data/pages/{id}.json for the session of the
 * token. A "landing" page answers a CoverPage: each of its "covers"/"strates" names a list of
 * data/lists.json and how many contents to show ("get"), and gets those contents and a paging URL
 * for the rest. Any other page (contentGrid, textList) answers a ListPage of its list, paged by
 * from/get; a page without a list (player360, the phone's FAQ, message and banner pages) answers its own keys.
 * A page's "rubriques" (the phone's tabs: displayName, displayTemplate, URLPage) go in its answer;
 * its "filtersAndSorts" go in the answer of its list asked with ?order=.. (a tab's grid).
 * With ?strate=N, the N-th row of a landing page is answered as a ListPage, paged alike.
 * 401 for a token the server did not issue, 403 for a page whose "rights" the session lacks,
 * 404 for a page the data set does not have.
 */
final class PageHandler extends Handler {

    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Catalog catalog;

    PageHandler(BackendServer backend) {
        super(backend);
        catalog = new Catalog(backend);
    }

    @Override
    String path() {
        return "/page";
    }

    @Override
    void serve(Request request) throws IOException {
        String token = request.segment(0);
        String id = request.segment(1);
        if (token == null || id == null || request.segments.size() > 2) {
            request.error(404, "Page introuvable", "No page at this address");
            return;
        }
        Tokens.Session session = catalog.session(request, token);
        if (session == null) {
            return;
        }
        JsonObject page = backend.data.object("pages/" + id + ".json");
        if (page == null) {
            request.error(404, "Page introuvable", "The page " + id + " does not exist");
            return;
        }
        if (!Catalog.isVisible(Data.string(page, "rights"), session)) {
            request.error(403, "Accès refusé", "The page " + id + " is for subscribers");
            return;
        }
        String pageUrl = "{base}/page/{cms}/" + id;
        JsonObject answer = new JsonObject();
        answer.add("currentPage", page.get("currentPage"));
        for (String key : new String[]{"tracking", "displayParameters", "pageParameters", "rubriques"}) {
            if (page.has(key)) {
                answer.add(key, page.get(key));
            }
        }
        String template = Data.string(page.getAsJsonObject("currentPage"), "displayTemplate");
        if (request.param("strate") != null) {
            JsonArray strates = page.has("strates") ? page.getAsJsonArray("strates") : new JsonArray();
            int index = request.intParam("strate", -1);
            if (index < 0 || index >= strates.size()) {
                request.error(404, "Page introuvable", "The page " + id + " has no row " + request.param("strate"));
                return;
            }
            JsonObject strate = strates.get(index).getAsJsonObject();
            if (!listPage(request, answer, strate, pageUrl + "?strate=" + index)) {
                return;
            }
        } else if ("landing".equals(template)) {
            answer.add("covers", sections(page.getAsJsonArray("covers"), pageUrl, -1));
            answer.add("strates", sections(page.getAsJsonArray("strates"), pageUrl, 0));
        } else if (page.has("list")) {
            String order = request.param("order") != null ? request.param("order") : "default";
            if (!listPage(request, answer, page, pageUrl + "?order=" + order)) {
                return;
            }
            // The sorts and filters come with the list asked in an order (a tab's grid), whose
            // URL takes their "&order=.." (not with the page of tabs of the same page).
            if (request.param("order") != null && page.has("filtersAndSorts")) {
                answer.add("filtersAndSorts", page.get("filtersAndSorts"));
            }
        } else {
            // A page without a list (the phone's FAQ, message and banner pages) answers its own keys.
            for (Map.Entry<String, JsonElement> entry : page.entrySet()) {
                if (!answer.has(entry.getKey()) && !entry.getKey().equals("rights") && !entry.getKey().equals("comment")) {
                    answer.add(entry.getKey(), entry.getValue());
                }
            }
        }
        request.json(200, Data.fill(answer, Data.values(request.base(), session.token)));
    }

    /** Fills answer with the contents [from, from+get) of source's list; false after a 404 for a missing list. */
    private boolean listPage(Request request, JsonObject answer, JsonObject source, String pageUrl) throws IOException {
        JsonObject list = catalog.list(Data.string(source, "list"));
        if (list == null) {
            request.error(404, "Page introuvable", "No list " + Data.string(source, "list"));
            return false;
        }
        int size = source.has("get") ? source.get("get").getAsInt() : DEFAULT_PAGE_SIZE;
        List<JsonObject> contents = catalog.listContents(list, request.param("order"));
        catalog.page(answer, contents, request.intParam("from", 0), request.intParam("get", size), pageUrl);
        return true;
    }

    /**
     * The rows of a landing page, each with the first "get" contents of its list. Rows are paged
     * through ?strate=N (firstIndex counts them; -1 for covers, which have no paging).
     */
    private JsonArray sections(JsonArray declared, String pageUrl, int firstIndex) {
        JsonArray sections = new JsonArray();
        if (declared == null) {
            return sections;
        }
        int index = firstIndex;
        for (JsonElement element : declared) {
            JsonObject strate = element.getAsJsonObject();
            JsonObject section = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : strate.entrySet()) {
                if (!entry.getKey().equals("list") && !entry.getKey().equals("get")) {
                    section.add(entry.getKey(), entry.getValue());
                }
            }
            JsonObject list = catalog.list(Data.string(strate, "list"));
            if (list != null) {
                List<JsonObject> contents = catalog.listContents(list, null);
                int size = strate.has("get") ? strate.get("get").getAsInt() : DEFAULT_PAGE_SIZE;
                catalog.page(section, contents, 0, size, pageUrl + "?strate=" + index);
                section.addProperty("nbResults", contents.size());
                if (firstIndex < 0) {
                    section.remove("paging");
                }
            }
            sections.add(section);
            if (firstIndex >= 0) {
                index++;
            }
        }
        return sections;
    }
}

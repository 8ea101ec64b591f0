// Part of the stand-in for the app's web services: the TV pages that are not lists of contents (CanalService.getPageRubriques, getPageSlides, getPageStub, getPageTextBrut).
package stubs.backend;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * GET /tv/{token}/{id}: data/tv/{id}.json for the session of the token, its {base}/{cms} filled:
 * the rubriques of a "gabaritList" page (SearchFilters), the slides of a "slideShow" page
 * (SlideList), the promo block of a "stub" page (PromoBlock) or the text of a "textBrut" page
 * (TextBlock). 401 for a token the server did not issue, 404 for a page the data set does not have.
 */
final class TvPagesHandler extends Handler {

    private final Catalog catalog;

    TvPagesHandler(BackendServer backend) {
        super(backend);
        catalog = new Catalog(backend);
    }

    @Override
    String path() {
        return "/tv";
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
        JsonObject page = backend.data.object("tv/" + id + ".json");
        if (page == null) {
            request.error(404, "Page introuvable", "The page " + id + " does not exist");
            return;
        }
        JsonObject answer = Data.fill(page, Data.values(request.base(), session.token)).getAsJsonObject();
        answer.remove("comment");
        request.json(200, answer);
    }
}

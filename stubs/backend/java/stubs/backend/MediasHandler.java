// Part of the stand-in for the app's web services: the medias page of a content (CanalService.getPageMedia: DetailResponse), the streams a player picks from.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * GET /medias/{token}/{id}: the streams of a content of data/contents.json (a film or an episode),
 * as unnamed.DetailResponse: detail.informations with its videoURLs, each a medium of media.json
 * (MediaHandler) with its encryption, as data/medias.json gives them for the content or its type,
 * its duration and the end of its rights (endTime) where that file gives how long they last
 * (rightsSeconds).
 * 401 for a token the server did not issue, 403 for a subscribers' content (or an episode of a
 * subscribers' show) asked by anyone else,
 * 404 for a content the data set does not have or that has no stream (a show).
 */
final class MediasHandler extends Handler {

    private final Catalog catalog;

    MediasHandler(BackendServer backend) {
        super(backend);
        catalog = new Catalog(backend);
    }

    @Override
    String path() {
        return "/medias";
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
        JsonObject content = catalog.content(id);
        JsonObject stream = content != null ? stream(content, id) : null;
        if (stream == null) {
            request.error(404, "Page introuvable", "The content " + id + " has no stream");
            return;
        }
        // An episode has the rights of its show as well as its own.
        JsonObject[] showAndSeason = catalog.showAndSeasonOf(id);
        if (!Catalog.isVisible(Data.string(content, "rights"), session)
                || showAndSeason != null && !Catalog.isVisible(Data.string(showAndSeason[0], "rights"), session)) {
            request.error(403, "Contenu réservé", "Ce contenu est réservé aux abonnés.");
            return;
        }
        JsonObject video = new JsonObject();
        video.addProperty("videoURL", "{base}/media/" + Data.string(stream, "media") + "." + Data.string(stream, "format"));
        video.addProperty("encryption", Data.string(stream, "encryption"));
        video.addProperty("contentId", id);
        video.addProperty("productId", id);
        video.addProperty("optionId", "option-" + id);
        video.addProperty("mediaPackId", "pack-" + id);
        JsonArray videos = new JsonArray();
        videos.add(video);

        JsonObject informations = new JsonObject();
        informations.addProperty("contentID", id);
        informations.addProperty("title", Data.string(content, "title"));
        informations.addProperty("subtitle", Data.string(content, "subtitle"));
        informations.addProperty("URLVideo", video.get("videoURL").getAsString());
        informations.add("videoURLs", videos);
        if (content.has("duration")) {
            // In milliseconds, as the downloads and the ads read it (the detail pages' is in seconds).
            informations.addProperty("duration", content.get("duration").getAsLong() * 1000);
        }
        if (stream.has("rightsSeconds")) {
            // The end of the rights (epoch seconds), that long after this request.
            informations.addProperty("endTime", System.currentTimeMillis() / 1000 + stream.get("rightsSeconds").getAsLong());
        }
        JsonObject detail = new JsonObject();
        detail.add("informations", informations);
        JsonObject currentPage = new JsonObject();
        currentPage.addProperty("displayTemplate", "medias");
        currentPage.addProperty("displayName", Data.string(content, "title"));
        JsonObject answer = new JsonObject();
        answer.add("currentPage", currentPage);
        answer.add("detail", detail);
        request.json(200, Data.fill(answer, Data.values(request.base(), session.token)));
    }

    /** The stream of data/medias.json for the content, else for its type, else null. */
    private JsonObject stream(JsonObject content, String id) {
        JsonObject medias = backend.data.object("medias.json");
        if (medias.getAsJsonObject("contents").has(id)) {
            return medias.getAsJsonObject("contents").getAsJsonObject(id);
        }
        String type = Data.string(content, "type");
        return type != null && medias.getAsJsonObject("types").has(type)
                ? medias.getAsJsonObject("types").getAsJsonObject(type) : null;
    }
}

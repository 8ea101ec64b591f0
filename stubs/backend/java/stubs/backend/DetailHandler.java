// Part of the stand-in for the app's web services: the detail pages of the contents (CanalService.getPageDetail: DetailPage) and the rows under them (getPageStrates: CoverPage).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GET /detail/{token}/{id}: the DetailPage of a content of data/contents.json. A film or an
 * episode is a "detailPage" (its informations, genres and ratings from data/details.json; an
 * episode's also lists its season's episodes, where the player finds the next one), a
 * show a "detailShow" (its seasons, and all their episodes where its play finds the last-watched
 * one), a season ({showID}-s01...) a "detailSeason" (its episodes
 * as cards and in its informations, and the show's seasons). Each carries the perso URL of the content (PersoHandler), its
 * show (the content itself for a film) and, as detailID, the URL of its rows.
 * GET /detail/{token}/{id}/strates[?strate=N&from=..&get=..]: the rows under a detail page (a
 * CoverPage of contents of the same list, after a show's seasons), or row N as a ListPage, paged
 * like PageHandler's rows.
 * 401 for a token the server did not issue, 404 for a content the data set does not have.
 */
final class DetailHandler extends Handler {

    private static final int ROW_SIZE = 4;

    private final Catalog catalog;

    DetailHandler(BackendServer backend) {
        super(backend);
        catalog = new Catalog(backend);
    }

    @Override
    String path() {
        return "/detail";
    }

    @Override
    void serve(Request request) throws IOException {
        String token = request.segment(0);
        String id = request.segment(1);
        boolean strates = "strates".equals(request.segment(2));
        if (token == null || id == null || request.segments.size() > (strates ? 3 : 2)) {
            request.error(404, "Page introuvable", "No page at this address");
            return;
        }
        Tokens.Session session = catalog.session(request, token);
        if (session == null) {
            return;
        }
        JsonObject[] found = find(id);
        if (found == null) {
            request.error(404, "Page introuvable", "The content " + id + " does not exist");
            return;
        }
        JsonObject answer;
        if (strates) {
            answer = strates(request, id, found);
            if (answer == null) {
                return;
            }
        } else if (found[1] != null) {
            answer = seasonPage(found[0], found[1]);
        } else if (found[0].has("seasons")) {
            answer = showPage(found[0]);
        } else {
            answer = contentPage(found[0]);
        }
        request.json(200, Data.fill(answer, Data.values(request.base(), session.token)));
    }

    /** {content, null} for a film, show or episode; {show, season} for a season; null if unknown. */
    private JsonObject[] find(String id) {
        JsonObject content = catalog.content(id);
        if (content != null) {
            return new JsonObject[]{content, null};
        }
        for (JsonElement element : backend.data.object("contents.json").getAsJsonArray("contents")) {
            JsonObject show = element.getAsJsonObject();
            if (show.has("seasons")) {
                for (JsonElement season : show.getAsJsonArray("seasons")) {
                    if (id.equals(Data.string(season.getAsJsonObject(), "contentID"))) {
                        return new JsonObject[]{show, season.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private JsonObject contentPage(JsonObject content) {
        String id = Data.string(content, "contentID");
        JsonObject page = page("detailPage", Data.string(content, "title"), id);
        JsonObject detail = new JsonObject();
        detail.add("informations", informations(content, id));
        JsonObject[] showAndSeason = catalog.showAndSeasonOf(id);
        JsonObject show = showAndSeason != null ? showAndSeason[0] : content;
        detail.add("show", informations(show, Data.string(show, "contentID")));
        page.add("detail", detail);
        if (showAndSeason != null) {
            page.add("episodes", episodes(showAndSeason[1].getAsJsonArray("episodes")));
        }
        return page;
    }

    /** An "episodes" section: those episodes in order. */
    private JsonObject episodes(JsonArray list) {
        JsonArray episodes = new JsonArray();
        for (JsonElement element : list) {
            JsonObject episode = element.getAsJsonObject();
            episodes.add(informations(episode, Data.string(episode, "contentID")));
        }
        JsonObject section = new JsonObject();
        section.addProperty("label", "Épisodes");
        section.add("contents", episodes);
        return section;
    }

    /** A season's episodes as the app's Episode2 cards; a tap on one plays it ("trackKey"). */
    private JsonObject tracks(JsonObject season) {
        JsonArray tracks = new JsonArray();
        for (JsonElement element : season.getAsJsonArray("episodes")) {
            JsonObject episode = element.getAsJsonObject();
            String id = Data.string(episode, "contentID");
            JsonObject track = new JsonObject();
            track.addProperty("contentID", id);
            track.addProperty("title", Data.string(episode, episode.has("episodeName") ? "episodeName" : "title"));
            track.addProperty("editorialTitle", Data.string(episode, "subtitle"));
            track.addProperty("URLImage", "{base}/images/{resolutionXY}/" + id + ".png");
            track.addProperty("URLMedias", "{base}/medias/{cms}/" + id);
            track.addProperty("trackKey", "play");
            tracks.add(track);
        }
        JsonObject section = new JsonObject();
        section.add("contents", tracks);
        return section;
    }

    private JsonObject showPage(JsonObject show) {
        String id = Data.string(show, "contentID");
        JsonObject page = page("detailShow", Data.string(show, "title"), id);
        JsonObject detail = new JsonObject();
        detail.add("informations", informations(show, id));
        detail.add("show", informations(show, id));
        detail.add("seasons", seasonItems(show));
        page.add("detail", detail);
        JsonArray allEpisodes = new JsonArray();
        for (JsonElement season : show.getAsJsonArray("seasons")) {
            allEpisodes.addAll(season.getAsJsonObject().getAsJsonArray("episodes"));
        }
        page.add("episodes", episodes(allEpisodes));
        return page;
    }

    private JsonObject seasonPage(JsonObject show, JsonObject season) {
        String id = Data.string(season, "contentID");
        String showTitle = Data.string(show, "title");
        JsonObject page = page("detailSeason", showTitle + " - " + Data.string(season, "title"), id);

        JsonObject informations = informations(show, id);
        informations.addProperty("title", Data.string(season, "title"));
        informations.addProperty("subtitle", showTitle);
        informations.add("seasonNumber", season.get("seasonNumber"));
        // The info screen (SeasonAdapter) lists the season's episodes, each opening its detail page.
        JsonArray episodeItems = new JsonArray();
        for (JsonElement element : season.getAsJsonArray("episodes")) {
            JsonObject episode = element.getAsJsonObject();
            JsonObject item = informations(episode, Data.string(episode, "contentID"));
            item.addProperty("title", Data.string(episode, "subtitle"));
            JsonObject onClick = new JsonObject();
            onClick.addProperty("displayTemplate", "detailPage");
            onClick.addProperty("URLPage", "{base}/detail/{cms}/" + Data.string(episode, "contentID"));
            item.add("onClick", onClick);
            episodeItems.add(item);
        }
        informations.add("episodes", episodeItems);
        JsonObject detail = new JsonObject();
        detail.add("informations", informations);
        detail.add("show", informations(show, Data.string(show, "contentID")));
        page.add("detail", detail);

        page.add("episodes", episodes(season.getAsJsonArray("episodes")));
        page.add("personalizedEpisodes", tracks(season));

        JsonObject parentShow = new JsonObject();
        JsonObject showItem = new JsonObject();
        showItem.addProperty("contentID", Data.string(show, "contentID"));
        showItem.addProperty("title", showTitle);
        parentShow.add("informations", showItem);
        parentShow.add("seasons", seasonItems(show));
        page.add("parentShow", parentShow);
        return page;
    }

    /** The page keys every detail page has: currentPage, tracking and the perso URL of the content. */
    private JsonObject page(String template, String title, String id) {
        JsonObject page = new JsonObject();
        JsonObject currentPage = new JsonObject();
        currentPage.addProperty("displayTemplate", template);
        currentPage.addProperty("displayName", title);
        currentPage.addProperty("BOName", id);
        currentPage.addProperty("path", "/detail/" + id);
        page.add("currentPage", currentPage);
        JsonObject omniture = new JsonObject();
        omniture.addProperty("pageName", "detail/" + id);
        omniture.addProperty("channel", "detail");
        omniture.addProperty("pageType", template);
        JsonObject tracking = new JsonObject();
        tracking.add("omniture", omniture);
        tracking.addProperty("label", title);
        page.add("tracking", tracking);
        JsonObject perso = new JsonObject();
        perso.addProperty("URLPerso", "{base}/perso/{cms}/" + id);
        JsonArray persos = new JsonArray();
        persos.add(perso);
        page.add("perso", persos);
        return page;
    }

    /** A content as the app's Program (keys of unnamed.Program), with its extras of data/details.json. */
    private JsonObject informations(JsonObject content, String id) {
        JsonObject program = new JsonObject();
        for (String key : new String[]{"title", "subtitle", "summary", "CSA", "duration", "seasonNumber", "episodeNumber"}) {
            if (content.has(key)) {
                program.add(key, content.get(key));
            }
        }
        program.addProperty("contentID", id);
        program.addProperty("URLPage", "{base}/detail/{cms}/" + id);
        program.addProperty("URLMedias", "{base}/medias/{cms}/" + id);
        // The detail card offers "play" with a play URL; "pfv" streams need no Widevine.
        program.addProperty("URLPlay", "{base}/medias/{cms}/" + id);
        program.addProperty("playerType", "pfv");
        program.addProperty("detailID", "{base}/detail/{cms}/" + id + "/strates");
        program.addProperty("URLImage", "{base}/images/{resolutionXY}/" + id + ".png");
        program.addProperty("URLPoster", "{base}/images/640x360/" + id + ".png");
        program.addProperty("URLLogo", "{base}/images/{resolutionXY}/" + id + "-logo.png");
        program.addProperty("hasDuration", content.has("duration"));
        program.addProperty("playable", true);
        String type = Data.string(content, "type");
        if ("film".equals(type) || "episode".equals(type)) {
            // What the header's play and download rules read: the stream, its replay, the offer
            // ("pfv" plays without a subscription) and downloads to go.
            program.addProperty("URLStream", "{base}/medias/{cms}/" + id);
            program.addProperty("replayAvailable", true);
            program.addProperty("offerType", "subscriber".equals(Data.string(content, "rights")) ? "svod" : "pfv");
            program.addProperty("isInOfferForD2G", true);
            program.addProperty("availableInD2GOnDevice", true);
        }
        JsonObject details = backend.data.object("details.json");
        JsonObject kinds = details.getAsJsonObject("kinds");
        if (type != null && kinds.has(type)) {
            program.add("kind", kinds.get(type));
        }
        JsonObject extras = details.getAsJsonObject("extras");
        if (extras.has(id)) {
            for (java.util.Map.Entry<String, JsonElement> entry : extras.getAsJsonObject(id).entrySet()) {
                program.add(entry.getKey(), entry.getValue());
            }
        }
        return program;
    }

    /** The seasons of a show as the app's ContentItem, each opening its season page. */
    private JsonArray seasonItems(JsonObject show) {
        JsonArray items = new JsonArray();
        for (JsonElement element : show.getAsJsonArray("seasons")) {
            JsonObject season = element.getAsJsonObject();
            String id = Data.string(season, "contentID");
            JsonObject item = new JsonObject();
            item.addProperty("contentID", id);
            item.addProperty("title", Data.string(season, "title"));
            item.add("seasonNumber", season.get("seasonNumber"));
            item.addProperty("URLImage", "{base}/images/{resolutionXY}/" + id + ".png");
            JsonObject onClick = new JsonObject();
            onClick.addProperty("displayTemplate", "detailSeason");
            onClick.addProperty("displayName", Data.string(show, "title") + " - " + Data.string(season, "title"));
            onClick.addProperty("URLPage", "{base}/detail/{cms}/" + id);
            item.add("onClick", onClick);
            items.add(item);
        }
        return items;
    }

    /**
     * The rows under a detail page: one row of the list data/details.json names for the content
     * ("related", else its "default"), without the content itself; null after answering 404.
     */
    private JsonObject strates(Request request, String id, JsonObject[] found) throws IOException {
        JsonObject details = backend.data.object("details.json");
        JsonObject related = details.getAsJsonObject("related");
        String listId = Data.string(related, related.has(id) ? id : "default");
        JsonObject list = catalog.list(listId);
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject content : catalog.listContents(list, null)) {
            if (!id.equals(Data.string(content, "contentID"))) {
                contents.add(content);
            }
        }
        String pageUrl = "{base}/detail/{cms}/" + id + "/strates?strate=0";
        JsonObject answer = new JsonObject();
        JsonObject currentPage = new JsonObject();
        currentPage.addProperty("displayTemplate", "landing");
        currentPage.addProperty("displayName", Data.string(list, "title"));
        answer.add("currentPage", currentPage);
        if (request.param("strate") != null) {
            if (request.intParam("strate", -1) != 0) {
                request.error(404, "Page introuvable", "The detail " + id + " has no row " + request.param("strate"));
                return null;
            }
            catalog.page(answer, contents, request.intParam("from", 0), request.intParam("get", ROW_SIZE), pageUrl);
            return answer;
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", "contentRow");
        row.addProperty("title", Data.string(details, "relatedTitle"));
        JsonObject displayParameters = new JsonObject();
        displayParameters.addProperty("imageRatio", "169");
        row.add("displayParameters", displayParameters);
        // The row under the page holds all of its contents: DetailAdapter has no row for a next page.
        catalog.page(row, contents, 0, contents.size(), pageUrl);
        row.addProperty("nbResults", contents.size());
        JsonArray rows = new JsonArray();
        if (found[1] == null && found[0].has("seasons")) {
            // A show's rows begin with its seasons, each opening its season page.
            JsonObject seasons = new JsonObject();
            seasons.addProperty("type", "contentRow");
            seasons.addProperty("title", "Saisons");
            seasons.add("contents", seasonItems(found[0]));
            rows.add(seasons);
        }
        rows.add(row);
        answer.add("strates", rows);
        answer.add("covers", new JsonArray());
        return answer;
    }
}

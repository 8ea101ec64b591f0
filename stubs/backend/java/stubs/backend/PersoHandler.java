// Part of the stand-in for the app's web services: the personal data of an account (watch progress, resume positions, last-watched episodes) that PersoService fetches from a detail page's perso URL.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * GET /perso/{cms}/{id}: {"perso": {...}} (the app's PersonalContainer / ContentItem3) for the
 * account of the session, from data/perso/{passId}.json ("contents" by id, "lastWatched" episode
 * by show). A film or episode gets its own watch state; an episode, season or show of a show also
 * gets the show's last-watched episode as "selectedEpisode" (a season only when that episode is
 * in it), a season the watch state of its episodes and a show that of its last-watched one.
 * Seasons are named {showID}-s01, -s02...
 * An anonymous session, or an account without data, gets an empty perso. 401 for an unknown token.
 */
final class PersoHandler extends Handler {

    private final Catalog catalog;

    PersoHandler(BackendServer backend) {
        super(backend);
        catalog = new Catalog(backend);
    }

    @Override
    String path() {
        return "/perso";
    }

    @Override
    void serve(Request request) throws IOException {
        String token = request.segment(0);
        String id = request.segment(1);
        if (token == null || id == null || request.segments.size() > 2) {
            request.error(404, "Page introuvable", "No perso at this address");
            return;
        }
        Tokens.Session session = catalog.session(request, token);
        if (session == null) {
            return;
        }
        String passId = session.fact("passId");
        JsonObject account = passId == null ? null : backend.data.object("perso/" + passId + ".json");
        JsonObject answer = new JsonObject();
        answer.add("perso", perso(account, id));
        request.json(200, answer);
    }

    private JsonObject perso(JsonObject account, String id) {
        JsonObject perso = watchState(account, id);
        for (JsonElement element : backend.data.object("contents.json").getAsJsonArray("contents")) {
            JsonObject show = element.getAsJsonObject();
            if (!show.has("seasons")) {
                continue;
            }
            String showId = Data.string(show, "contentID");
            JsonObject lastWatched = lastWatched(account, show);
            if (id.equals(showId) && lastWatched != null) {
                addSelected(perso, lastWatched);
                JsonArray watched = new JsonArray();
                watched.add(watchState(account, Data.string(lastWatched, "episodeID")));
                perso.add("episodes", watched);
            }
            for (JsonElement seasonElement : show.getAsJsonArray("seasons")) {
                JsonObject season = seasonElement.getAsJsonObject();
                String seasonId = seasonId(showId, season);
                JsonArray episodes = new JsonArray();
                for (JsonElement episodeElement : season.getAsJsonArray("episodes")) {
                    JsonObject episode = episodeElement.getAsJsonObject();
                    String episodeId = Data.string(episode, "contentID");
                    if (id.equals(episodeId)) {
                        perso.add("episodeNumber", episode.get("episodeNumber"));
                        addSelected(perso, lastWatched);
                    }
                    if (id.equals(seasonId) && account != null && account.getAsJsonObject("contents").has(episodeId)) {
                        JsonObject state = watchState(account, episodeId);
                        state.add("episodeNumber", episode.get("episodeNumber"));
                        episodes.add(state);
                    }
                }
                if (id.equals(seasonId)) {
                    perso.add("episodes", episodes);
                    if (lastWatched != null && seasonId.equals(Data.string(lastWatched, "seasonID"))) {
                        addSelected(perso, lastWatched);
                    }
                }
            }
        }
        return perso;
    }

    /** contentID and the stored state of that content ({} when none). */
    private static JsonObject watchState(JsonObject account, String id) {
        JsonObject state = new JsonObject();
        state.addProperty("contentID", id);
        JsonObject contents = account == null ? null : account.getAsJsonObject("contents");
        if (contents != null && contents.has(id)) {
            for (Map.Entry<String, JsonElement> entry : contents.getAsJsonObject(id).entrySet()) {
                state.add(entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    /** The show's last-watched episode as {showID, seasonID, episodeID}, or null. */
    private static JsonObject lastWatched(JsonObject account, JsonObject show) {
        String showId = Data.string(show, "contentID");
        String episodeId = account == null ? null : Data.string(account.getAsJsonObject("lastWatched"), showId);
        if (episodeId == null) {
            return null;
        }
        for (JsonElement seasonElement : show.getAsJsonArray("seasons")) {
            JsonObject season = seasonElement.getAsJsonObject();
            for (JsonElement episode : season.getAsJsonArray("episodes")) {
                if (episodeId.equals(Data.string(episode.getAsJsonObject(), "contentID"))) {
                    JsonObject reference = new JsonObject();
                    reference.addProperty("showID", showId);
                    reference.addProperty("seasonID", seasonId(showId, season));
                    reference.addProperty("episodeID", episodeId);
                    return reference;
                }
            }
        }
        return null;
    }

    private static void addSelected(JsonObject perso, JsonObject lastWatched) {
        if (lastWatched != null) {
            perso.add("selectedEpisode", lastWatched);
        }
    }

    private static String seasonId(String showId, JsonObject season) {
        return String.format("%s-s%02d", showId, season.get("seasonNumber").getAsInt());
    }
}

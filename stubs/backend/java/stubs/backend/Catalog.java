// Part of the stand-in for the app's web services: the contents of the data set (data/contents.json, data/lists.json) as the app's ContentItem, paging and sessions.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shared by the handlers that answer pages: the session check of a token in the path, the
 * contents and lists of the data set, a content as the app's ContentItem (keys of
 * unnamed.ContentItem / AppLink), and a page of a list with the paging keys of unnamed.Pagination.
 */
final class Catalog {

    /** Keys of a content in the data set that unnamed.ContentItem reads as they are. */
    static final List<String> ITEM_KEYS = Arrays.asList("contentID", "title", "subtitle", "summary", "type", "CSA",
            "episodeName", "episodeNumber", "seasonNumber");

    private final BackendServer backend;

    Catalog(BackendServer backend) {
        this.backend = backend;
    }

    /**
     * The "cms" session of the token, or null after answering 401 (token unknown, or the {token}
     * template left unfilled).
     */
    Tokens.Session session(Request request, String token) throws IOException {
        Tokens.Session session = Request.isTemplate(token) ? null : backend.tokens.find("cms", token);
        if (session == null) {
            request.error(401, "Session expirée", "Unknown session token, authenticate again");
        }
        return session;
    }

    /** The content of that id in data/contents.json, episodes included, or null. */
    JsonObject content(String id) {
        for (JsonElement element : backend.data.object("contents.json").getAsJsonArray("contents")) {
            JsonObject content = element.getAsJsonObject();
            if (id.equals(Data.string(content, "contentID"))) {
                return content;
            }
            if (content.has("seasons")) {
                for (JsonElement season : content.getAsJsonArray("seasons")) {
                    for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes")) {
                        if (id.equals(Data.string(episode.getAsJsonObject(), "contentID"))) {
                            return episode.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    /** {show, season} of an episode, or null. */
    JsonObject[] showAndSeasonOf(String episodeId) {
        for (JsonElement element : backend.data.object("contents.json").getAsJsonArray("contents")) {
            JsonObject show = element.getAsJsonObject();
            if (show.has("seasons")) {
                for (JsonElement season : show.getAsJsonArray("seasons")) {
                    for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes")) {
                        if (episodeId.equals(Data.string(episode.getAsJsonObject(), "contentID"))) {
                            return new JsonObject[]{show, season.getAsJsonObject()};
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The list of that id in data/lists.json ({title, contents:[ids or links]}), or null. */
    JsonObject list(String id) {
        JsonObject lists = backend.data.object("lists.json");
        return lists != null && lists.has(id) ? lists.getAsJsonObject(id) : null;
    }

    /**
     * The contents of a list, in data order or by title when order is "az". An entry of the list
     * is a content's id or a link to a page (an object with its own onClick).
     */
    List<JsonObject> listContents(JsonObject list, String order) {
        List<JsonObject> contents = new ArrayList<>();
        for (JsonElement id : list.getAsJsonArray("contents")) {
            JsonObject content = id.isJsonObject() ? id.getAsJsonObject() : content(id.getAsString());
            if (content != null) {
                contents.add(content);
            }
        }
        if ("az".equals(order)) {
            Collections.sort(contents, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Data.string(a, "title").compareToIgnoreCase(Data.string(b, "title"));
                }
            });
        }
        return contents;
    }

    /**
     * A content as the app's ContentItem: the keys of the data that ContentItem reads
     * ({@link #ITEM_KEYS}), an image URL on this server and an onClick opening its detail page
     * (a link of a list keeps its own onClick).
     */
    JsonObject contentItem(JsonObject content) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
            if (ITEM_KEYS.contains(entry.getKey())) {
                item.add(entry.getKey(), entry.getValue());
            }
        }
        String id = Data.string(content, "contentID");
        item.addProperty("URLImage", "{base}/images/{resolutionXY}/" + id + ".png");
        if (content.has("onClick")) {
            item.add("onClick", content.get("onClick"));
            return item;
        }
        JsonObject onClick = new JsonObject();
        onClick.addProperty("displayTemplate", content.has("seasons") ? "detailShow" : "detailPage");
        onClick.addProperty("displayName", Data.string(content, "title"));
        onClick.addProperty("BOName", Data.string(content, "title"));
        onClick.addProperty("URLPage", "{base}/detail/{cms}/" + id);
        item.add("onClick", onClick);
        return item;
    }

    /**
     * Contents [from, from + get) of a list as "contents", with "paging" for the next ones:
     * iterationType "index", URLPage = pageUrl (the app appends "&from=..&get=..").
     */
    void page(JsonObject answer, List<JsonObject> contents, int from, int get, String pageUrl) {
        int start = Math.max(0, Math.min(from, contents.size()));
        int end = Math.min(contents.size(), start + Math.max(0, get));
        JsonArray items = new JsonArray();
        for (JsonObject content : contents.subList(start, end)) {
            items.add(contentItem(content));
        }
        answer.add("contents", items);
        JsonObject paging = new JsonObject();
        paging.addProperty("URLPage", pageUrl);
        paging.addProperty("iterationType", "index");
        paging.addProperty("indexStart", start);
        paging.addProperty("indexEnd", end - 1);
        paging.addProperty("nbContents", get);
        paging.addProperty("totalAvailableContents", contents.size());
        paging.addProperty("hasNextPage", end < contents.size());
        answer.add("paging", paging);
    }

    /** visibleWhen of a menu item or rights of a page: null (everyone), anonymous, authenticated or subscriber. */
    static boolean isVisible(String when, Tokens.Session session) {
        if (when == null) {
            return true;
        }
        switch (when) {
            case "anonymous":
                return "0".equals(session.fact("authenticated"));
            case "authenticated":
                return "1".equals(session.fact("authenticated"));
            case "subscriber":
                return "1".equals(session.fact("subscriber"));
            default:
                return false;
        }
    }
}

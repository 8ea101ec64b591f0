// Part of the stand-in for the app's web services: the multi-player's channel choice page (CanalService.getMultiLiveSetup: FavoritesBanner).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * GET /multilive: the page the multi-player's chooser lists its channels from: its title and text, the label of the
 * button that opens the chosen channels, display parameters (the programmes on now, of every channel), and the live
 * channels of data/channels.json.
 */
final class MultiLiveHandler extends Handler {

    MultiLiveHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/multilive";
    }

    @Override
    void serve(Request request) throws IOException {
        if (!request.segments.isEmpty()) {
            request.error(404, "Page introuvable", "No page at this address");
            return;
        }
        JsonArray channels = new JsonArray();
        for (JsonElement element : backend.data.object("channels.json").getAsJsonArray("channels")) {
            JsonObject data = element.getAsJsonObject();
            JsonObject channel = new JsonObject();
            channel.add("EpgId", data.get("epgId"));
            channel.addProperty("Name", Data.string(data, "channelName"));
            channel.add("contents", new JsonArray());
            channels.add(channel);
        }
        JsonObject currentPage = new JsonObject();
        currentPage.addProperty("displayTemplate", "multiLiveSetup");
        currentPage.addProperty("displayName", "Multi-écrans");
        JsonObject parameters = new JsonObject();
        parameters.addProperty("displayedPrograms", "current");
        parameters.addProperty("displayAllChannels", true);
        parameters.addProperty("displayOnlyFavoriteChannels", false);
        JsonObject button = new JsonObject();
        button.addProperty("title", "Regarder les chaînes choisies");
        JsonObject answer = new JsonObject();
        answer.add("currentPage", currentPage);
        answer.add("pageParameters", parameters);
        answer.addProperty("title", "Multi-écrans");
        answer.addProperty("text", "Choisissez de 2 à 4 chaînes à regarder ensemble.");
        answer.add("button", button);
        answer.add("channels", channels);
        request.json(200, answer);
    }
}

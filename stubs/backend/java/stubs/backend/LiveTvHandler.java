// Part of the stand-in for the app's web services: the live TV service (StartConfig liveServiceUrl + R.string.url_init), jobs InitLiveTV and GetTime.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * POST /livetv/{VERSION}/{ZONE}/{DEVICEID}/{APPID}/{JOB}, the job being the last segment:
 * InitLiveTV answers {"ServiceResponse":{"Status":0,"OutData":{"LiveToken":...,"PDS":{"ChannelsGroups":{"ChannelsGroup":
 * [{"Channels":[...]}]}}}}}, one channel per entry of data/channels.json (ID = epgId, numbered in file order, HD with
 * start-over, blacked out on the channels data/live.json lists) with its stream description "Streams"
 * {"primary":{"src":...},"backup":{"src":...}} pointing at the live medium "chaine" of /media;
 * GetTime answers {"ServiceResponse":{"NowUTC":"yyyyMMddHHmmss"}}. Any other job: 404.
 */
final class LiveTvHandler extends Handler {

    LiveTvHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/livetv";
    }

    @Override
    void serve(Request request) throws IOException {
        String job = request.segments.isEmpty() ? null : request.segments.get(request.segments.size() - 1);
        JsonObject response = new JsonObject();
        if ("GetTime".equals(job)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            response.addProperty("NowUTC", format.format(new Date()));
        } else if ("InitLiveTV".equals(job)) {
            response.addProperty("Status", 0);
            response.add("OutData", initLiveTv(request.base()));
        } else {
            request.error(404, "Page introuvable", "No live TV job " + job);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("ServiceResponse", response);
        request.json(200, answer);
    }

    private JsonObject initLiveTv(String base) {
        JsonArray blackout = backend.data.object("live.json").getAsJsonArray("blackoutChannels");
        JsonArray channels = new JsonArray();
        int number = 0;
        for (JsonElement element : backend.data.object("channels.json").getAsJsonArray("channels")) {
            JsonObject data = element.getAsJsonObject();
            number++;
            JsonObject channel = new JsonObject();
            channel.add("ID", data.get("epgId"));
            channel.addProperty("Number", number);
            channel.addProperty("Order", number);
            channel.addProperty("Code", "CH" + data.get("epgId").getAsInt());
            channel.addProperty("Label", Data.string(data, "channelName"));
            channel.addProperty("Name", Data.string(data, "channelName"));
            channel.addProperty("LogoUrl", base + "/images/160x121/logo-" + data.get("epgId").getAsInt() + ".png");
            channel.addProperty("Locked", false);
            channel.addProperty("HD", true);
            channel.addProperty("Available", true);
            channel.addProperty("StartOver", true);
            channel.addProperty("HasPass", false);
            channel.addProperty("Blackout", blackout.contains(data.get("epgId")));
            channel.addProperty("CSA", false);
            JsonObject rights = new JsonObject();
            rights.addProperty("NoAccess", false);
            rights.addProperty("Cat5Access", false);
            channel.add("AccessRights", rights);
            JsonObject streams = new JsonObject();
            streams.add("primary", stream(base + "/media/chaine.m3u8"));
            streams.add("backup", stream(base + "/media/chaine.m3u8"));
            channel.add("Streams", streams);
            channels.add(channel);
        }
        JsonObject group = new JsonObject();
        group.add("Channels", channels);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject channelsGroups = new JsonObject();
        channelsGroups.add("ChannelsGroup", groups);
        JsonObject pds = new JsonObject();
        pds.add("ChannelsGroups", channelsGroups);
        JsonObject out = new JsonObject();
        out.addProperty("LiveToken", "live-" + UUID.randomUUID());
        out.add("PDS", pds);
        return out;
    }

    private static JsonObject stream(String src) {
        JsonObject stream = new JsonObject();
        stream.addProperty("src", src);
        return stream;
    }
}

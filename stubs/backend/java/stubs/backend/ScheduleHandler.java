// Part of the stand-in for the app's web services: a channel's schedule of the day by time slice (Channel3 "URLChannelSchedule", the programme guide rows of the phone).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * GET /schedule/{epgId}: {"timeSlices":[{"timeSlice":"n","contents":[...]}]}, today's programmes (Paris time) of that
 * channel of data/channels.json, slice n holding those starting from 3n h to 3n+3 h (0 to 7; empty slices left out).
 * A content is {contentID, title, subtitle (the channel's name), startTime, endTime (epoch seconds), URLImage}.
 * 404 for a channel the data set does not have.
 */
final class ScheduleHandler extends Handler {

    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    ScheduleHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/schedule";
    }

    @Override
    void serve(Request request) throws IOException {
        String id = request.segment(0);
        for (JsonElement element : backend.data.object("channels.json").getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (!String.valueOf(channel.get("epgId").getAsInt()).equals(id)) {
                continue;
            }
            JsonArray[] slices = new JsonArray[8];
            for (JsonElement item : channel.getAsJsonArray("programs")) {
                JsonObject program = item.getAsJsonObject();
                LocalTime time = LocalTime.parse(Data.string(program, "start"));
                ZonedDateTime start = ZonedDateTime.of(LocalDate.now(PARIS), time, PARIS);
                JsonObject content = new JsonObject();
                content.addProperty("contentID", Data.string(program, "id"));
                content.addProperty("title", Data.string(program, "title"));
                content.addProperty("subtitle", Data.string(channel, "channelName"));
                content.addProperty("startTime", start.toEpochSecond());
                content.addProperty("endTime", start.plusMinutes(program.get("duration").getAsInt()).toEpochSecond());
                content.addProperty("URLImage", request.base() + "/images/320x180/" + Data.string(program, "id") + ".png");
                int slice = time.getHour() / 3;
                if (slices[slice] == null) {
                    slices[slice] = new JsonArray();
                }
                slices[slice].add(content);
            }
            JsonArray timeSlices = new JsonArray();
            for (int i = 0; i < slices.length; i++) {
                if (slices[i] != null) {
                    JsonObject slice = new JsonObject();
                    slice.addProperty("timeSlice", String.valueOf(i));
                    slice.add("contents", slices[i]);
                    timeSlices.add(slice);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("timeSlices", timeSlices);
            request.json(200, answer);
            return;
        }
        request.error(404, "Page introuvable", "The channel " + id + " does not exist");
    }
}

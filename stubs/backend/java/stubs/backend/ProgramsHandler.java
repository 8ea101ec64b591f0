// Part of the stand-in for the app's web services: the live programme guide (StartConfig urls.programsUrl and globalChannelsUrl), in the record format RecordParser reads.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * GET /programs: every channel of data/channels.json with its programmes, {"INFPRGS":{"CHLS":{"CH":[...]}}};
 * GET /programs/{epgId}: one channel, CH being that channel's object; 404 for a channel the data set does not have.
 * A channel is {"@ID": epgId, "@NM": name, "@TP": "1", "@DATA": records separated by "|"}. Programmes repeat every
 * day at their Paris start time; yesterday's, today's and tomorrow's are sent. Each record has a broadcast slot, a
 * start-over slot (data/live.json "startOverMinutes" from its start) and, on the channels live.json lists, a blackout
 * slot over the programme; its rating is live.json's "rating". Numbers are written with ChannelModel.DIGITS.
 */
final class ProgramsHandler extends Handler {

    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    ProgramsHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/programs";
    }

    @Override
    void serve(Request request) throws IOException {
        String id = request.segment(0);
        if (request.segments.size() > 1) {
            request.error(404, "Page introuvable", "No page at this address");
            return;
        }
        JsonArray all = new JsonArray();
        JsonObject found = null;
        for (JsonElement element : backend.data.object("channels.json").getAsJsonArray("channels")) {
            JsonObject channel = channel(element.getAsJsonObject());
            all.add(channel);
            if (Data.string(channel, "@ID").equals(id)) {
                found = channel;
            }
        }
        if (id != null && found == null) {
            request.error(404, "Page introuvable", "The channel " + id + " does not exist");
            return;
        }
        JsonObject chls = new JsonObject();
        chls.add("CH", id != null ? found : all);
        JsonObject infprgs = new JsonObject();
        infprgs.add("CHLS", chls);
        JsonObject answer = new JsonObject();
        answer.add("INFPRGS", infprgs);
        request.json(200, answer);
    }

    private JsonObject channel(JsonObject data) {
        JsonObject live = backend.data.object("live.json");
        int epgId = data.get("epgId").getAsInt();
        boolean blackout = false;
        for (JsonElement channel : live.getAsJsonArray("blackoutChannels")) {
            blackout |= channel.getAsInt() == epgId;
        }
        StringBuilder records = new StringBuilder();
        LocalDate today = LocalDate.now(PARIS);
        for (int day = -1; day <= 1; day++) {
            JsonArray programs = data.getAsJsonArray("programs");
            for (int i = 0; i < programs.size(); i++) {
                JsonObject program = programs.get(i).getAsJsonObject();
                ZonedDateTime start = ZonedDateTime.of(today.plusDays(day),
                        LocalTime.parse(Data.string(program, "start")), PARIS).withZoneSameInstant(ZoneOffset.UTC);
                int minutes = program.get("duration").getAsInt();
                long recordId = (epgId * 1000L + i) * 10 + (day + 1);
                StringBuilder record = new StringBuilder(num(blackout ? 3 : 2, 1));
                record.append(slot(1, "", start, minutes));
                record.append(slot(2, "", start, live.get("startOverMinutes").getAsInt()));
                if (blackout) {
                    record.append(slot(4, "blackout", start, minutes));
                }
                String title = Data.string(program, "title");
                record.append(num(recordId, 11)).append(num(0, 6)).append(num(0, 3)).append(num(1, 1))
                        .append(pad(Data.string(program, "id"), 10)).append(pad(Data.string(live, "rating"), 2))
                        .append(num(0, 2)).append(num(title.length(), 2)).append(title);
                if (records.length() > 0) {
                    records.append('|');
                }
                records.append(record);
            }
        }
        JsonObject channel = new JsonObject();
        channel.addProperty("@ID", String.valueOf(epgId));
        channel.addProperty("@NM", Data.string(data, "channelName"));
        channel.addProperty("@TP", "1");
        channel.addProperty("@DATA", records.toString());
        return channel;
    }

    /**
     * A slot: its type, for the named types (3 to 5) an id block and its name, then the UTC start (day, month,
     * two-digit-wide year, hour, minute, second, kind) and the duration (hours, minutes, seconds, kind).
     */
    private static String slot(int type, String name, ZonedDateTime start, int minutes) {
        StringBuilder slot = new StringBuilder(num(type, 1));
        if (type >= 3 && type <= 5) {
            slot.append(num(0, 6)).append(num(0, 3)).append(num(name.length(), 2)).append(name).append(num(0, 2));
        }
        Duration duration = Duration.ofMinutes(minutes);
        return slot.append(num(start.getDayOfMonth(), 1)).append(num(start.getMonthValue(), 1))
                .append(num(start.getYear(), 2)).append(num(start.getHour(), 1)).append(num(start.getMinute(), 1))
                .append(num(0, 1)).append(num(0, 1)).append(num(duration.toHours(), 1))
                .append(num(duration.toMinutes() % 60, 1)).append(num(0, 1)).append(num(0, 1)).toString();
    }

    private static String num(long value, int width) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < width; i++) {
            text.insert(0, DIGITS.charAt((int) (value % 64)));
            value /= 64;
        }
        return text.toString();
    }

    private static String pad(String text, int width) {
        StringBuilder padded = new StringBuilder(text.length() > width ? text.substring(0, width) : text);
        while (padded.length() < width) {
            padded.append(' ');
        }
        return padded.toString();
    }
}

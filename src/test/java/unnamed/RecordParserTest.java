/*
 * Builds programme records by hand in the format RecordParser reads: base-64 digits taken from
 * ChannelModel.DIGITS, fixed-width fields, and records joined by '|'. num, pad, slot and record
 * build the text, and utc gives the expected instants. One test wraps two records in a channel
 * response holding two channels and checks what is decoded for channel 101. The other checks that
 * a cut-short record is skipped while the next is kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordParserTest {

    /**
     * Writes value in base 64 with the most significant digit first, in exactly width digits;
     * higher digits are dropped. For example, 2026 = 31 * 64 + 42, so num(2026, 2) gives the
     * characters at 31 and 42.
     */
    private static String num(long value, int width) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < width; i++) {
            text.insert(0, ChannelModel.DIGITS.charAt((int) (value % 64)));
            value /= 64;
        }
        return text.toString();
    }

    /**
     * Right-pads with spaces to width; text that is already long enough is returned unchanged.
     */
    private static String pad(String text, int width) {
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < width) {
            padded.append(' ');
        }
        return padded.toString();
    }

    /** A slot without name: type, then day, month, year, h, m, s, kind, duration h, m, s, kind. */
    private static String slot(int type, int year, int month, int day, int hour, int minute, int durationMinutes) {
        // Every field is one digit except the two-digit year; seconds and both kind fields are 0.
        // A duration of 45 gives hours 0 and minutes 45; 240 gives 4 and 0.
        return num(type, 1) + num(day, 1) + num(month, 1) + num(year, 2) + num(hour, 1) + num(minute, 1) + num(0, 1)
                + num(0, 1) + num(durationMinutes / 60, 1) + num(durationMinutes % 60, 1) + num(0, 1) + num(0, 1);
    }

    /**
     * Layout: slot count, the slots, then id (11 digits), two zero blocks (6 and 3 digits), CSA
     * level, "REF"+id padded to 10, rating padded to 2, two zero digits, title length (2 digits)
     * and title.
     */
    private static String record(long id, int csaLevel, String rating, String title, String... slots) {
        StringBuilder record = new StringBuilder(num(slots.length, 1));
        for (String slot : slots) {
            record.append(slot);
        }
        return record.append(num(id, 11)).append(num(0, 6)).append(num(0, 3)).append(num(csaLevel, 1))
                .append(pad("REF" + id, 10)).append(pad(rating, 2)).append(num(0, 2)).append(num(title.length(), 2))
                .append(title).toString();
    }

    /**
     * clear() zeroes seconds and milliseconds; month arrives 1-based and Calendar wants it
     * 0-based.
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void decodesTheProgramsOfAChannelResponse() {
        // Record 4242 has a type-1 slot (20:00, 45 min) and a type-2 slot (20:00, 240 min). The
        // expected start and end (20:00 to 20:45) match the type-1 slot, and startOver ends at
        // 20:00 + 4 h = 00:00 the next day. The first time index is coded "20260314200000",
        // lasting 45 * 60 = 2700 s, and getType gives the CSA level 3.
        String data = record(4242, 3, "12", "Le Journal", slot(1, 2026, 3, 14, 20, 0, 45), slot(2, 2026, 3, 14, 20, 0, 240))
                + "|" + record(4243, 1, "", "La Suite", slot(1, 2026, 3, 14, 20, 45, 90));
        // Channel 7 comes first with empty data, so the parser has to pick channel 101 by its id.
        String json = "{\"INFPRGS\": {\"CHLS\": {\"CH\": [{\"@ID\": \"7\", \"@NM\": \"Autre\", \"@DATA\": \"\"},"
                + " {\"@ID\": \"101\", \"@NM\": \"Canal\", \"@TP\": \"1\", \"@DATA\": \"" + data + "\"}]}}}";

        List<ChannelModel.Program> programs = new RecordParser(101, json).getPrograms();

        assertEquals(2, programs.size());
        ChannelModel.Program first = programs.get(0);
        assertEquals(101, first.channelId);
        assertEquals(4242L, first.id);
        assertEquals("Le Journal", first.getTitle());
        assertEquals("12", first.getRating());
        assertEquals(3, first.getType());
        assertEquals(utc(2026, 3, 14, 20, 0), first.getStartTime());
        assertEquals(utc(2026, 3, 14, 20, 45), first.getEndTime());
        assertNotNull(first.startOver);
        assertEquals(utc(2026, 3, 15, 0, 0), first.startOver.endTime);
        assertEquals(2, first.timeIndexes.size());
        assertEquals("20260314200000", first.timeIndexes.get(0).code);
        assertEquals(45L * 60, first.timeIndexes.get(0).duration.seconds);

        ChannelModel.Program second = programs.get(1);
        assertEquals("La Suite", second.getTitle());
        assertEquals(utc(2026, 3, 14, 20, 45), second.getStartTime());
        assertNull(second.startOver);
    }

    @Test
    public void aTruncatedRecordIsLeftOutAndTheOthersKept() {
        String good = record(1, 2, "10", "Entier", slot(1, 2026, 1, 2, 8, 30, 30));
        // Cut to 20 characters, the first record ends partway through, and only the whole record
        // after the '|' survives, carrying the channel id 5 given to the constructor.
        String truncated = record(2, 2, "10", "Coupé", slot(1, 2026, 1, 2, 9, 0, 30)).substring(0, 20);

        List<ChannelModel.Program> programs = new RecordParser(5, "Nom", "1", truncated + "|" + good).parse();

        assertEquals(1, programs.size());
        assertEquals("Entier", programs.get(0).getTitle());
        assertEquals(5, programs.get(0).channelId);
    }
}

package unnamed;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses one program record whose fields sit at fixed character offsets. The result is a list of
 * slots followed by a fixed tail. The constructors pass straight through to ChannelModel and also
 * keep the version here.
 */
public final class RecordParser extends ChannelModel {
    public final int version;

    public RecordParser(int version, String idi) {
        super(version, idi);
        this.version = version;
    }

    public RecordParser(int version, String sid, String index, String name) {
        super(version, sid, index, name);
        this.version = version;
    }

    /**
     * Layout is a one-char slot count, then each slot, then the program tail. Every field is read
     * at a fixed fieldsStart, so a truncated string throws StringIndexOutOfBoundsException. Only the
     * title tolerates a short input.
     */
    @Override protected final ChannelModel.Program parse2(String str) {
        String slotName;
        List<ChannelModel.Slot> slotList = new ArrayList<>();
        long slotCount = decodeNumber(str.substring(0, 1));
        str = str.substring(1, str.length());
        for (int i = 0; ((long) i) < slotCount; i++) {
            int fieldsStart;
            int slotType = (int) decodeNumber(str.substring(0, 1));
            // Slot types 3, 4 and 5 carry an extra block with a length-prefixed name
            if (slotType == 3 || slotType == 4 || slotType == 5) {
                new StringBuilder().append(decodeNumber(str.substring(1, 7))).append("_").append(decodeNumber(str.substring(7, 10)));
                // The name length sits at offsets 10..12. With a length of 5, the name is 12..17
                // and the common fields start at fieldsStart = 19.
                int nameLength = (int) decodeNumber(str.substring(10, 12));
                slotName = str.substring(12, nameLength + 12);
                decodeNumber(str.substring(nameLength + 13, nameLength + 13 + 2));
                fieldsStart = nameLength + 12 + 2;
            } else {
                slotName = "";
                fieldsStart = 1;
            }
            // The common fields are offsets from fieldsStart: day, month, a two-char year, hour, minute,
            // second, time kind, then duration h/m/s and its kind. A slot always consumes fieldsStart + 12
            // chars, so a slot without a name takes 13.
            int day = (int) decodeNumber(str.substring(fieldsStart, fieldsStart + 1));
            int month = (int) decodeNumber(str.substring(fieldsStart + 1, fieldsStart + 1 + 1));
            int year = (int) decodeNumber(str.substring(fieldsStart + 2, fieldsStart + 2 + 2));
            int hour = (int) decodeNumber(str.substring(fieldsStart + 4, fieldsStart + 4 + 1));
            int minute = (int) decodeNumber(str.substring(fieldsStart + 5, fieldsStart + 5 + 1));
            int second = (int) decodeNumber(str.substring(fieldsStart + 6, fieldsStart + 6 + 1));
            Date date;
            if ("a".equals("")) {
                Calendar instance = new GregorianCalendar(year, --month, day, hour, minute, second);
                instance.add(Calendar.MILLISECOND, TimeZone.getDefault().getRawOffset());
                date = instance.getTime();
            } else {
                String dateText = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", Integer.valueOf(year),
                        Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute),
                        Integer.valueOf(second));
                // If the formatted string fails to parse, the slot keeps a null date.
                date = null;
                try {
                    date = ChannelModel.utcDateFormat.get().parse(dateText + " UTC");
                } catch (ParseException e) {
                }
            }
            int timeKind = (int) decodeNumber(str.substring(fieldsStart + 7, fieldsStart + 7 + 1));
            ChannelModel.TimeIndex timeIndex = new ChannelModel.TimeIndex(date, timeKind);
            long hours = decodeNumber(str.substring(fieldsStart + 8, fieldsStart + 8 + 1));
            long minutes = decodeNumber(str.substring(fieldsStart + 9, fieldsStart + 9 + 1));
            long seconds = decodeNumber(str.substring(fieldsStart + 10, fieldsStart + 10 + 1));
            int durationKind = (int) decodeNumber(str.substring(fieldsStart + 11, fieldsStart + 11 + 1));
            // The duration is stored in seconds. For example, 1 h 2 min 3 s gives (1*60+2)*60+3 =
            // 3723.
            ChannelModel.Duration duration = new ChannelModel.Duration((hours * 60L + minutes) * 60L + seconds, durationKind);
            slotList.add(new ChannelModel.Slot(slotName, slotType, timeIndex, duration));
            str = str.substring(fieldsStart + 12);
        }
        long recordId = decodeNumber(str.substring(0, 11));
        new StringBuilder().append(decodeNumber(str.substring(11, 17))).append("_").append(decodeNumber(str.substring(17, 20)));
        String category = Long.toString(decodeNumber(str.substring(20, 21)));
        String reference = decodeText(str.substring(21, 31));
        String rating = decodeText(str.substring(31, 33));
        decodeNumber(str.substring(33, 35));
        int end = (int) decodeNumber(str.substring(35, 37)) + 37;
        // The title length is read at 35..37. If the string ends early, the title is empty instead
        // of throwing.
        String title = str.length() >= end ? str.substring(37, end) : "";
        return new ChannelModel.Program(version, title, recordId, new ChannelModel.Identifiers(category, reference, rating), slotList);
    }
}

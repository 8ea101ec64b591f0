package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Programme guide of one live channel, decoded from the compact records of the live feed. The
 * records come as the "@DATA" text of a channel entry: ChannelManager passes it directly, while the
 * per-channel programs response is the feed's JSON ({"INFPRGS": {"CHLS": {"CH": [{"@ID", "@DATA"}]}},
 * optionally with "TAGS", a list of analytics tags).
 * <p>
 * "@DATA" holds records separated by '|'. Numbers are written in base 64 with the digits
 * {@link #DIGITS}, texts are padded with spaces to their width. A subclass decodes one record in
 * {@link #parse2(String)} (see RecordParser for the layout).
 */
public abstract class ChannelModel {
    /**
     * Digits of the base-64 numbers, from 0 to 63.
     */
    public static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";

    /**
     * Parses the 14-digit UTC times of the records, followed by " UTC".
     */
    public static final ThreadLocal<SimpleDateFormat> utcDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmss zzz", Locale.US);
        }
    };

    /**
     * The channel (EPG) id the records belong to
     */
    public final int channelId;
    public final String channelName;
    public final String channelType;
    /**
     * The '|'-separated records
     */
    public final String data;
    /**
     * Analytics tags of the programs response; empty for the live feed
     */
    public final List<String> tags = new ArrayList<>();
    private List<Program> programs;

    /**
     * From the per-channel programs response: json is the feed's JSON. The "@DATA" of the entry
     * whose "@ID" is channelId is used, else that of the first entry.
     */
    public ChannelModel(int channelId, String json) {
        this.channelId = channelId;
        String name = null;
        String type = null;
        String records = null;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray tagsJson = root.optJSONArray("TAGS");
            if (tagsJson != null) {
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(tagsJson.optString(i));
                }
            }
            JSONArray channels = root.getJSONObject("INFPRGS").getJSONObject("CHLS").optJSONArray("CH");
            if (channels == null) {
                // The per-channel feed gives its one channel as an object (as MultiPlayerManager reads it)
                channels = new JSONArray().put(root.getJSONObject("INFPRGS").getJSONObject("CHLS").getJSONObject("CH"));
            }
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                if (records == null || String.valueOf(channelId).equals(channel.optString("@ID"))) {
                    name = channel.optString("@NM");
                    type = channel.optString("@TP");
                    records = channel.optString("@DATA");
                }
                if (String.valueOf(channelId).equals(channel.optString("@ID"))) {
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        this.channelName = name;
        this.channelType = type;
        this.data = records;
    }

    /**
     * From one channel entry of the live feed: its "@ID", "@NM", "@TP" and "@DATA".
     */
    public ChannelModel(int channelId, String name, String type, String data) {
        this.channelId = channelId;
        this.channelName = name;
        this.channelType = type;
        this.data = data;
    }

    /**
     * Decodes one record.
     */
    protected abstract Program parse2(String record);

    /**
     * Decodes every record. A record that fails to decode is left out.
     */
    public final List<Program> parse() {
        List<Program> result = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            for (String record : data.split("\\|")) {
                if (record.length() > 0) {
                    try {
                        result.add(parse2(record));
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * The decoded records, decoded on the first call.
     */
    public final List<Program> getPrograms() {
        if (programs == null) {
            programs = parse();
        }
        return programs;
    }

    /**
     * Reads a base-64 number written with {@link #DIGITS}, most significant digit first.
     *
     * @throws IllegalArgumentException for a character that is not a digit
     */
    public static long decodeNumber(String text) {
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            int digit = DIGITS.indexOf(text.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("Not a record digit: " + text.charAt(i));
            }
            value = value * 64 + digit;
        }
        return value;
    }

    /**
     * Reads a text field: the text without the spaces padding it to its width.
     */
    public static String decodeText(String text) {
        return text.trim();
    }

    /**
     * Kind, reference and rating of a record: the CSA level (1 to 5, as text), a 10-character
     * programme reference and the rating label ("10", "12", "16", "18" or empty).
     */
    public static class Identifiers {
        public final String category;
        public final String reference;
        public final String rating;

        public Identifiers(String category, String reference, String rating) {
            this.category = category;
            this.reference = reference;
            this.rating = rating;
        }
    }

    /**
     * A start time. code is the 14-digit UTC form that parseStartTime reads back; duration is set
     * by the slot holding this index.
     */
    public static class TimeIndex {
        public final Date date;
        public final int kind;
        public final String code;
        public Duration duration;

        public TimeIndex(Date date, int kind) {
            this.date = date;
            this.kind = kind;
            String formatted = null;
            if (date != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                formatted = format.format(date);
            }
            this.code = formatted;
        }

        /**
         * The date of a 14-digit UTC code, or null when it does not parse.
         */
        public static Date parseStartTime(String code) {
            if (TextUtils.isEmpty(code)) {
                return null;
            }
            try {
                return utcDateFormat.get().parse(code + " UTC");
            } catch (ParseException e) {
                return null;
            }
        }
    }

    public static class Duration {
        public final long seconds;
        public final int kind;

        public Duration(long seconds, int kind) {
            this.seconds = seconds;
            this.kind = kind;
        }
    }

    /**
     * A time window of a programme. Type 1 is the broadcast itself, 2 the start-over window, 3 a
     * replay window, 4 a blackout window (name: the zone) and 5 the window the programme may be
     * listed in (name: the filter). Types 3 to 5 carry a name.
     */
    public static class Slot {
        public static final int TYPE_BROADCAST = 1;
        public static final int TYPE_START_OVER = 2;
        public static final int TYPE_REPLAY = 3;
        public static final int TYPE_BLACKOUT = 4;
        public static final int TYPE_FILTER = 5;

        public final String name;
        public final int type;
        public final TimeIndex timeIndex;
        public final Duration duration;

        public Slot(String name, int type, TimeIndex timeIndex, Duration duration) {
            this.name = name;
            this.type = type;
            this.timeIndex = timeIndex;
            this.duration = duration;
            if (timeIndex != null) {
                timeIndex.duration = duration;
            }
        }

        public final long getStartTime() {
            return timeIndex != null && timeIndex.date != null ? timeIndex.date.getTime() : 0L;
        }

        public final long getEndTime() {
            return getStartTime() + (duration != null ? duration.seconds * 1000L : 0L);
        }

        /**
         * True from the start (inclusive) to the end (exclusive).
         */
        public final boolean contains(long time) {
            return getStartTime() <= time && time < getEndTime();
        }
    }

    /**
     * Playback rights of a programme; a programme without rights data has none (null).
     */
    public static class Rights {
        public boolean allowed;
        public boolean available;
        public boolean seekable;
        public boolean csaRestriction;
        public boolean copyrightRestricted;

        public final boolean isAllowed() {
            return allowed;
        }

        public final boolean isAvailable() {
            return available;
        }

        public final boolean isSeekable() {
            return seekable;
        }

        public final boolean hasCsaRestriction() {
            return csaRestriction;
        }

        public final boolean isCopyrightRestricted() {
            return copyrightRestricted;
        }
    }

    /**
     * The start-over window of a programme
     */
    public static class StartOver {
        public final long startTime;
        public final long endTime;

        public StartOver(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public final boolean isAvailable() {
            long now = System.currentTimeMillis();
            return startTime <= now && now < endTime;
        }
    }

    /**
     * The window a programme may be listed in
     */
    public static class Filter {
        public final String name;
        public final long startTime;
        public final long endTime;

        public Filter(String name, long startTime, long endTime) {
            this.name = name;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public final boolean matches() {
            long now = System.currentTimeMillis();
            return startTime <= now && now < endTime;
        }
    }

    /**
     * Broadcast state of a programme
     */
    public static class Status {
        private final Program program;

        Status(Program program) {
            this.program = program;
        }

        /**
         * Airing now: from its start (inclusive) to its end (exclusive)
         */
        public final boolean isOnAir() {
            long now = System.currentTimeMillis();
            return program.getStartTime() <= now && now < program.getEndTime();
        }

        /**
         * A blackout slot of the programme covers now.
         */
        public final boolean isBlackout() {
            long now = System.currentTimeMillis();
            if (program.slots != null) {
                for (Slot slot : program.slots) {
                    if (slot.type == Slot.TYPE_BLACKOUT && slot.contains(now)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The programme's rights refuse playback.
         */
        public final boolean isForbidden() {
            return program.rights != null && !program.rights.isAllowed();
        }
    }

    /**
     * One programme of a live channel, or a channel entry without programme (id 0, no times).
     */
    public static class Program implements Parcelable {
        public static final Creator<Program> CREATOR = new Creator<Program>() {
            public final Program createFromParcel(Parcel source) {
                return new Program(source);
            }

            public final Program[] newArray(int size) {
                return new Program[size];
            }
        };

        /**
         * The loading entry of the live lists
         */
        public static final Program PLACEHOLDER = new Program(0, "", "", -1234L, 0L, 0L, null);

        /**
         * The channel (EPG) id
         */
        public int channelId;
        /**
         * The programme (broadcast) id
         */
        public long id;
        public String title;
        public String subtitle;
        public String imageUrl;
        /**
         * Image of the programme's detail page, loaded afterwards
         */
        public String detailImage;
        /**
         * Template of the entry's link; "multiliveSetup" opens the multi-live picker
         */
        public String action;
        /**
         * Link of the multi-live setup
         */
        public String multiliveId;
        public Identifiers identifiers;
        public List<Slot> slots;
        public List<TimeIndex> timeIndexes;
        /**
         * The catalogue content this entry was built from, if any
         */
        public ContentItem contentItem;
        public Rights rights;
        public StartOver startOver;
        public Filter filter;
        public final Status status = new Status(this);
        private long startTime;
        private long endTime;

        /**
         * A decoded record: its slots give the times, start-over and listing windows.
         */
        public Program(int channelId, String title, long id, Identifiers identifiers, List<Slot> slots) {
            this.channelId = channelId;
            this.title = title;
            this.id = id;
            this.identifiers = identifiers;
            this.slots = slots;
            this.timeIndexes = new ArrayList<>();
            for (Slot slot : slots) {
                timeIndexes.add(slot.timeIndex);
                switch (slot.type) {
                    case Slot.TYPE_BROADCAST:
                        if (startTime == 0L && endTime == 0L) {
                            startTime = slot.getStartTime();
                            endTime = slot.getEndTime();
                        }
                        break;
                    case Slot.TYPE_START_OVER:
                        startOver = new StartOver(slot.getStartTime(), slot.getEndTime());
                        break;
                    case Slot.TYPE_FILTER:
                        filter = new Filter(slot.name, slot.getStartTime(), slot.getEndTime());
                        break;
                }
            }
        }

        /**
         * An entry built by the app: startTime in milliseconds, duration in seconds.
         */
        public Program(int channelId, String title, String subtitle, long id, long startTime, long duration, String imageUrl) {
            this.channelId = channelId;
            this.title = title;
            this.subtitle = subtitle;
            this.id = id;
            this.startTime = startTime;
            this.endTime = startTime + duration * 1000L;
            this.imageUrl = imageUrl;
        }

        /**
         * The same, with the template and link of the entry's content.
         */
        public Program(int channelId, String title, String subtitle, long id, long startTime, long duration, String imageUrl,
                       String action, String multiliveId) {
            this(channelId, title, subtitle, id, startTime, duration, imageUrl);
            this.action = action;
            this.multiliveId = multiliveId;
        }

        /**
         * The live entry of a catalogue channel, from its first content (times in seconds there).
         */
        public Program(Channel3 channel) {
            this.channelId = channel.epgId;
            this.title = channel.name;
            this.imageUrl = channel.logoUrl;
            if (channel.contents != null && !channel.contents.isEmpty()) {
                ContentItem content = channel.contents.get(0);
                this.contentItem = content;
                this.title = content.title;
                this.subtitle = content.subtitle;
                this.imageUrl = content.imageUrl;
                this.startTime = content.startTime * 1000L;
                this.endTime = content.endTime * 1000L;
                this.action = content.getOnClickType();
                this.multiliveId = content.getOnClickPicto();
                try {
                    this.id = Long.valueOf(content.idDiffusion);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        protected Program(Parcel in) {
            this.channelId = in.readInt();
            this.id = in.readLong();
            this.title = in.readString();
            this.subtitle = in.readString();
            this.imageUrl = in.readString();
            this.detailImage = in.readString();
            this.action = in.readString();
            this.multiliveId = in.readString();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.contentItem = in.readParcelable(ContentItem.class.getClassLoader());
            if (in.readByte() != 0) {
                this.identifiers = new Identifiers(in.readString(), in.readString(), in.readString());
            }
            if (in.readByte() != 0) {
                this.rights = new Rights();
                this.rights.allowed = in.readByte() != 0;
                this.rights.available = in.readByte() != 0;
                this.rights.seekable = in.readByte() != 0;
                this.rights.csaRestriction = in.readByte() != 0;
                this.rights.copyrightRestricted = in.readByte() != 0;
            }
            if (in.readByte() != 0) {
                this.startOver = new StartOver(in.readLong(), in.readLong());
            }
            if (in.readByte() != 0) {
                this.filter = new Filter(in.readString(), in.readLong(), in.readLong());
            }
        }

        public final String getTitle() {
            return title != null ? title : "";
        }

        public final String getSubtitle() {
            return subtitle != null ? subtitle : "";
        }

        /**
         * Start of the broadcast in milliseconds, 0 when unknown
         */
        public final long getStartTime() {
            return startTime;
        }

        /**
         * End of the broadcast in milliseconds, 0 when unknown
         */
        public final long getEndTime() {
            return endTime;
        }

        /**
         * The rating label ("12"...), empty when the record has none
         */
        public final String getRating() {
            return identifiers != null && identifiers.rating != null ? identifiers.rating : "";
        }

        /**
         * The CSA level, 0 when unknown
         */
        public final int getType() {
            try {
                return identifiers != null ? Integer.parseInt(identifiers.category) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * The image at the given "widthxheight" size, or null without an image.
         */
        public final String buildImageUrl(Context context, String size, boolean forcePng) {
            return TextUtils.isEmpty(imageUrl) ? null : ImageUrlResizer.resizeImageUrl(imageUrl, context, size, forcePng);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.channelId);
            dest.writeLong(this.id);
            dest.writeString(this.title);
            dest.writeString(this.subtitle);
            dest.writeString(this.imageUrl);
            dest.writeString(this.detailImage);
            dest.writeString(this.action);
            dest.writeString(this.multiliveId);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeParcelable(this.contentItem, flags);
            dest.writeByte((byte) (this.identifiers != null ? 1 : 0));
            if (this.identifiers != null) {
                dest.writeString(this.identifiers.category);
                dest.writeString(this.identifiers.reference);
                dest.writeString(this.identifiers.rating);
            }
            dest.writeByte((byte) (this.rights != null ? 1 : 0));
            if (this.rights != null) {
                dest.writeByte((byte) (this.rights.allowed ? 1 : 0));
                dest.writeByte((byte) (this.rights.available ? 1 : 0));
                dest.writeByte((byte) (this.rights.seekable ? 1 : 0));
                dest.writeByte((byte) (this.rights.csaRestriction ? 1 : 0));
                dest.writeByte((byte) (this.rights.copyrightRestricted ? 1 : 0));
            }
            dest.writeByte((byte) (this.startOver != null ? 1 : 0));
            if (this.startOver != null) {
                dest.writeLong(this.startOver.startTime);
                dest.writeLong(this.startOver.endTime);
            }
            dest.writeByte((byte) (this.filter != null ? 1 : 0));
            if (this.filter != null) {
                dest.writeString(this.filter.name);
                dest.writeLong(this.filter.startTime);
                dest.writeLong(this.filter.endTime);
            }
        }
    }
}

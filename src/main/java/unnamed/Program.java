/*
 * Holds one programme's metadata. Gson fills it through the SerializedName keys, populateFromJson
 * reads the same keys by hand from an org.json object, and the object travels as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so a field added
 * to one must go at the same place in the other. The getters turn raw fields into display text,
 * falling back to "" or null when data is absent and using string resources for the season,
 * rating, duration, format and recorded labels. isDownloadable combines two offer flags with the
 * user's geozone.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Programme of a detail page (its "informations", or one episode of a season), as parsed by
 * populateFromJson from org.json or by EpisodeDeserializer through Gson.
 */
public class Program implements Parcelable {
    /**
     * Required by Parcelable: rebuilds a Program through the protected Parcel constructor, which
     * must consume exactly what writeToParcel produced.
     */
    public static final Creator<Program> CREATOR = new Creator<Program>() {
        public final Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        public final Program[] newArray(int size) {
            return new Program[size];
        }
    };

    /**
     * Each SerializedName is the key Gson uses. populateFromJson repeats the same keys by hand, so
     * a renamed key has to change in both places.
     */
    @SerializedName("contentID")
    public String contentId;
    @SerializedName("itemID")
    public String itemId;
    @SerializedName("provider")
    public String provider;
    @SerializedName("URLVideo")
    public String url;
    /**
     * Declared among the strings, but written and read last among the booleans of the Parcel.
     */
    @SerializedName("isOut")
    public boolean isOut;
    @SerializedName("detailID")
    public String detailId;
    @SerializedName("itemKey")
    public String itemKey;
    @SerializedName("detailKey")
    public String detailKey;
    @SerializedName("programID")
    public String programId;
    @SerializedName("reference")
    public String reference;
    @SerializedName("URLPage")
    public String urlPage;
    @SerializedName("URLMedias")
    public String urlMedias;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("description")
    public String description;
    @SerializedName("summary")
    public String summary;
    @SerializedName("URLImage")
    public String imageUrl;
    @SerializedName("URLPoster")
    public String posterUrl;
    /**
     * Parcelled after consumptionPlatform, not in declaration order.
     */
    @SerializedName("URLLogo")
    public String logoUrl;
    /**
     * Kind of programme shown first on the meta line ("Film", "Série"...)
     */
    @SerializedName("kind")
    public String kind;
    @SerializedName("genre")
    public String genre;
    @SerializedName("languages")
    public String languages;
    @SerializedName("versions")
    public String versions;
    @SerializedName("director")
    public String director;
    @SerializedName("offerType")
    public String offerType;
    @SerializedName("playerType")
    public String playerType;
    @SerializedName("URLPlay")
    public String playUrl;
    @SerializedName("URLStream")
    public String streamUrl;
    @SerializedName("URLCast")
    public String castUrl;
    @SerializedName("replayLabel")
    public String replayLabel;
    @SerializedName("channel")
    public String channel;
    @SerializedName("csaRating")
    public String csaRating;
    @SerializedName("encryptedID")
    public String encryptedId;
    @SerializedName("deliveryID")
    public String deliveryId;
    /**
     * "hapi", "atg"...; hapi contents cannot be downloaded in the COS zone (isDownloadable)
     */
    @SerializedName("consumptionPlatform")
    public String consumptionPlatform;
    /**
     * Read by hasRating and getCsaLabel; contentRating plays no part in either.
     */
    @SerializedName("CSA")
    public int csa;
    /**
     * Parental rating used by the detail header (2 to 5, like csa)
     */
    @SerializedName("contentRating")
    public int contentRating;
    /**
     * In seconds
     */
    @SerializedName("duration")
    public int duration;
    /**
     * Above zero, getSubtitleLabel puts the season before the subtitle. The -1 that
     * populateFromJson stores for a missing key falls back to the bare subtitle.
     */
    @SerializedName("seasonNumber")
    public int seasonNumber;
    @SerializedName("EpgId")
    public int channelId;
    /**
     * Broadcast times in epoch seconds
     */
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("hasDuration")
    public boolean hasDuration;
    @SerializedName("playable")
    public boolean playable;
    @SerializedName("hasLabel")
    public boolean hasLabel;
    @SerializedName("replayAvailable")
    public boolean replayAvailable;
    @SerializedName("HD")
    public boolean isHd;
    @SerializedName("showFormat")
    public boolean showFormat;
    @SerializedName("recorded")
    public boolean recorded;
    @SerializedName("isInOfferForD2G")
    public boolean inOfferForD2g;
    @SerializedName("availableInD2GOnDevice")
    public boolean availableInD2gOnDevice;
    @SerializedName("genres")
    public List<Genre> genres;
    /**
     * highlights, credits and episodes are parsed by the ContentCard, CreditGroup and ContentItem
     * list readers in populateFromJson, and parcelled through those classes' CREATORs.
     */
    @SerializedName("highlights")
    public List<ContentCard> highlights;
    @SerializedName("personnalities")
    public List<CreditGroup> credits;
    @SerializedName("episodes")
    public List<ContentItem> episodes;
    /**
     * Playback data, not carried through a Parcel
     */
    @SerializedName("videoURLs")
    public List<VideoItem> videos;
    /**
     * Like videos, playsets is neither set by populateFromJson nor written to the Parcel, so a
     * Program rebuilt from a Parcel has both null.
     */
    @SerializedName("playsets")
    public ArrayList<VideoItem> playsets;

    /**
     * A named tag of the programme, such as "Genre" with the value "Drame"
     */
    public static class Genre implements Parcelable {
        /**
         * Rebuilds a Genre from a Parcel holding name then value.
         */
        public static final Creator<Genre> CREATOR = new Creator<Genre>() {
            public final Genre createFromParcel(Parcel source) {
                return new Genre(source);
            }

            public final Genre[] newArray(int size) {
                return new Genre[size];
            }
        };

        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public String value;

        public Genre() {
        }

        /**
         * Reads name and value in the order writeToParcel writes them.
         */
        protected Genre(Parcel in) {
            this.name = in.readString();
            this.value = in.readString();
        }

        public final String getValue() {
            // A missing value becomes "", so callers can show or compare it without a null check.
            return value != null ? value : "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.value);
        }
    }

    /**
     * Leaves every field at its Java default (null, 0, false); Gson can fill an instance made this
     * way.
     */
    public Program() {
    }

    /**
     * Overwrites each field from the object. Missing keys give "", 0 and false; the lists are
     * replaced when their key holds an array and kept otherwise. Any exception is swallowed and
     * leaves the later fields unchanged.
     */
    public static void populateFromJson(Program program, JSONObject object) {
        // The opt calls return defaults instead of throwing for a missing key, so every scalar
        // field is assigned before any list is parsed.
        try {
            // optString gives "" for a missing key, so these fields end up "" rather than null
            // after this method; Gson leaves them null.
            program.contentId = object.optString("contentID");
            program.itemId = object.optString("itemID");
            program.provider = object.optString("provider");
            program.url = object.optString("URLVideo");
            program.isOut = object.optBoolean("isOut");
            program.detailId = object.optString("detailID");
            program.itemKey = object.optString("itemKey");
            program.detailKey = object.optString("detailKey");
            program.programId = object.optString("programID");
            program.reference = object.optString("reference");
            program.urlPage = object.optString("URLPage");
            program.urlMedias = object.optString("URLMedias");
            program.title = object.optString("title");
            program.subtitle = object.optString("subtitle");
            program.description = object.optString("description");
            program.summary = object.optString("summary");
            program.imageUrl = object.optString("URLImage");
            program.posterUrl = object.optString("URLPoster");
            program.kind = object.optString("kind");
            program.genre = object.optString("genre");
            program.languages = object.optString("languages");
            program.versions = object.optString("versions");
            program.director = object.optString("director");
            program.offerType = object.optString("offerType");
            program.playerType = object.optString("playerType");
            program.playUrl = object.optString("URLPlay");
            program.streamUrl = object.optString("URLStream");
            program.castUrl = object.optString("URLCast");
            program.replayLabel = object.optString("replayLabel");
            program.channel = object.optString("channel");
            program.csaRating = object.optString("csaRating");
            program.encryptedId = object.optString("encryptedID");
            program.deliveryId = object.optString("deliveryID");
            program.consumptionPlatform = object.optString("consumptionPlatform");
            program.logoUrl = object.optString("URLLogo");
            // optInt and optLong give 0 for a missing key. A csa of 0 has no rating label, and a
            // duration of 0 yields a zero-minute label.
            program.csa = object.optInt("CSA");
            program.contentRating = object.optInt("contentRating");
            program.duration = object.optInt("duration");
            // As in EpisodeDeserializer, a missing seasonNumber gives -1.
            program.seasonNumber = object.optInt("seasonNumber", -1);
            program.channelId = object.optInt("EpgId");
            program.startTime = object.optLong("startTime");
            program.endTime = object.optLong("endTime");
            // optBoolean gives false for a missing key, so a programme without isInOfferForD2G or
            // availableInD2GOnDevice is never downloadable.
            program.hasDuration = object.optBoolean("hasDuration");
            program.playable = object.optBoolean("playable");
            program.hasLabel = object.optBoolean("hasLabel");
            program.replayAvailable = object.optBoolean("replayAvailable");
            program.isHd = object.optBoolean("HD");
            program.showFormat = object.optBoolean("showFormat");
            program.recorded = object.optBoolean("recorded");
            program.inOfferForD2g = object.optBoolean("isInOfferForD2G");
            program.availableInD2gOnDevice = object.optBoolean("availableInD2GOnDevice");
            // An absent or non-array genres key keeps the current list. An array replaces it and
            // skips entries that are not objects: [{"name":"Genre","value":"Drame"}, 3] gives one
            // Genre.
            JSONArray genres = object.optJSONArray("genres");
            if (genres != null) {
                program.genres = new ArrayList<>();
                for (int i = 0; i < genres.length(); i++) {
                    JSONObject genreJson = genres.optJSONObject(i);
                    if (genreJson != null) {
                        Genre genre = new Genre();
                        genre.name = genreJson.optString("name");
                        // A Genre built here has "" rather than null for a missing name or value.
                        genre.value = genreJson.optString("value");
                        program.genres.add(genre);
                    }
                }
            }
            // Each list gets a fresh ArrayList before its reader fills it, so a repeated call does
            // not append to the old entries.
            JSONArray highlights = object.optJSONArray("highlights");
            if (highlights != null) {
                program.highlights = new ArrayList<>();
                ContentCard.readListFromJson(program.highlights, highlights);
            }
            JSONArray credits = object.optJSONArray("personnalities");
            if (credits != null) {
                program.credits = new ArrayList<>();
                CreditGroup.readListFromJson(program.credits, credits);
            }
            JSONArray episodes = object.optJSONArray("episodes");
            if (episodes != null) {
                program.episodes = new ArrayList<>();
                ContentItem.readListFromJson(program.episodes, episodes);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The episodes of a season, never null
     */
    public final List<ContentItem> getEpisodes() {
        // Creates and stores the list on first call, so elements added through the returned list
        // stay in this Program.
        if (episodes == null) {
            episodes = new ArrayList<>();
        }
        return episodes;
    }

    public final String getSubtitle() {
        // A missing subtitle becomes "", which getSubtitleLabel also returns when no season is
        // known.
        return subtitle != null ? subtitle : "";
    }

    /**
     * "Saison n - subtitle" when the season is known, else the subtitle alone.
     */
    public final String getSubtitleLabel(Resources resources) {
        // Example: seasonNumber 2 with subtitle "Pilote" gives the program_season text for 2, then
        // " - Pilote". With an empty subtitle, only that season text is returned; 0 or -1 skips
        // the season.
        if (seasonNumber > 0) {
            String season = resources.getString(R.string.program_season, seasonNumber);
            return TextUtils.isEmpty(subtitle) ? season : season + " - " + subtitle;
        }
        return getSubtitle();
    }

    /**
     * The image at the given "widthxheight" size, or null without an image.
     */
    public final String getImageUrl(Context context, String size) {
        // An empty or null imageUrl gives null instead of a resize call, so callers must handle
        // null.
        return TextUtils.isEmpty(imageUrl) ? null : ImageUrlResizer.resizeImageUrl(imageUrl, context, size, false);
    }

    /**
     * The logo at the given "widthxheight" size, or null without a logo.
     */
    public final String getLogoUrl(Context context, String size) {
        // Same rule as getImageUrl, applied to logoUrl.
        return TextUtils.isEmpty(logoUrl) ? null : ImageUrlResizer.resizeImageUrl(logoUrl, context, size, false);
    }

    /**
     * As for an episode row (TrackViewHolder): in the download offer and downloadable on this
     * device, except hapi contents in the COS zone.
     */
    public final boolean isDownloadable(Context context) {
        // The platform check ignores case, but the zone group must equal "COS" exactly. Example:
        // "HAPI" in group COS is never downloadable, while "atg" there needs only both offer flags
        // to be true.
        boolean hapiInCos = "hapi".equalsIgnoreCase(consumptionPlatform) && "COS".equals(GeozoneManager.getZone(context).countryGroup);
        return !hapiInCos && inOfferForD2g && availableInD2gOnDevice;
    }

    /**
     * Only CSA ratings 2 to 5 have a label.
     */
    public final boolean hasRating() {
        return csa >= 2 && csa <= 5;
    }

    public final String getCsaLabel(Resources resources) {
        // The cases match the range hasRating accepts, so when hasRating is true one of the four
        // csa strings is returned; any other value gives "".
        switch (csa) {
            case 2:
                return resources.getString(R.string.csa_2);
            case 3:
                return resources.getString(R.string.csa_3);
            case 4:
                return resources.getString(R.string.csa_4);
            case 5:
                return resources.getString(R.string.csa_5);
            default:
                return "";
        }
    }

    /**
     * "1h30" from an hour on, "45 min" below.
     */
    public final String getDurationLabel(Resources resources) {
        // Seconds are truncated to whole minutes first. Example: 5430 s is 90 minutes, passed as
        // hours 1 and minutes 30; 2700 s is 45 minutes; under 60 s gives 0 minutes.
        int minutes = duration / 60;
        if (minutes >= 60) {
            return resources.getString(R.string.program_duration_hours, minutes / 60, minutes % 60);
        }
        return resources.getString(R.string.program_duration_minutes, minutes);
    }

    public final String getFormat(Resources resources) {
        // Only isHd is read; showFormat does not change the returned text.
        return resources.getString(isHd ? R.string.program_format_hd : R.string.program_format_sd);
    }

    public final boolean isRecorded() {
        return recorded;
    }

    public final String getRecordedLabel(Resources resources) {
        // Returns the label whatever recorded holds, so isRecorded is the check to make first.
        return resources.getString(R.string.program_recorded);
    }

    /**
     * Must read exactly the sequence writeToParcel writes: 34 strings, 5 ints, 2 longs, 10 bytes,
     * then 4 typed lists. Any mismatch shifts every later value.
     */
    protected Program(Parcel in) {
        this.contentId = in.readString();
        this.itemId = in.readString();
        this.provider = in.readString();
        this.url = in.readString();
        this.detailId = in.readString();
        this.itemKey = in.readString();
        this.detailKey = in.readString();
        this.programId = in.readString();
        this.reference = in.readString();
        this.urlPage = in.readString();
        this.urlMedias = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.summary = in.readString();
        this.imageUrl = in.readString();
        this.posterUrl = in.readString();
        this.kind = in.readString();
        this.genre = in.readString();
        this.languages = in.readString();
        this.versions = in.readString();
        this.director = in.readString();
        this.offerType = in.readString();
        this.playerType = in.readString();
        this.playUrl = in.readString();
        this.streamUrl = in.readString();
        this.castUrl = in.readString();
        this.replayLabel = in.readString();
        this.channel = in.readString();
        this.csaRating = in.readString();
        this.encryptedId = in.readString();
        this.deliveryId = in.readString();
        this.consumptionPlatform = in.readString();
        this.logoUrl = in.readString();
        this.csa = in.readInt();
        this.contentRating = in.readInt();
        this.duration = in.readInt();
        this.seasonNumber = in.readInt();
        this.channelId = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.hasDuration = in.readByte() != 0;
        this.playable = in.readByte() != 0;
        this.hasLabel = in.readByte() != 0;
        this.replayAvailable = in.readByte() != 0;
        this.isHd = in.readByte() != 0;
        this.showFormat = in.readByte() != 0;
        this.recorded = in.readByte() != 0;
        this.inOfferForD2g = in.readByte() != 0;
        this.availableInD2gOnDevice = in.readByte() != 0;
        this.isOut = in.readByte() != 0;
        // A null list written by writeTypedList comes back as null from createTypedArrayList, not
        // as an empty list.
        this.genres = in.createTypedArrayList(Genre.CREATOR);
        this.highlights = in.createTypedArrayList(ContentCard.CREATOR);
        this.credits = in.createTypedArrayList(CreditGroup.CREATOR);
        this.episodes = in.createTypedArrayList(ContentItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout; keep it in step with the Parcel constructor.
        dest.writeString(this.contentId);
        dest.writeString(this.itemId);
        dest.writeString(this.provider);
        dest.writeString(this.url);
        dest.writeString(this.detailId);
        dest.writeString(this.itemKey);
        dest.writeString(this.detailKey);
        dest.writeString(this.programId);
        dest.writeString(this.reference);
        dest.writeString(this.urlPage);
        dest.writeString(this.urlMedias);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.summary);
        dest.writeString(this.imageUrl);
        dest.writeString(this.posterUrl);
        dest.writeString(this.kind);
        dest.writeString(this.genre);
        dest.writeString(this.languages);
        dest.writeString(this.versions);
        dest.writeString(this.director);
        dest.writeString(this.offerType);
        dest.writeString(this.playerType);
        dest.writeString(this.playUrl);
        dest.writeString(this.streamUrl);
        dest.writeString(this.castUrl);
        dest.writeString(this.replayLabel);
        dest.writeString(this.channel);
        dest.writeString(this.csaRating);
        dest.writeString(this.encryptedId);
        dest.writeString(this.deliveryId);
        dest.writeString(this.consumptionPlatform);
        dest.writeString(this.logoUrl);
        dest.writeInt(this.csa);
        dest.writeInt(this.contentRating);
        dest.writeInt(this.duration);
        dest.writeInt(this.seasonNumber);
        dest.writeInt(this.channelId);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeByte((byte) (this.hasDuration ? 1 : 0));
        dest.writeByte((byte) (this.playable ? 1 : 0));
        dest.writeByte((byte) (this.hasLabel ? 1 : 0));
        dest.writeByte((byte) (this.replayAvailable ? 1 : 0));
        dest.writeByte((byte) (this.isHd ? 1 : 0));
        dest.writeByte((byte) (this.showFormat ? 1 : 0));
        dest.writeByte((byte) (this.recorded ? 1 : 0));
        dest.writeByte((byte) (this.inOfferForD2g ? 1 : 0));
        dest.writeByte((byte) (this.availableInD2gOnDevice ? 1 : 0));
        dest.writeByte((byte) (this.isOut ? 1 : 0));
        // Each element is written with its own writeToParcel.
        dest.writeTypedList(this.genres);
        dest.writeTypedList(this.highlights);
        dest.writeTypedList(this.credits);
        dest.writeTypedList(this.episodes);
    }
}

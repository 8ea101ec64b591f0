/*
 * Models one entry of a content tree: titles, image URLs, episode data, a broadcast window and an
 * onClick AppLink, with further entries nested in children. Gson can fill it through the
 * SerializedName keys, or the static readFromJson and readListFromJson can fill it from org.json
 * objects. It also travels between Android components as a Parcelable. isAvailable reads the
 * static MenuTreeManager.recommendations array whenever no cached answer is held. The image
 * helpers choose a source URL and size and pass them to ImageUrlResizer. equals and hashCode cover
 * every field, the transient ones included.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentItem implements Parcelable {
    /**
     * Three-state answer for isAvailable, where null means nothing is cached and the
     * recommendations lookup runs on each call. It is private and transient, so Gson skips it, yet
     * it is written to the parcel as a byte and compared in equals.
     */
    private transient Boolean cachedAvailable;

    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subtitle;

    @SerializedName("summary")
    public String summary;

    @SerializedName("labelImage")
    public String labelImage;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("contentID")
    public String contentId;

    @SerializedName("mvsContentID")
    public String mvsContentId;

    @SerializedName("onClick")
    public AppLink onClick;

    /**
     * Starts as "default" from the initializer, and Gson keeps that value for a missing key
     * because it builds objects through the no-arg constructor. readFromJson, by contrast,
     * overwrites it with "" when the key is absent.
     */
    @SerializedName("type")
    public String type = "default";

    @SerializedName("availableInD2GOnDevice")
    public boolean availableInD2GOnDevice;

    /**
     * Nested entries of the same type, which readFromJson does not fill. After unparceling it is
     * always a non-null list, because the constructor creates it before readList adds to it.
     */
    @SerializedName("children")
    public List<ContentItem> children;

    @SerializedName("picto")
    public String pictogram;

    @SerializedName("idDiffusion")
    public String idDiffusion;

    @SerializedName("URLImage")
    public String imageUrl;

    @SerializedName("URLImageLandscape")
    public String landscapeImageUrl;

    @SerializedName("URLImagePortrait")
    public String portraitImageUrl;

    @SerializedName("URLImageRegular")
    public String regularImageUrl;

    @SerializedName("URLImageCompact")
    public String compactImageUrl;

    @SerializedName("URLLogoChannel")
    public String channelLogoUrl;

    @SerializedName("availableOffline")
    public boolean availableOffline;

    @SerializedName("episodeName")
    public String episodeName;

    @SerializedName("episodeNumber")
    public int episodeNumber;

    @SerializedName("seasonNumber")
    public int seasonNumber;

    /**
     * readFromJson stores NaN here when the key is missing, and equals treats two NaN values as
     * equal because it uses Float.compare.
     */
    @SerializedName("userProgress")
    public float userProgress;

    @SerializedName("startTime")
    public int startTime;

    @SerializedName("endTime")
    public int endTime;

    @SerializedName("startPage")
    public boolean startPage;

    @SerializedName("disabled")
    public boolean disabled;

    /**
     * getCsaLabel has labels only for values 2 to 5. 0 is what readFromJson stores when the CSA
     * key is absent.
     */
    @SerializedName("CSA")
    public int csa;

    @SerializedName("URLLogo")
    public String logoUrl;

    @SerializedName("EpgId")
    public String epgId;

    @SerializedName("day")
    public String day;

    @SerializedName("channelName")
    public String channelName;

    @SerializedName("thirdTitle")
    public String thirdTitle;

    @SerializedName("imageSpecificities")
    public String imageSpecificities;


    /**
     * Transient, so Gson skips it, but it is written to the parcel and checked in equals and
     * hashCode: two items that differ only here are unequal.
     */
    public transient int order;

    /**
     * Like order, Gson skips it, but it is written to the parcel and compared in equals.
     */
    public transient int version;

    /**
     * Starts at 0 and, like order, is written to the parcel and compared. Moving an item to
     * another position therefore changes its equality and its hash.
     */
    public transient int position = 0;

    /**
     * Transient and left out of the parcel, so an unparceled copy has null here. Since equals
     * compares it, an item with non-null extras is not equal to its own parcel round trip.
     */
    public transient AspectRatio extras;

    /**
     * readListFromJson creates items through this constructor, so each starts with type "default"
     * and position 0 before its JSON is applied.
     */
    public ContentItem() {
    }

    /**
     * Reads must mirror writeToParcel field for field and in the same order, since one swapped or
     * missing read shifts every later value. extras is not in the parcel and comes back at its
     * default.
     */
    protected ContentItem(Parcel in) {
        // Uses AppLink's class loader to match the writeParcelable call in writeToParcel.
        onClick = in.readParcelable(AppLink.class.getClassLoader());
        type = in.readString();
        position = in.readInt();
        displayName = in.readString();
        pictogram = in.readString();
        availableOffline = in.readByte() != 0;
        startPage = in.readByte() != 0;
        imageUrl = in.readString();
        landscapeImageUrl = in.readString();
        portraitImageUrl = in.readString();
        regularImageUrl = in.readString();
        compactImageUrl = in.readString();
        labelImage = in.readString();
        contentId = in.readString();
        // 2 marks a null cached value
        byte tmpCachedAvailable = in.readByte();
        // Any byte other than 0 or 2 reads back as true.
        cachedAvailable = tmpCachedAvailable == 2 ? null : tmpCachedAvailable != 0;
        mvsContentId = in.readString();
        title = in.readString();
        summary = in.readString();
        disabled = in.readByte() != 0;
        episodeName = in.readString();
        episodeNumber = in.readInt();
        seasonNumber = in.readInt();
        userProgress = in.readFloat();
        availableInD2GOnDevice = in.readByte() != 0;
        children = new ArrayList<ContentItem>();
        in.readList(children, ContentItem.class.getClassLoader());
        order = in.readInt();
        idDiffusion = in.readString();
        subtitle = in.readString();
        thirdTitle = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
        version = in.readInt();
        channelLogoUrl = in.readString();
        imageSpecificities = in.readString();
        csa = in.readInt();
        logoUrl = in.readString();
        epgId = in.readString();
        day = in.readString();
        channelName = in.readString();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(onClick, 0);
        dest.writeString(type);
        dest.writeInt(position);
        dest.writeString(displayName);
        dest.writeString(pictogram);
        dest.writeByte(availableOffline ? (byte) 1 : (byte) 0);
        dest.writeByte(startPage ? (byte) 1 : (byte) 0);
        dest.writeString(imageUrl);
        dest.writeString(landscapeImageUrl);
        dest.writeString(portraitImageUrl);
        dest.writeString(regularImageUrl);
        dest.writeString(compactImageUrl);
        dest.writeString(labelImage);
        dest.writeString(contentId);
        if (cachedAvailable == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (cachedAvailable ? 1 : 0));
        }
        dest.writeString(mvsContentId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeByte(disabled ? (byte) 1 : (byte) 0);
        dest.writeString(episodeName);
        dest.writeInt(episodeNumber);
        dest.writeInt(seasonNumber);
        dest.writeFloat(userProgress);
        dest.writeByte(availableInD2GOnDevice ? (byte) 1 : (byte) 0);
        // Each child is written through its own writeToParcel, so the whole subtree goes into this
        // parcel.
        dest.writeList(children);
        dest.writeInt(order);
        dest.writeString(idDiffusion);
        dest.writeString(subtitle);
        dest.writeString(thirdTitle);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(version);
        dest.writeString(channelLogoUrl);
        dest.writeString(imageSpecificities);
        dest.writeInt(csa);
        dest.writeString(logoUrl);
        dest.writeString(epgId);
        dest.writeString(day);
        dest.writeString(channelName);
    }

    /**
     * Rebuilds items and arrays from a parcel, and createFromParcel hands the work to the
     * protected constructor.
     */
    public static final Creator<ContentItem> CREATOR = new Creator<ContentItem>() {
        @Override
        public ContentItem createFromParcel(Parcel in) {return new ContentItem(in);}

        @Override
        public ContentItem[] newArray(int size) {return new ContentItem[size];}
    };

    /**
     * Overwrites every listed field from json. The org.json opt getters do not throw on a
     * missing key: strings become "", ints 0, booleans false, and userProgress becomes NaN. Any
     * exception, such as one from a null json, is swallowed, and the fields set before it
     * keep their new values. children is not read here.
     */
    public static void readFromJson(ContentItem contentItem, JSONObject json) {
        try {
            contentItem.idDiffusion = json.optString("idDiffusion");
            contentItem.type = json.optString("type");
            contentItem.subtitle = json.optString("subtitle");
            contentItem.thirdTitle = json.optString("thirdTitle");
            contentItem.startTime = json.optInt("startTime");
            contentItem.endTime = json.optInt("endTime");
            contentItem.displayName = json.optString("displayName");
            // Recases the name to an upper first letter and lower rest, in the default locale. For
            // example, "MY SHOW" becomes "My show" and "abc" becomes "Abc", while an empty name is
            // left as it is.
            if (!TextUtils.isEmpty(contentItem.displayName) && contentItem.displayName.length() > 0) {
                contentItem.displayName = contentItem.displayName.substring(0, 1).toUpperCase() + contentItem.displayName.substring(1).toLowerCase();
            }
            contentItem.logoUrl = json.optString("URLLogo");
            contentItem.epgId = json.optString("EpgId");
            contentItem.day = json.optString("day");
            contentItem.channelName = json.optString("channelName");
            contentItem.imageUrl = json.optString("URLImage");
            contentItem.disabled = json.optBoolean("disabled");
            contentItem.landscapeImageUrl = json.optString("URLImageLandscape");
            contentItem.portraitImageUrl = json.optString("URLImagePortrait");
            contentItem.regularImageUrl = json.optString("URLImageRegular");
            contentItem.compactImageUrl = json.optString("URLImageCompact");
            contentItem.channelLogoUrl = json.optString("URLLogoChannel");
            contentItem.labelImage = json.optString("labelImage");
            contentItem.contentId = json.optString("contentID");
            contentItem.mvsContentId = json.optString("mvsContentID");
            contentItem.availableInD2GOnDevice = json.optBoolean("availableInD2GOnDevice");
            contentItem.episodeName = json.optString("episodeName");
            contentItem.episodeNumber = json.optInt("episodeNumber");
            contentItem.seasonNumber = json.optInt("seasonNumber");
            contentItem.userProgress = (float) json.optDouble("userProgress");
            contentItem.title = json.optString("title");
            contentItem.summary = json.optString("summary");
            contentItem.pictogram = json.optString("picto");
            contentItem.availableOffline = json.optBoolean("availableOffline");
            contentItem.startPage = json.optBoolean("startPage");
            contentItem.csa = json.optInt("CSA");
            // When an onClick object is present, it updates the existing AppLink in place rather
            // than replacing it, so any other reference to that AppLink sees the change. When the
            // key is absent, the previous onClick is kept.
            JSONObject tmpJsonObject = json.optJSONObject("onClick");
            if (tmpJsonObject != null) {
                if (contentItem.onClick == null) {
                    contentItem.onClick = new AppLink();
                }
                AppLink.populateFromJson(contentItem.onClick, tmpJsonObject);
            }
            // Read after onClick, so an exception thrown inside populateFromJson leaves
            // imageSpecificities at its previous value.
            contentItem.imageSpecificities = json.optString("imageSpecificities");
        } catch (Exception e) {
        }
    }


    /**
     * Appends one new item per array index to list without clearing the list first; a null list or
     * a null array adds nothing. An index that holds no JSON object makes readFromJson throw on
     * its first read, which it swallows, so an item with constructor defaults (type "default") is
     * still added. An exception from list.add, for example on an unmodifiable list, ends the loop
     * and is swallowed here.
     */
    public static void readListFromJson(List<ContentItem> list, JSONArray jsonArray) {
        try {
            if (list != null) {
                int length;
                if (jsonArray == null) {
                    length = 0;
                } else {
                    length = jsonArray.length();
                }

                int index = 0;
                while (index < length) {
                    ContentItem contentItem = new ContentItem();
                    readFromJson(contentItem, jsonArray.optJSONObject(index));
                    int nextIndex = index + 1;
                    list.add(contentItem);
                    index = nextIndex;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns cachedAvailable when it is set. Otherwise it returns true only if contentId equals
     * the String.valueOf form of some recommendations entry, so a numeric entry 42 matches "42"
     * but not "042". Without a recommendations array it returns false, and the lookup result is
     * never stored back into cachedAvailable.
     */
    public final boolean isAvailable() {
        if (this.cachedAvailable != null) {
            return this.cachedAvailable;
        } else if (MenuTreeManager.recommendations != null) {
            for (int i = 0; i < MenuTreeManager.recommendations.length; i++) {
                if (this.contentId.equals(String.valueOf(MenuTreeManager.recommendations[i]))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * On air now: the current time (in seconds, like startTime and endTime) is in
     * [startTime, endTime).
     */
    public final boolean isLive() {
        long now = System.currentTimeMillis() / 1000L;
        // With startTime 1000 and endTime 2000, a now of 1000 or 1999 counts as live but 2000 does
        // not. If endTime is not after startTime, no moment counts as live.
        return this.startTime <= now && now < this.endTime;
    }


    /**
     * Maps csa values 2 to 5 to string resources, and any other value, 0 and 1 included, gives "".
     */
    public final String getCsaLabel(Resources resources) {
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
     * Logo images (see isLogo) are requested at 500x375 and all others at 500x282, both through
     * buildImageUrl.
     */
    public final String getImageUrl(Context context, boolean searchByTitle) {
        return isLogo() ? buildImageUrl(context, "500x375", searchByTitle) : buildImageUrl(context, "500x282", searchByTitle);
    }

    /**
     * Takes the first non-empty URL among imageUrl, compactImageUrl and regularImageUrl, in that
     * order, and passes it to ImageUrlResizer with size and searchByTitle. The landscape and
     * portrait URLs are not considered, and the result is null when all three are null or empty.
     */
    public final String buildImageUrl(Context context, String size, boolean searchByTitle) {
        if (!TextUtils.isEmpty(this.imageUrl)) {
            return ImageUrlResizer.resizeImageUrl(this.imageUrl, context, size, searchByTitle);
        }
        if (!TextUtils.isEmpty(this.compactImageUrl)) {
            return ImageUrlResizer.resizeImageUrl(this.compactImageUrl, context, size, searchByTitle);
        }
        return !TextUtils.isEmpty(this.regularImageUrl) ? ImageUrlResizer.resizeImageUrl(this.regularImageUrl, context, size, searchByTitle) : null;
    }

    @Nullable
    public final String getChannelLogoUrl(Context context) {
        return ImageUrlResizer.resizeImageUrl(this.channelLogoUrl, context, "100x75", true);
    }

    public final boolean isLogo() {
        // The match ignores case, so "ISLOGO" also counts, and a null or empty imageSpecificities
        // gives false.
        return !TextUtils.isEmpty(this.imageSpecificities) && this.imageSpecificities.equalsIgnoreCase("isLogo");
    }


    @NonNull
    public final String getOnClickType() {
        // Gives "" when there is no onClick or when its displayTemplate is null or empty.
        return (this.onClick == null || TextUtils.isEmpty(this.onClick.displayTemplate)) ? "" : this.onClick.displayTemplate;
    }

    @NonNull
    public final String getDisplayTitle() {
        // Prefers displayName, then onClick.displayName, then "". readFromJson sets displayName to
        // "" for a missing key, which then falls through to onClick.
        return !TextUtils.isEmpty(this.displayName) ? this.displayName : (this.onClick == null || TextUtils.isEmpty(this.onClick.displayName)) ? "" : this.onClick.displayName;
    }

    @NonNull
    public final String getOnClickPicto() {
        // Returns onClick.urlPage as it is, and gives "" only when onClick itself is null.
        return this.onClick != null ? this.onClick.urlPage : "";
    }


    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ContentItem itemRow = (ContentItem) obj;

        if (position != itemRow.position) {
            return false;
        }
        if (availableOffline != itemRow.availableOffline) {
            return false;
        }
        if (startPage != itemRow.startPage) {
            return false;
        }
        if (disabled != itemRow.disabled) {
            return false;
        }
        if (episodeNumber != itemRow.episodeNumber) {
            return false;
        }
        if (seasonNumber != itemRow.seasonNumber) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and tells 0.0f apart from -0.0f, which == does
        // not.
        if (Float.compare(itemRow.userProgress, userProgress) != 0) {
            return false;
        }
        if (availableInD2GOnDevice != itemRow.availableInD2GOnDevice) {
            return false;
        }
        if (order != itemRow.order) {
            return false;
        }
        if (startTime != itemRow.startTime) {
            return false;
        }
        if (endTime != itemRow.endTime) {
            return false;
        }
        if (csa != itemRow.csa) {
            return false;
        }
        if (version != itemRow.version) {
            return false;
        }

        if (onClick != null ? !onClick.equals(itemRow.onClick) : itemRow.onClick != null) {
            return false;
        }
        if (type != null ? !type.equals(itemRow.type) : itemRow.type != null) {
            return false;
        }
        if (displayName != null ? !displayName.equals(itemRow.displayName) : itemRow.displayName != null) {
            return false;
        }
        if (pictogram != null ? !pictogram.equals(itemRow.pictogram) : itemRow.pictogram != null) {
            return false;
        }
        if (imageUrl != null ? !imageUrl.equals(itemRow.imageUrl) : itemRow.imageUrl != null) {
            return false;
        }
        if (landscapeImageUrl != null ? !landscapeImageUrl.equals(itemRow.landscapeImageUrl) : itemRow.landscapeImageUrl != null) {
            return false;
        }
        if (portraitImageUrl != null ? !portraitImageUrl.equals(itemRow.portraitImageUrl) : itemRow.portraitImageUrl != null) {
            return false;
        }
        if (regularImageUrl != null ? !regularImageUrl.equals(itemRow.regularImageUrl) : itemRow.regularImageUrl != null) {
            return false;
        }
        if (compactImageUrl != null ? !compactImageUrl.equals(itemRow.compactImageUrl) : itemRow.compactImageUrl != null) {
            return false;
        }
        if (labelImage != null ? !labelImage.equals(itemRow.labelImage) : itemRow.labelImage != null) {
            return false;
        }
        if (contentId != null ? !contentId.equals(itemRow.contentId) : itemRow.contentId != null) {
            return false;
        }
        if (cachedAvailable != null ? !cachedAvailable.equals(itemRow.cachedAvailable) : itemRow.cachedAvailable != null) {
            return false;
        }
        if (mvsContentId != null ? !mvsContentId.equals(itemRow.mvsContentId) : itemRow.mvsContentId != null) {
            return false;
        }
        if (title != null ? !title.equals(itemRow.title) : itemRow.title != null) {
            return false;
        }
        if (summary != null ? !summary.equals(itemRow.summary) : itemRow.summary != null) {
            return false;
        }
        if (episodeName != null ? !episodeName.equals(itemRow.episodeName) : itemRow.episodeName != null) {
            return false;
        }
        if (children != null ? !children.equals(itemRow.children) : itemRow.children != null) {
            return false;
        }
        if (idDiffusion != null ? !idDiffusion.equals(itemRow.idDiffusion) : itemRow.idDiffusion != null) {
            return false;
        }
        if (subtitle != null ? !subtitle.equals(itemRow.subtitle) : itemRow.subtitle != null) {
            return false;
        }
        if (thirdTitle != null ? !thirdTitle.equals(itemRow.thirdTitle) : itemRow.thirdTitle != null) {
            return false;
        }
        if (logoUrl != null ? !logoUrl.equals(itemRow.logoUrl) : itemRow.logoUrl != null) {
            return false;
        }
        if (epgId != null ? !epgId.equals(itemRow.epgId) : itemRow.epgId != null) {
            return false;
        }
        if (day != null ? !day.equals(itemRow.day) : itemRow.day != null) {
            return false;
        }
        if (channelName != null ? !channelName.equals(itemRow.channelName) : itemRow.channelName != null) {
            return false;
        }
        if (channelLogoUrl != null ? !channelLogoUrl.equals(itemRow.channelLogoUrl) : itemRow.channelLogoUrl != null) {
            return false;
        }
        if (imageSpecificities != null ? !imageSpecificities.equals(itemRow.imageSpecificities) : itemRow.imageSpecificities != null) {
            return false;
        }
        if (extras != null) {
            return extras.equals(itemRow.extras);
        } else return itemRow.extras == null;
    }

    @Override
    public int hashCode() {
        int result = onClick != null ? onClick.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (pictogram != null ? pictogram.hashCode() : 0);
        result = 31 * result + (availableOffline ? 1 : 0);
        result = 31 * result + (startPage ? 1 : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (landscapeImageUrl != null ? landscapeImageUrl.hashCode() : 0);
        result = 31 * result + (portraitImageUrl != null ? portraitImageUrl.hashCode() : 0);
        result = 31 * result + (regularImageUrl != null ? regularImageUrl.hashCode() : 0);
        result = 31 * result + (compactImageUrl != null ? compactImageUrl.hashCode() : 0);
        result = 31 * result + (labelImage != null ? labelImage.hashCode() : 0);
        result = 31 * result + (contentId != null ? contentId.hashCode() : 0);
        result = 31 * result + (cachedAvailable != null ? cachedAvailable.hashCode() : 0);
        result = 31 * result + (mvsContentId != null ? mvsContentId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (disabled ? 1 : 0);
        result = 31 * result + (episodeName != null ? episodeName.hashCode() : 0);
        result = 31 * result + episodeNumber;
        result = 31 * result + seasonNumber;
        // -0.0f == +0.0f is true, so both zeros hash to 0 even though equals keeps them apart, and
        // this still satisfies the hash contract. floatToIntBits gives every NaN the same bits, so
        // all NaN values hash alike.
        result = 31 * result + (userProgress != +0.0f ? Float.floatToIntBits(userProgress) : 0);
        result = 31 * result + (availableInD2GOnDevice ? 1 : 0);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + (idDiffusion != null ? idDiffusion.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (thirdTitle != null ? thirdTitle.hashCode() : 0);
        result = 31 * result + startTime;
        result = 31 * result + endTime;
        result = 31 * result + (logoUrl != null ? logoUrl.hashCode() : 0);
        result = 31 * result + (epgId != null ? epgId.hashCode() : 0);
        result = 31 * result + (day != null ? day.hashCode() : 0);
        result = 31 * result + (channelName != null ? channelName.hashCode() : 0);
        result = 31 * result + csa;
        result = 31 * result + (channelLogoUrl != null ? channelLogoUrl.hashCode() : 0);
        result = 31 * result + (imageSpecificities != null ? imageSpecificities.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + version;
        return result;
    }
}

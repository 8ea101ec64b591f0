/*
 * Holds one link entry's display, URL, app and broadcast fields, filled either from a JSON object
 * by populateFromJson or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor must walk the fields in the same order and with the same encodings, since a Parcel
 * carries no field names. equals and hashCode are built from the same set of fields, so two links
 * that compare equal always hash alike. The SerializedName annotations name the same JSON keys
 * that populateFromJson reads by hand.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLink implements Parcelable {
    /**
     * Android rebuilds AppLink objects through this field, so it must stay a public static field
     * named CREATOR for the framework to find it.
     */
    public static final Parcelable.Creator<AppLink> CREATOR = new Parcelable.Creator<AppLink>() {
        @Override
        public final AppLink createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which reads fields in writeToParcel's order.
            return new AppLink(in);
        }

        @Override
        public final AppLink[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new AppLink[size];
        }
    };
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("displayTemplate")
    public String displayTemplate;
    @SerializedName("templateMode")
    public String templateMode;
    @SerializedName("BOName")
    public String backOfficeName;
    @SerializedName("URLPage")
    public String urlPage;
    @SerializedName("urlToken")
    public String urlToken;
    @SerializedName("displayLogo")
    public String displayLogo;
    @SerializedName("appId")
    public String appId;
    @SerializedName("appIdAndroid")
    public String appIdAndroid;
    /**
     * May be null: populateFromJson assigns it only when the JSON array has elements, and a Parcel
     * written from a null array reads back as null.
     */
    @SerializedName("availableModes")
    public String[] availableModes;
    @SerializedName("leaveAppOnClick")
    public boolean leaveAppOnClick;
    @SerializedName("displayWebControls")
    public boolean displayWebControls;
    @SerializedName("URLMedias")
    public String urlMedias;
    @SerializedName("URLWebsite")
    public String urlWebsite;
    @SerializedName("URLVitrine")
    public String urlVitrine;
    @SerializedName("path")
    public String path;
    @SerializedName("EpgId")
    public int epgId;
    @SerializedName("idDiffusion")
    public String idDiffusion;
    @SerializedName("URLChannelMetadata")
    public String urlChannelMetadata;

    /**
     * Copies each key into the matching field of an object the caller supplies, so the caller
     * chooses whether to reuse or create the instance. Missing string keys give empty strings,
     * missing booleans false and a missing EpgId 0, so strings set here are never null, while a
     * Parcel-built or new object may hold nulls.
     */
    public static void populateFromJson(AppLink appLink, JSONObject object) {
        int nbModes;
        // Any exception ends the copy early and keeps the fields already assigned; nothing
        // propagates to the caller.
        try {
            appLink.displayName = object.optString("displayName");
            appLink.displayTemplate = object.optString("displayTemplate");
            appLink.templateMode = object.optString("templateMode");
            appLink.backOfficeName = object.optString("BOName");
            appLink.urlPage = object.optString("URLPage");
            appLink.urlToken = object.optString("urlToken");
            appLink.urlWebsite = object.optString("URLWebsite");
            appLink.displayLogo = object.optString("displayLogo");
            appLink.appId = object.optString("appId");
            appLink.appIdAndroid = object.optString("appIdAndroid");
            appLink.urlMedias = object.optString("URLMedias");
            JSONArray availableModes = object.optJSONArray("availableModes");
            if (availableModes == null) {
                nbModes = 0;
            } else {
                nbModes = availableModes.length();
            }
            // An absent array and an empty one both give nbModes 0, which skips the copy and
            // leaves any earlier availableModes untouched. For example, ["a","b"] gives a
            // two-element array, while [] keeps the previous value.
            if (nbModes > 0) {
                appLink.availableModes = new String[availableModes.length()];
                for (int i = 0; i < nbModes; i++) {
                    // optString turns non-string elements into text instead of failing.
                    appLink.availableModes[i] = availableModes.optString(i);
                }
            }
            appLink.leaveAppOnClick = object.optBoolean("leaveAppOnClick");
            appLink.displayWebControls = object.optBoolean("displayWebControls");
            appLink.urlVitrine = object.optString("URLVitrine");
            appLink.path = object.optString("path");
            appLink.epgId = object.optInt("EpgId");
            appLink.idDiffusion = object.optString("idDiffusion");
            appLink.urlChannelMetadata = object.optString("URLChannelMetadata");
        } catch (Exception e) {
        }
    }

    /**
     * Leaves every field at its default: null strings and array, false and 0.
     */
    public AppLink() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods in step, or every later field is read from the wrong bytes.
     */
    protected AppLink(Parcel in) {
        this.displayName = in.readString();
        this.displayTemplate = in.readString();
        this.templateMode = in.readString();
        this.backOfficeName = in.readString();
        this.urlPage = in.readString();
        this.urlToken = in.readString();
        this.displayLogo = in.readString();
        this.appId = in.readString();
        this.appIdAndroid = in.readString();
        this.availableModes = in.createStringArray();
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        this.leaveAppOnClick = in.readByte() != (byte) 0;
        this.displayWebControls = in.readByte() != (byte) 0;
        this.urlMedias = in.readString();
        this.urlWebsite = in.readString();
        this.urlVitrine = in.readString();
        this.path = in.readString();
        this.epgId = in.readInt();
        this.idDiffusion = in.readString();
        this.urlChannelMetadata = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.displayName);
        dest.writeString(this.displayTemplate);
        dest.writeString(this.templateMode);
        dest.writeString(this.backOfficeName);
        dest.writeString(this.urlPage);
        dest.writeString(this.urlToken);
        dest.writeString(this.displayLogo);
        dest.writeString(this.appId);
        dest.writeString(this.appIdAndroid);
        // writeStringArray accepts null, and createStringArray on the reading side gives null
        // back, so a missing modes array survives the round trip.
        dest.writeStringArray(this.availableModes);
        dest.writeByte((byte) (this.leaveAppOnClick ? 1 : 0));
        dest.writeByte((byte) (this.displayWebControls ? 1 : 0));
        dest.writeString(this.urlMedias);
        dest.writeString(this.urlWebsite);
        dest.writeString(this.urlVitrine);
        dest.writeString(this.path);
        dest.writeInt(this.epgId);
        dest.writeString(this.idDiffusion);
        dest.writeString(this.urlChannelMetadata);
    }

    @Override
    public boolean equals(Object o) {
        // The two booleans and epgId are compared first as cheap checks, then the string fields
        // one by one, with null matching only null.
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means an instance of a subclass never equals an
        // AppLink, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppLink appLink = (AppLink) o;
        if (this.leaveAppOnClick != appLink.leaveAppOnClick || this.displayWebControls != appLink.displayWebControls || this.epgId != appLink.epgId) {
            return false;
        }
        if (this.displayName != null) {
            if (!this.displayName.equals(appLink.displayName)) {
                return false;
            }
        } else if (appLink.displayName != null) {
            return false;
        }
        if (this.displayTemplate != null) {
            if (!this.displayTemplate.equals(appLink.displayTemplate)) {
                return false;
            }
        } else if (appLink.displayTemplate != null) {
            return false;
        }
        if (this.templateMode != null) {
            if (!this.templateMode.equals(appLink.templateMode)) {
                return false;
            }
        } else if (appLink.templateMode != null) {
            return false;
        }
        if (this.backOfficeName != null) {
            if (!this.backOfficeName.equals(appLink.backOfficeName)) {
                return false;
            }
        } else if (appLink.backOfficeName != null) {
            return false;
        }
        if (this.urlPage != null) {
            if (!this.urlPage.equals(appLink.urlPage)) {
                return false;
            }
        } else if (appLink.urlPage != null) {
            return false;
        }
        if (this.displayLogo != null) {
            if (!this.displayLogo.equals(appLink.displayLogo)) {
                return false;
            }
        } else if (appLink.displayLogo != null) {
            return false;
        }
        if (this.appId != null) {
            if (!this.appId.equals(appLink.appId)) {
                return false;
            }
        } else if (appLink.appId != null) {
            return false;
        }
        if (this.appIdAndroid != null) {
            if (!this.appIdAndroid.equals(appLink.appIdAndroid)) {
                return false;
            }
        } else if (appLink.appIdAndroid != null) {
            return false;
        }
        // Arrays.equals compares element by element; two null arrays match, but null and an empty
        // array do not.
        if (!Arrays.equals(this.availableModes, appLink.availableModes)) {
            return false;
        }
        if (this.urlMedias != null) {
            if (!this.urlMedias.equals(appLink.urlMedias)) {
                return false;
            }
        } else if (appLink.urlMedias != null) {
            return false;
        }
        if (this.urlWebsite != null) {
            if (!this.urlWebsite.equals(appLink.urlWebsite)) {
                return false;
            }
        } else if (appLink.urlWebsite != null) {
            return false;
        }
        if (this.urlVitrine != null) {
            if (!this.urlVitrine.equals(appLink.urlVitrine)) {
                return false;
            }
        } else if (appLink.urlVitrine != null) {
            return false;
        }
        if (this.path != null) {
            if (!this.path.equals(appLink.path)) {
                return false;
            }
        } else if (appLink.path != null) {
            return false;
        }
        if (this.idDiffusion != null) {
            if (!this.idDiffusion.equals(appLink.idDiffusion)) {
                return false;
            }
        } else if (appLink.idDiffusion != null) {
            return false;
        }
        if (this.urlChannelMetadata != null) {
            // The last field's comparison is the method's result.
            return this.urlChannelMetadata.equals(appLink.urlChannelMetadata);
        } else {
            if (appLink.urlChannelMetadata != null) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Chains the fields in the usual multiply-by-31 way, with null counting as 0 and booleans
        // as 1 or 0; overflow simply wraps. Example: with every string and the array null, both
        // flags false and epgId 5, the result stays 0 until epgId makes it 5. The two remaining
        // fields then give 5*31 = 155 and 155*31 = 4805.
        int result = this.displayName != null ? this.displayName.hashCode() : 0;
        result = result * 31 + (this.displayTemplate != null ? this.displayTemplate.hashCode() : 0);
        result = result * 31 + (this.templateMode != null ? this.templateMode.hashCode() : 0);
        result = result * 31 + (this.backOfficeName != null ? this.backOfficeName.hashCode() : 0);
        result = result * 31 + (this.urlPage != null ? this.urlPage.hashCode() : 0);
        result = result * 31 + (this.displayLogo != null ? this.displayLogo.hashCode() : 0);
        result = result * 31 + (this.appId != null ? this.appId.hashCode() : 0);
        result = result * 31 + (this.appIdAndroid != null ? this.appIdAndroid.hashCode() : 0);
        result = result * 31 + Arrays.hashCode(this.availableModes);
        result = result * 31 + (this.leaveAppOnClick ? 1 : 0);
        result = result * 31 + (this.displayWebControls ? 1 : 0);
        result = result * 31 + (this.urlMedias != null ? this.urlMedias.hashCode() : 0);
        result = result * 31 + (this.urlWebsite != null ? this.urlWebsite.hashCode() : 0);
        result = result * 31 + (this.urlVitrine != null ? this.urlVitrine.hashCode() : 0);
        result = result * 31 + (this.path != null ? this.path.hashCode() : 0);
        result = result * 31 + this.epgId;
        result = result * 31 + (this.idDiffusion != null ? this.idDiffusion.hashCode() : 0);
        result = result * 31 + (this.urlChannelMetadata != null ? this.urlChannelMetadata.hashCode() : 0);
        return result;
    }
}

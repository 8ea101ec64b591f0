/*
 * Holds the authentication response: a token, a content tree of ContentItem, optional start-up
 * notifications and StartupSettings. It is mapped from JSON by Gson and passed between Android
 * components as a Parcelable, whose write and read orders must match: notifications, token, tree,
 * settings. equals and hashCode cover all four fields with null-safe comparisons. requireToken is
 * the gate callers use to insist on a token.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, so it depends on that
     * constructor keeping the write order.
     */
    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
        public final AuthInfo createFromParcel(Parcel source) {
            return new AuthInfo(source);
        }

        public final AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };
    /**
     * Array of start-up notifications (nullable)
     */
    @SerializedName("startupNotifications")
    public List<StartupNotification> startupNotifications;

    @SerializedName("token")
    public String             token;
    @SerializedName("arborescence")
    public List<ContentItem>  arborescence;
    @SerializedName("settings")
    private StartupSettings   settings;

    public AuthInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side misaligns every
     * later field.
     */
    protected AuthInfo(Parcel in) {
        this.startupNotifications = in.createTypedArrayList(StartupNotification.CREATOR);
        this.token = in.readString();
        this.arborescence = in.createTypedArrayList(ContentItem.CREATOR);
        this.settings = in.readParcelable(StartupSettings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(startupNotifications);
        dest.writeString(this.token);
        dest.writeTypedList(arborescence);
        // Settings are written with flags 0 rather than the flags passed in.
        dest.writeParcelable(this.settings, 0);
    }

    /**
     * Gets the number of arborescence items (0 if nothing)
     */
    public final int countArborescence() {
        return arborescence != null ? arborescence.size() : 0;
    }

    public final boolean hasForceBootOnStartPage() {
        // Gives false when the JSON had no "settings" object, as well as when the flag is false.
        return settings != null && settings.forceBootOnStartPage;
    }

    /**
     * If token is null, this method throws an AuthException
     * 
     * @throws AuthException
     */
    public final void requireToken() throws AuthException {
        // The exception message carries the whole object serialized by Gson, including
        // notifications, content tree and settings.
        if (token == null)
            throw new AuthException("Authenticate object does not have token: " + new Gson().toJson(this));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthInfo authInfo = (AuthInfo) o;

        if (startupNotifications != null ? !startupNotifications.equals(authInfo.startupNotifications)
                : authInfo.startupNotifications != null) return false;
        if (token != null ? !token.equals(authInfo.token) : authInfo.token != null) return false;
        if (arborescence != null ? !arborescence.equals(authInfo.arborescence) : authInfo.arborescence != null) return false;
        return settings != null ? settings.equals(authInfo.settings) : authInfo.settings == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash; a null field contributes 0, consistent with equals treating
        // two nulls as equal.
        int result = startupNotifications != null ? startupNotifications.hashCode() : 0;
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (arborescence != null ? arborescence.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        return result;
    }

}

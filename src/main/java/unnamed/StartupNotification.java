package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Notification of the authenticate answer that MenuTreeManager may open at startup in place of the
 * default menu entry: its id, when it applies (config) and the page it opens (link).
 */
public class StartupNotification implements Parcelable {
    public static final Creator<StartupNotification> CREATOR = new Creator<StartupNotification>() {
        public final StartupNotification createFromParcel(Parcel source) {
            return new StartupNotification(source);
        }

        public final StartupNotification[] newArray(int size) {
            return new StartupNotification[size];
        }
    };

    @SerializedName("id")
    public String id;
    @SerializedName("config")
    public Config config;
    @SerializedName("link")
    public AppLink link;

    /**
     * When the notification applies: on the first launch (enabled), for the startup whose id is
     * targetId, and whether it is kept once shown (persistent). Unset values are null.
     */
    public static class Config implements Parcelable {
        public static final Creator<Config> CREATOR = new Creator<Config>() {
            public final Config createFromParcel(Parcel source) {
                return new Config(source);
            }

            public final Config[] newArray(int size) {
                return new Config[size];
            }
        };

        @SerializedName("enabled")
        public Boolean enabled;
        @SerializedName("targetId")
        public String targetId;
        @SerializedName("persistent")
        public Boolean persistent;

        public Config() {
        }

        protected Config(Parcel in) {
            this.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.targetId = in.readString();
            this.persistent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.enabled);
            dest.writeString(this.targetId);
            dest.writeValue(this.persistent);
        }
    }

    public StartupNotification() {
    }

    protected StartupNotification(Parcel in) {
        this.id = in.readString();
        this.config = in.readParcelable(Config.class.getClassLoader());
        this.link = in.readParcelable(AppLink.class.getClassLoader());
    }

    /**
     * The id a notification's config.targetId names to be shown on this startup: the version name
     * of the running app, or null when it cannot be read.
     */
    public static String getCurrentStartupId(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.link, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StartupNotification that = (StartupNotification) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}

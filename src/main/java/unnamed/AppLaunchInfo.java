/*
 * Carries app launch flags (first launch, next startup) and an update value, mapped by Gson and
 * passed between Android components as a Parcelable. The parcel constructor must read the fields
 * in the exact order writeToParcel writes them: firstLaunch, update, nextStartup. equals and
 * hashCode cover the same three fields and treat null as a distinct value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Modèle pour les paramètres de lancement de l'application
 */

public class AppLaunchInfo implements Parcelable {

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel, delegating to the protected
     * parcel constructor.
     */
    public static final Creator<AppLaunchInfo> CREATOR = new Creator<AppLaunchInfo>() {
        @Override
        public final AppLaunchInfo createFromParcel(Parcel in) {
            return new AppLaunchInfo(in);
        }

        @Override
        public final AppLaunchInfo[] newArray(int size) {
            return new AppLaunchInfo[size];
        }
    };

    /**
     * Premier lancement de l'application, paramètre appFirstLaunch
     */
    @SerializedName("appFirstLaunch")
    public Boolean firstLaunch;

    /**
     * Mise à jour de l'application, paramètre appUpdate
     */
    @SerializedName("appUpdate")
    public String update;

    /**
     * Prochain démarrage de l'application, paramètre appNextStartup
     */
    @SerializedName("appNextStartup")
    public Boolean nextStartup;

    public AppLaunchInfo() {
    }

    protected AppLaunchInfo(Parcel in) {
        // readValue paired with writeValue keeps a null Boolean as null, which a primitive boolean
        // read could not.
        firstLaunch = (Boolean) in.readValue(Boolean.class.getClassLoader());
        update = in.readString();
        nextStartup = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(firstLaunch);
        dest.writeString(update);
        dest.writeValue(nextStartup);
    }

    @Override
    public boolean equals(Object o) {
        // Starts true, so both the identity case and a full field match return true. The getClass
        // comparison makes a subclass instance unequal to a plain AppLaunchInfo.
        boolean areEquals = true;
        if (this == o)
            areEquals = true;
        else if (o == null || this.getClass() != o.getClass())
            areEquals = false;
        else {
            AppLaunchInfo that = (AppLaunchInfo) o;

            // Fields are compared in order and the first mismatch decides; two nulls count as
            // equal.
            if (firstLaunch != null ? !firstLaunch.equals(that.firstLaunch)
                    : that.firstLaunch != null)
                areEquals = false;
            else if (update != null ? !update.equals(that.update)
                    : that.update != null)
                areEquals = false;
            else if (nextStartup != null ? !nextStartup.equals(that.nextStartup)
                    : that.nextStartup != null)
                areEquals = false;

        }
        return areEquals;
    }

    @Override
    public int hashCode() {
        int result;
        // Example: firstLaunch true (Boolean hash 1231) with both other fields null gives 1231 *
        // 31 * 31 = 1182991; all fields null gives 0.
        result = (firstLaunch != null ? firstLaunch.hashCode() : 0);
        result = 31 * result + (update != null ? update.hashCode() : 0);
        result = 31 * result + (nextStartup != null ? nextStartup.hashCode() : 0);
        return result;
    }
}

/*
 * Holds one start-up flag, mapped by Gson and carried as a Parcelable; AuthInfo reads it through
 * hasForceBootOnStartPage. The flag travels in a Parcel as one byte, 1 for true and 0 for false,
 * and any nonzero byte reads back as true. equals and hashCode depend only on the flag, so the
 * hash is always 1 or 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

public class StartupSettings implements Parcelable {
    public static final Creator<StartupSettings> CREATOR = new Creator<StartupSettings>() {
        public final StartupSettings createFromParcel(final Parcel source) {
            return new StartupSettings(source);
        }

        public final StartupSettings[] newArray(final int size) {
            return new StartupSettings[size];
        }
    };

    /**
     * Package-private, so AuthInfo in the same package reads it directly; absent from JSON it
     * stays false.
     */
    @SerializedName("forceBootOnStartPage")
    boolean forceBootOnStartPage;

    public StartupSettings() {
    }

    protected StartupSettings(final Parcel in) {
        this.forceBootOnStartPage = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte((byte) (this.forceBootOnStartPage ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final StartupSettings that = (StartupSettings) o;

        return forceBootOnStartPage == that.forceBootOnStartPage;
    }

    @Override
    public int hashCode() {
        return forceBootOnStartPage ? 1 : 0;
    }
}

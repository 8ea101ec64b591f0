/*
 * Describes a store (id, name, city, region, type, coordinates, detail URL and ISO country code),
 * mapped from JSON by Gson and carried as a Parcelable. differsFrom tests the store against a map
 * of filter criteria: region, city and type by exact match, country by a fuzzy similarity score
 * against isoCountryCode. writeToParcel and the protected Parcel constructor must keep the same
 * field order for the round trip to work.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

public final class StoreLocation implements Parcelable {

    /**
     * Id du Store
     */
    @Expose
    @SerializedName("id")
    public long    storeId;

    /**
     * Nom du Store
     */
    @Expose
    @SerializedName("name")
    public String  storeName;

    /**
     * Ville
     */
    @Expose
    @SerializedName("city")
    public String  city;

    /**
     * Région
     */
    @Expose
    @SerializedName("region")
    public String  region;

    /**
     * Type
     */
    @Expose
    @SerializedName("type")
    public String  type;

    @Expose
    @SerializedName("sysaVexStore")
    public boolean sysaVexStore;

    /**
     * Country
     */
    @Expose
    @SerializedName("country")
    public String  country;

    /**
     * Latitude
     */
    @Expose
    @SerializedName("latitude")
    public double  latitude;

    /**
     * Longitude
     */
    @Expose
    @SerializedName("longitude")
    public double  longitude;

    /**
     * URL Page detail
     */
    @Expose
    @SerializedName("URLdetail")
    public String  detailUrl;

    /**
     * Code ISO du pays
     */
    @Expose
    @SerializedName("isoCountryCode")
    public String  isoCountryCode;

    /**
     * Determines if this store differs from the specified criteria (country, region, city, type)
     *
     * @param data
     *            The criteria to check for
     * @return 'true' if the store differs, 'false' otherwise (same country, same region, same city,...)
     */
    public final boolean differsFrom(final Map<String, String> data) {
        // Becomes true as soon as any recognised criterion differs. Keys other than the four
        // listed, null or empty values, and a null store field are all ignored, so an empty map
        // gives false; data itself must not be null.
        boolean store = false;
        for(final Map.Entry<String, String> entry : data.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if("country".equals(key)) {
                // Country is compared with isoCountryCode, not country. A null isoCountryCode never
                // counts as differing. The argument is not trimmed.
                if(!TextUtils.isEmpty(value) && this.isoCountryCode != null) {
                    // Similarity ratio based on the Levenshtein distance
                    final double similarity;
                    String longer = this.isoCountryCode.trim();
                    String shorter = value;

                    // After the swap, costs is sized by the shorter string, so the table uses a
                    // single row.
                    if(longer.length() < shorter.length()) { // longer should always have greater length
                        String swap = shorter;
                        shorter = longer;
                        longer = swap;
                    }

                    final int longerLength = longer.length();
                    if(longerLength == 0) {
                        similarity = 1.0;
                    }
                    else {
                        // Lowercasing makes the comparison case-insensitive, so "FR" against "fr"
                        // has distance 0 and similarity 1.
                        longer = longer.toLowerCase();
                        shorter = shorter.toLowerCase();

                        // Single-row Levenshtein table: before step j, costs[j-1] still holds the
                        // previous row's diagonal value, then it is overwritten with the current
                        // row's entry, while lastValue carries the current row's value at j. After
                        // the last row, costs[shorter.length()] is the edit distance.
                        final int[] costs = new int[shorter.length() + 1];
                        for(int i = 0; i <= longer.length(); i++) {
                            int lastValue = i;
                            for(int j = 0; j <= shorter.length(); j++) {
                                if(i == 0) {
                                    costs[j] = j;
                                }
                                else {
                                    if(j > 0) {
                                        int newValue = costs[j - 1];
                                        if(longer.charAt(i - 1) != shorter.charAt(j - 1)) {
                                            newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                                        }
                                        costs[j - 1] = lastValue;
                                        lastValue = newValue;
                                    }
                                }
                            }
                            if(i > 0) {
                                costs[shorter.length()] = lastValue;
                            }
                        }

                        // Example: code "FR" against "FRA" gives longer "fra", distance 1,
                        // similarity (3-1)/3 ≈ 0.67, below 0.8, so the store differs.
                        similarity = (longerLength - costs[shorter.length()]) / (double) longerLength;
                    }

                    // For codes of four characters or fewer, one edit already drops similarity
                    // below 0.8 (3/4 = 0.75), so only a case-insensitive exact match counts as the
                    // same; at five characters one edit gives exactly 0.8, which still counts as
                    // the same.
                    if(similarity < .8d) {
                        store = true;
                    }
                }
            }
            else if("region".equals(key)) {
                // The store's region is trimmed but the comparison stays case-sensitive; city and
                // type below follow the same rule.
                if(!TextUtils.isEmpty(value) && this.region != null && !this.region.trim().equals(value)) {
                    store = true;
                }
            }
            else if("city".equals(key)) {
                if(!TextUtils.isEmpty(value) && this.city != null && !this.city.trim().equals(value)) {
                    store = true;
                }
            }
            else if("type".equals(key)) {
                if(!TextUtils.isEmpty(value) && this.type != null && !this.type.trim().equals(value)) {
                    store = true;
                }
            }
        }

        return store;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The boolean is written as one byte, and every field is written in the order the
        // constructor reads it.
        dest.writeLong(this.storeId);
        dest.writeString(this.storeName);
        dest.writeString(this.city);
        dest.writeString(this.region);
        dest.writeString(this.type);
        dest.writeByte((byte) (this.sysaVexStore ? 1 : 0));
        dest.writeString(this.country);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.detailUrl);
        dest.writeString(this.isoCountryCode);
    }

    /**
     * Rebuilds stores through the protected Parcel constructor.
     */
    public static final Creator<StoreLocation> CREATOR = new Creator<StoreLocation>() {
        public final StoreLocation createFromParcel(final Parcel source) {
            return new StoreLocation(source);
        }

        public final StoreLocation[] newArray(final int size) {
            return new StoreLocation[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes; any change on one side shifts every
     * later field.
     */
    protected StoreLocation(final Parcel in) {
        this.storeId = in.readLong();
        this.storeName = in.readString();
        this.city = in.readString();
        this.region = in.readString();
        this.type = in.readString();
        this.sysaVexStore = in.readByte() != 0;
        this.country = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.detailUrl = in.readString();
        this.isoCountryCode = in.readString();
    }
}

/*
 * Gson model of a boutique detail response: detail wraps informations, which holds the address
 * parts, contact data, opening hours and image URLs. Three helpers build display text only from
 * the non-null, non-empty parts. getStreetAddress joins address1, with its first letter
 * upper-cased, and address2 with a space. getZipCity joins zipcode and city with ", ", and
 * getDisplayTitle combines those two results and then appends region.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class BoutiqueResponse {

    @Expose
    @SerializedName("detail")
    public BoutiqueDetail detail;

    public static final class BoutiqueDetail {

        @Expose
        @SerializedName("informations")
        public BoutiqueInformation informations;

    }

    public static final class BoutiqueInformation {

        @Expose
        @SerializedName("address1")
        public String address1;

        @Expose
        @SerializedName("address2")
        public String address2;

        @Expose
        @SerializedName("zipcode")
        public String zipcode;

        @Expose
        @SerializedName("region")
        public String region;

        @Expose
        @SerializedName("city")
        public String city;

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("opening_hours")
        public String openingHours;

        @Expose
        @SerializedName("sharingURL")
        public String sharingUrl;

        @Expose
        @SerializedName("imagesUrls")
        public List<String> imagesUrls;

        @Expose
        @SerializedName("urlCallCenter")
        public String urlCallCenter;

        @Expose
        @SerializedName("phone")
        public String phone;

        /**
         * " - " separates a non-empty street part from a non-empty zip/city part, and ", " comes before a non-empty region.
         * Example: "main st", "B", "75001", "Paris", "IDF" gives "Main st B - 75001, Paris, IDF".
         */
        public final String getDisplayTitle() {
            final StringBuilder displayBldr = new StringBuilder();
            displayBldr.append(getStreetAddress());

            final String zipCity = getZipCity();
            // The dash is added only when both sides are non-empty, so with no street the title
            // starts directly with "75001, Paris".
            if (displayBldr.length() > 0 && zipCity.length() > 0) {
                displayBldr.append(" - ");
            }

            displayBldr.append(zipCity);

            if (region != null && !region.isEmpty()) {
                // With no street and no zip or city, the region stands alone: only region "IDF"
                // gives "IDF" with no leading comma.
                if (displayBldr.length() > 0) {
                    displayBldr.append(", ");
                }
                displayBldr.append(region);
            }
            return displayBldr.toString();
        }

        public final String getZipCity() {
            final StringBuilder str = new StringBuilder();
            if (zipcode != null && !zipcode.isEmpty()) {
                str.append(zipcode);
            }
            if (city != null && !city.isEmpty()) {
                if (str.length() > 0) {
                    str.append(", ");
                }
                str.append(city);
            }
            return str.toString();
        }

        public final String getStreetAddress() {
            final StringBuilder str = new StringBuilder();
            if (address1 != null && !address1.isEmpty()) {
                // Only the first character is upper-cased and the rest is kept as is. A
                // one-character address1 such as "a" becomes "A", since substring(1) is then
                // empty.
                str.append(Character.toUpperCase(address1.charAt(0)) + address1.substring(1));
            }
            // With address1 empty, address2 is used alone and no space is added.
            if (address2 != null && !address2.isEmpty()) {
                if (str.length() > 0) {
                    str.append(" ");
                }
                str.append(address2);
            }
            return str.toString();
        }

    }

}

package unnamed;

import java.util.List;

/**
 * detail and informations are nested objects that can each be null.
 */
public final class BoutiqueResponse {

    @Exposed
    @JsonField(value = "detail")
    public BoutiqueDetail detail;

    public static final class BoutiqueDetail {

        @Exposed
        @JsonField(value = "informations")
        public BoutiqueInformation informations;

    }

    public static final class BoutiqueInformation {

        @Exposed
        @JsonField(value = "address1")
        public String address1;

        @Exposed
        @JsonField(value = "address2")
        public String address2;

        @Exposed
        @JsonField(value = "zipcode")
        public String zipcode;

        @Exposed
        @JsonField(value = "region")
        public String region;

        @Exposed
        @JsonField(value = "city")
        public String city;

        @Exposed
        @JsonField(value = "type")
        public String type;

        @Exposed
        @JsonField(value = "name")
        public String name;

        @Exposed
        @JsonField(value = "opening_hours")
        public String openingHours;

        @Exposed
        @JsonField(value = "sharingURL")
        public String sharingUrl;

        @Exposed
        @JsonField(value = "imagesUrls")
        public List<String> imagesUrls;

        @Exposed
        @JsonField(value = "urlCallCenter")
        public String urlCallCenter;

        /**
         * " - " follows a non-empty street part, and ", " comes before a non-empty region.
         * Example: "main st", "B", "75001", "Paris", "IDF" gives "Main st B - 75001, Paris, IDF".
         */
        public final String getDisplayTitle() {
            final StringBuilder displayBldr = new StringBuilder();
            displayBldr.append(getStreetAddress());

            if (displayBldr.length() > 0) {
                displayBldr.append(" - ");
            }

            displayBldr.append(getZipCity());

            if (region != null && !region.isEmpty()) {
                if (displayBldr.length() > 0) {
                    displayBldr.append(", ");
                }
                displayBldr.append(region);
            }
            return displayBldr.toString();
        }

        /**
         * Null and empty values are skipped, and the comma appears only when both zipcode and city
         * exist. If both are missing the result is "".
         */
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

        /**
         * Only the first letter of address1 is upper-cased. address2 is appended as is after a
         * single space.
         */
        public final String getStreetAddress() {
            final StringBuilder str = new StringBuilder();
            if (address1 != null && !address1.isEmpty()) {
                str.append(Character.toUpperCase(address1.charAt(0)) + address1.substring(1));
            }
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

/*
 * Holds display options for a screen as plain public fields: a display type, flags for which
 * programs and channels to show, vendor and video links, a logo base URL, several EPG identifiers,
 * presentation and promotion texts, legal links and an app id. The fields carry Gson names for
 * reflection-based parsing. populate offers a second path that reads the same keys from an
 * org.json object, so both paths fill the fields the same way only while their key strings match
 * exactly.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class DisplaySettings {
    @SerializedName("displayType") public String displayType;
    /**
     * The three display flags default to false when the key is missing, both through Gson and
     * through optBoolean in populate.
     */
    @SerializedName("displayOnlyCurrentPrograms") public boolean displayOnlyCurrentPrograms;
    @SerializedName("displayAllChannels") public boolean displayAllChannels;
    @SerializedName("displayedPrograms") public String displayedPrograms;
    /**
     * The name, URL and flag describing an external vendor link are kept as three separate fields.
     */
    @SerializedName("URLCardboardVendor") public String cardboardVendorUrl;
    @SerializedName("nameCardboardVendor") public String cardboardVendorName;
    @SerializedName("URLVideo") public String videoUrl;
    /**
     * The JSON key is spelled differently from the field name, and populate reads that same key,
     * so the two strings must change together.
     */
    @SerializedName("displayLinkForCarboardVendor") public boolean displayLinkForCardboardVendor;
    @SerializedName("videoTitle") public String videoTitle;
    @SerializedName("URLBaseLogo") public String baseLogoUrl;
    /**
     * These eight identifiers are kept as strings exactly as the server sends them; nothing here
     * parses or checks them.
     */
    @SerializedName("epgIDPackSport") public String epgIdPackSport;
    @SerializedName("epgIDPackCanal") public String epgIdPackCanal;
    @SerializedName("epgIDPackCineSerie") public String epgIdPackCineSerie;
    @SerializedName("epgIDServiceSport") public String epgIdServiceSport;
    @SerializedName("epgIDServiceCinema") public String epgIdServiceCinema;
    @SerializedName("epgIDServiceCplus")  public String epgIdServiceCplus;
    @SerializedName("epgIDEssentielFamille") public String epgIdEssentielFamille;
    @SerializedName("epgIDEssentiel") public String epgIdEssentiel;
    @SerializedName("presentationTitle") public String presentationTitle;
    @SerializedName("presentationSubtitle") public String presentationSubtitle;
    /**
     * Promotion texts sit next to promotionOnGoing, which the code here never uses to clear them.
     */
    @SerializedName("promotionOnGoing") public boolean promotionOnGoing;
    @SerializedName("promotionTitle") public String promotionTitle;
    @SerializedName("promotionSubtitle") public String promotionSubtitle;
    @SerializedName("URLModalities") public String modalitiesUrl;
    @SerializedName("URLLegalTerms") public String legalTermsUrl;
    @SerializedName("appId") public String appId;

    /**
     * Declared apart from the others but filled the same way, as the last step of populate.
     */
    @SerializedName("displayOnlyFavoriteChannels") public boolean displayOnlyFavoriteChannels;

    /**
     * Fills each field in turn with optString or optBoolean, so a missing key overwrites the field
     * with an empty string or false instead of keeping its old value. An exception, such as one
     * from a null argument, stops the filling at that point and is silently dropped, leaving the
     * earlier fields set.
     */
    public static void populate(DisplaySettings displaySettings, JSONObject jsonObject) {
        try {
            displaySettings.displayType = jsonObject.optString("displayType");
            displaySettings.displayOnlyCurrentPrograms = jsonObject.optBoolean("displayOnlyCurrentPrograms");
            displaySettings.displayAllChannels = jsonObject.optBoolean("displayAllChannels");
            displaySettings.displayedPrograms = jsonObject.optString("displayedPrograms");
            displaySettings.cardboardVendorUrl = jsonObject.optString("URLCardboardVendor");
            displaySettings.cardboardVendorName = jsonObject.optString("nameCardboardVendor");
            displaySettings.videoUrl = jsonObject.optString("URLVideo");
            displaySettings.displayLinkForCardboardVendor = jsonObject.optBoolean("displayLinkForCarboardVendor");
            displaySettings.videoTitle = jsonObject.optString("videoTitle");
            displaySettings.baseLogoUrl = jsonObject.optString("URLBaseLogo");
            displaySettings.epgIdPackSport = jsonObject.optString("epgIDPackSport");
            displaySettings.epgIdPackCanal = jsonObject.optString("epgIDPackCanal");
            displaySettings.epgIdPackCineSerie = jsonObject.optString("epgIDPackCineSerie");
            displaySettings.epgIdServiceSport = jsonObject.optString("epgIDServiceSport");
            displaySettings.epgIdServiceCinema = jsonObject.optString("epgIDServiceCinema");
            displaySettings.epgIdServiceCplus = jsonObject.optString("epgIDServiceCplus");
            displaySettings.epgIdEssentielFamille = jsonObject.optString("epgIDEssentielFamille");
            displaySettings.epgIdEssentiel = jsonObject.optString("epgIDEssentiel");
            displaySettings.presentationTitle = jsonObject.optString("presentationTitle");
            displaySettings.presentationSubtitle = jsonObject.optString("presentationSubtitle");
            displaySettings.promotionOnGoing = jsonObject.optBoolean("promotionOnGoing");
            displaySettings.promotionTitle = jsonObject.optString("promotionTitle");
            displaySettings.promotionSubtitle = jsonObject.optString("promotionSubtitle");
            displaySettings.modalitiesUrl = jsonObject.optString("URLModalities");
            displaySettings.legalTermsUrl = jsonObject.optString("URLLegalTerms");
            displaySettings.appId = jsonObject.optString("appId");

            displaySettings.displayOnlyFavoriteChannels = jsonObject.optBoolean("displayOnlyFavoriteChannels");
        } catch (Exception ignored) {
        }
    }
}

package unnamed;

import org.json.JSONObject;

/**
 * Display options read from JSON. Each key appears both in its annotation and in populate, so
 * rename them together.
 */
public final class DisplaySettings {
    @JsonKey("displayType") public String displayType;
    @JsonKey("displayOnlyCurrentPrograms") public boolean displayOnlyCurrentPrograms;
    @JsonKey("displayAllChannels") public boolean displayAllChannels;
    @JsonKey("displayedPrograms") public String displayedPrograms;
    @JsonKey("URLCardboardVendor") public String cardboardVendorUrl;
    @JsonKey("nameCardboardVendor") public String cardboardVendorName;
    @JsonKey("URLVideo") public String videoUrl;
    @JsonKey("displayLinkForCarboardVendor") public boolean displayLinkForCardboardVendor;
    @JsonKey("videoTitle") public String videoTitle;
    @JsonKey("URLBaseLogo") public String baseLogoUrl;
    @JsonKey("epgIDPackSport") public String epgIdPackSport;
    @JsonKey("epgIDPackCanal") public String epgIdPackCanal;
    @JsonKey("epgIDPackCineSerie") public String epgIdPackCineSerie;
    @JsonKey("epgIDServiceSport") public String epgIdServiceSport;
    @JsonKey("epgIDServiceCinema") public String epgIdServiceCinema;
    @JsonKey("epgIDServiceCplus")  public String epgIdServiceCplus;
    @JsonKey("epgIDEssentielFamille") public String epgIdEssentielFamille;
    @JsonKey("epgIDEssentiel") public String epgIdEssentiel;
    @JsonKey("presentationTitle") public String presentationTitle;
    @JsonKey("presentationSubtitle") public String presentationSubtitle;
    @JsonKey("promotionOnGoing") public boolean promotionOnGoing;
    @JsonKey("promotionTitle") public String promotionTitle;
    @JsonKey("promotionSubtitle") public String promotionSubtitle;
    @JsonKey("URLModalities") public String modalitiesUrl;
    @JsonKey("URLLegalTerms") public String legalTermsUrl;
    @JsonKey("appId") public String appId;

    @JsonKey("displayOnlyFavoriteChannels") public boolean displayOnlyFavoriteChannels;

    /**
     * Every field is overwritten. Absent keys give "" for strings and false for booleans, so
     * earlier values are lost. An exception stops reading and leaves the fields after it as they
     * were.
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
            // The JSON key is spelled "displayLinkForCarboardVendor", unlike the field name; the
            // annotation and this lookup must keep the same spelling.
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

package unnamed;

/**
 * Start item of the start configuration: the profile configuration URL, the client ids, the API
 * URLs and the labels shown to the user (TextResourcesDeserializer fills empty labels from the
 * resources).
 */
public class StartItem {
    public String configurationUrl;
    public String contentId;
    public String hapiClientId;
    public String apiUrl;
    public String featureId;
    public String diffusionUrl;
    public String tokenUrl;
    public String playerPing;
    public String liveTvUrl;
    public String labelTitle;
    public String labelNoResults;
    public String labelCancel;
    public String labelConfirm;
    public String labelError;
    public String labelRetry;
    public String labelLoading;
    public String labelPlay;
    public String labelPause;
    public String labelReplay;
    public String labelNext;
    public String labelPrevious;
    public String labelSkip;
    public String labelClose;
    public String labelShare;
    public String labelFavorite;
    public String labelSearch;
    public String labelMore;
    public String labelBack;
    public String labelHelp;

    /**
     * The API URL of the loaded start configuration (ImageUrlResizer.getConfig loads it), or null.
     */
    public static String getBaseUrl() {
        return UpdateChecker.config.startItem != null ? UpdateChecker.config.startItem.apiUrl : null;
    }
}

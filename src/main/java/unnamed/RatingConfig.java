package unnamed;

/**
 * Holds the rating prompt texts and two counts read from JSON.
 */
public final class RatingConfig {
    @JsonKey(name = "ratingTitle")
    public String ratingTitle;
    @JsonKey(name = "ratingMessage")
    public String ratingMessage;
    @JsonKey(name = "ratingButton")
    public String ratingButton;
    @JsonKey(name = "appLaunchCount")
    public int appLaunchCount;
    @JsonKey(name = "daysCount")
    public int daysCount;
}

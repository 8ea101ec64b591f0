/*
 * Gson-bound rating prompt texts (title, message and button) and two counts, appLaunchCount and
 * daysCount, which stay 0 when their keys are missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class RatingConfig {
    @SerializedName("ratingTitle")
    public String ratingTitle;
    @SerializedName("ratingMessage")
    public String ratingMessage;
    @SerializedName("ratingButton")
    public String ratingButton;
    @SerializedName("appLaunchCount")
    public int appLaunchCount;
    @SerializedName("daysCount")
    public int daysCount;
}

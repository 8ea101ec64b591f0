/*
 * Holds tracking info and a list of time slice groups, mapped through Gson.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class TimeSliceData  {
    @SerializedName("tracking") public AnalyticsInfo tracking;
    @SerializedName("timeSlices") public List<TimeSliceGroup> timeSlices;
}

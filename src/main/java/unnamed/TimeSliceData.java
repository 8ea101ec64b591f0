package unnamed;

import java.util.List;

/**
 * Not a Page: holds tracking info and the time slice groups.
 */
public final class TimeSliceData  {
    @JsonKey("tracking") public AnalyticsInfo tracking;
    @JsonKey("timeSlices") public List<TimeSliceGroup> timeSlices;
}

/*
 * Mutable pair of start and end times; nothing here checks that startTime precedes endTime.
 */
package unnamed;

public final class TimeRange {
    public long startTime;
    public long endTime;
}

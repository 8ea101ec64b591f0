package unnamed;

/**
 * The start and end bounds a recording may take ("recordSettings"), filled by RecordResponse.
 */
public final class RecordSettings {
    public RecordTime startTime;
    public RecordTime endTime;
}

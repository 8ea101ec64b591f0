package unnamed;

/**
 * The broadcast part of an EAD record ("recordInformation"), filled by RecordResponse.
 */
public final class RecordInformation {
    public boolean scheduled;
    public boolean modifiable;
    public String date;
    public String logoUrl;
    public int diffusionId;
    public int epgId;
    public String channelName;
    public int startTime;
    public int endTime;
    public int duration;
}

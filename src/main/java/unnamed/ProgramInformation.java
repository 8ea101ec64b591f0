package unnamed;

/**
 * The programme part of an EAD record ("programInformation"), filled by RecordResponse.
 */
public final class ProgramInformation {
    public String title;
    public String subtitle;
}

package unnamed;

/**
 * Page payload holding the record read from the "EAD" key.
 */
public final class EadHolder extends Page {
    @JsonKey("EAD") public RecordResponse ead;
}

package unnamed;

/**
 * The JsonKey name, not the field name, gives the JSON key.
 */
public final class IabConfig {
    @JsonKey(name = "iabModification")
    public String iabModification;
}

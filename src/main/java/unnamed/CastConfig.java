package unnamed;

public final class CastConfig {
    /**
     * The JSON key keeps the V3 suffix that the field name drops.
     */
    @JsonKey(name = "receiverAppIdV3")
    public String receiverAppId;
}

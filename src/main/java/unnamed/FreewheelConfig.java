package unnamed;

/**
 * Field names differ from keys; freewheelServerURL maps to freewheelServerUrl.
 */
public final class FreewheelConfig {
    @JsonKey(name = "freewheelActivation")
    public boolean freewheelActivation;
    @JsonKey(name = "freewheelServerURL")
    public String freewheelServerUrl;
    @JsonKey(name = "freewheelErrorMax")
    public int freewheelErrorMax;
    @JsonKey(name = "freewheelAdWaitingDelay")
    public int freewheelAdWaitingDelay;
}

package unnamed;

/**
 * Filled by RecordResponse, which reuses an existing instance and its button.
 */
public final class RecordError {

    @JsonField(value = "code")
    public int code;

    @JsonField(value = "errorText")
    public String errorText;

    @JsonField(value = "explicationText")
    public String explicationText;

    @JsonField(value = "button")
    public ButtonModel button;

}

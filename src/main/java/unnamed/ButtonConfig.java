package unnamed;

/**
 * Actions description of the content item.
 */
public final class ButtonConfig {
    /**
     * Button title for the 'read' action.
     */
    @JsonKey("readButtonTitle")
    public String readButtonTitle;
    /**
     * Button title for the 'validate' action.
     */
    @JsonKey("validationButtonTitle")
    public String validationButtonTitle;
    /**
     * Button title for the 'reject' action.
     */
    @JsonKey("rejectionButtonTitle")
    public String rejectionButtonTitle;

    /**
     * Callback link related to the actions.
     */
    @JsonKey("onClick")
    public AppLink onClick;
}

package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Actions description of the content item.
 */
public final class ButtonConfig {
    /**
     * Button title for the 'read' action.
     */
    @SerializedName("readButtonTitle")
    public String readButtonTitle;
    /**
     * Button title for the 'validate' action.
     */
    @SerializedName("validationButtonTitle")
    public String validationButtonTitle;
    /**
     * Button title for the 'reject' action.
     */
    @SerializedName("rejectionButtonTitle")
    public String rejectionButtonTitle;

    /**
     * Callback link related to the actions.
     */
    @SerializedName("onClick")
    public AppLink onClick;
}

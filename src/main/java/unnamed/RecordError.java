/*
 * Gson model of a record error: a numeric code, two text messages and an optional button.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class RecordError {

    @SerializedName("code")
    public int code;

    @SerializedName("errorText")
    public String errorText;

    @SerializedName("explicationText")
    public String explicationText;

    @SerializedName("button")
    public ButtonModel button;

}

/*
 * Gson-bound ad settings: an activation flag, a server URL, an error maximum and a waiting delay.
 * For missing keys the flag stays false and the ints stay 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class FreewheelConfig {
    @SerializedName("freewheelActivation")
    public boolean freewheelActivation;
    @SerializedName("freewheelServerURL")
    public String freewheelServerUrl;
    @SerializedName("freewheelErrorMax")
    public int freewheelErrorMax;
    @SerializedName("freewheelAdWaitingDelay")
    public int freewheelAdWaitingDelay;
}

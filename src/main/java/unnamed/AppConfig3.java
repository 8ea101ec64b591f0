/*
 * Holds app settings that Gson fills from the JSON keys named in each SerializedName, such as
 * player ping timings and per-device ping scripts. The two getters choose between the eckAtg and
 * operatorHapi URLs. Each getter prefers a different one and falls back to the other when the
 * preferred one is null or empty.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppConfig3 {

    @SerializedName("URLSwitchPlus")
    public String urlSwitchPlus;

    @SerializedName("CSADuration")
    public int csaDuration;

    @SerializedName("appId")
    public String appId;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("operatorHAPI")
    public String operatorHapi;

    @SerializedName("eckATG")
    public String eckAtg;

    @SerializedName("platform")
    public String platform;

    @SerializedName("playerPingInterval")
    public int playerPingInterval;

    @SerializedName("playerPingVoDAppId")
    public int playerPingVodAppId;

    @SerializedName("playerPingLiveAppId")
    public int playerPingLiveAppId;

    @SerializedName("playerPingScriptAndroid_Phone")
    public String playerPingScriptAndroidPhone;

    @SerializedName("playerPingScriptAndroid_Tab")
    public String playerPingScriptAndroidTab;

    /**
     * Player ping initial ping offset.
     */
    @SerializedName("playerPingInitialPingOffset")
    public int playerPingInitialPingOffset;

    /**
     * Player ping initial ping random duration.
     */
    @SerializedName("playerPingInitialPingRandomDuration")
    public int playerPingInitialPingRandomDuration;

    @SerializedName("chunksSecureLiveCount")
    public int chunksSecureLiveCount;

    /**
     * @return the eck url, or the operator one when empty.
     */
    public final String getEckOrOperatorHapi() {
        // TextUtils.isEmpty counts null as empty, so with eckAtg null and operatorHapi set this
        // returns operatorHapi. With both empty it returns operatorHapi as it stands, which may
        // itself be null.
        return (!TextUtils.isEmpty(eckAtg)) ? eckAtg : operatorHapi;
    }

    /**
     * @return the operator url, or the eck one when empty.
     */
    public final String getOperatorHapiOrEck() {
        // The mirror of getEckOrOperatorHapi: when operatorHapi is null or "" the result is
        // eckAtg, whatever its value.
        return (!TextUtils.isEmpty(operatorHapi)) ? operatorHapi : eckAtg;
    }

}

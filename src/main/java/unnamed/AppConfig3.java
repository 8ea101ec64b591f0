package unnamed;

import android.text.TextUtils;

/**
 * Several fields differ in spelling from their JSON keys, for example eckAtg and "eckATG". Keep
 * the annotation values exact.
 */
public class AppConfig3 {

    @JsonField(value = "URLSwitchPlus")
    public String urlSwitchPlus;

    @JsonField(value = "CSADuration")
    public int csaDuration;

    @JsonField(value = "appId")
    public String appId;

    @JsonField(value = "deviceId")
    public String deviceId;

    @JsonField(value = "operatorHAPI")
    public String operatorHapi;

    @JsonField(value = "eckATG")
    public String eckAtg;

    @JsonField(value = "playerPingInterval")
    public int playerPingInterval;

    @JsonField(value = "playerPingVoDAppId")
    public int playerPingVodAppId;

    @JsonField(value = "playerPingLiveAppId")
    public int playerPingLiveAppId;

    @JsonField(value = "playerPingScriptAndroid_Phone")
    public String playerPingScriptAndroidPhone;

    @JsonField(value = "playerPingScriptAndroid_Tab")
    public String playerPingScriptAndroidTab;

    /**
     * Player ping initial ping offset.
     */
    @JsonField(value = "playerPingInitialPingOffset")
    public int playerPingInitialPingOffset;

    /**
     * Player ping initial ping random duration.
     */
    @JsonField(value = "playerPingInitialPingRandomDuration")
    public int playerPingInitialPingRandomDuration;

    @JsonField(value = "chunksSecureLiveCount")
    public int chunksSecureLiveCount;

    /**
     * @return the eck url, or the operator one when empty.
     */
    public final String getEckOrOperatorHapi() {
        // eckAtg is used unless it is null or empty. The result is null when both values are
        // missing.
        return (!TextUtils.isEmpty(eckAtg)) ? eckAtg : operatorHapi;
    }

    /**
     * @return the operator url, or the eck one when empty.
     */
    public final String getOperatorHapiOrEck() {
        // Same fallback in reverse order, preferring operatorHapi. Both can still give null.
        return (!TextUtils.isEmpty(operatorHapi)) ? operatorHapi : eckAtg;
    }

}

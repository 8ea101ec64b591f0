package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Each field is tied to the JSON key named in its SerializedName value, including the V5 and V6
 * suffixes.
 */
public final class PairingImages {

    /**
     * image url
     */
    @SerializedName("pairingG5ViewControllerImage")
    public String pairingG5ViewControllerImage;

    /**
     * image url
     */
    @SerializedName("pairingFreeboxViewControllerImageV5")
    public String pairingFreeboxViewControllerImageV5;

    /**
     * image url
     */
    @SerializedName("pairingFreeboxViewControllerImageV6")
    public String pairingFreeboxViewControllerImageV6;

}

package unnamed;

/**
 * Each field is tied to the JSON key named in its JsonField value, including the V5 and V6
 * suffixes.
 */
public final class PairingImages {

    /**
     * image url
     */
    @JsonField(value = "pairingG5ViewControllerImage")
    public String pairingG5ViewControllerImage;

    /**
     * image url
     */
    @JsonField(value = "pairingFreeboxViewControllerImageV5")
    public String pairingFreeboxViewControllerImageV5;

    /**
     * image url
     */
    @JsonField(value = "pairingFreeboxViewControllerImageV6")
    public String pairingFreeboxViewControllerImageV6;

}

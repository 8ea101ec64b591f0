package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Each field is tied to the JSON key named in its SerializedName value.
 */
public final class AwsConfig {

    /**
     * AWS account arn.
     */
    @SerializedName("AWSAccountArn")
    public String awsAccountArn;

    /**
     * AWS pool id.
     */
    @SerializedName("AWSPoolId")
    public String awsPoolId;

    /**
     * AWS app id.
     */
    @SerializedName("AWSAppId")
    public String awsAppId;

}

package unnamed;

/**
 * Each field is tied to the JSON key named in its JsonField value.
 */
public final class AwsConfig {

    /**
     * AWS account arn.
     */
    @JsonField(value = "AWSAccountArn")
    public String awsAccountArn;

    /**
     * AWS pool id.
     */
    @JsonField(value = "AWSPoolId")
    public String awsPoolId;

    /**
     * AWS app id.
     */
    @JsonField(value = "AWSAppId")
    public String awsAppId;

}

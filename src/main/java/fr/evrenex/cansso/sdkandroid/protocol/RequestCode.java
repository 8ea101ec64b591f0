package fr.evrenex.cansso.sdkandroid.protocol;

/**
 * Codes permettant de recuperer dans la fonction onActivityResult, le resultat d'une activity lancee par le SDK.
 */
public class RequestCode
{

    /** Authentication via PassActivity (hors OAuth2). */
    public static final int AUTHENTICATION = 2049;
    
    /** Authentication via PassOAuth2Activity (SDK builder). */
    public static final int AUTHENTICATION_COS = 2058;

    /** Subscriber access control. */
    public static final int SUBSCRIBER_ACCESS_CONTROL = 2050;

    /** Lost password. */
    public static final int LOST_PASSWORD = 2051;

    /** Send activation sms. */
    public static final int SEND_ACTIVATION = 2052;

    /** Registration. */
    public static final int REGISTRATION = 2053;

    /** Edit password. */
    public static final int EDIT_PASSWORD = 2054;

    /** Edit email. */
    public static final int EDIT_EMAIL = 2055;

    /** Facebook Connect request code. */
    public static final int FACEBOOK_CONNECT = 2056;

    /** One Step Registration. */
    public static final int ONE_STEP_REGISTRATION = 2057;

    /** sdk Protocol. */
    public static final int SDK_PROTOCOL = 2068;

    /** logout. */
    public static final int LOGOUT = 2069;
}

package fr.evrenex.cansso.sdkandroid.protocol;

/**
 * Codes retournes par le SDK dans la fonction onActivityReceive, pour connaitre le resultat de l'activite lancee.
 */
public class ResultCode
{

    /** Facebook connect ok. */
    public static final int FACEBOOK_CONNECT_OK = -1;

    /** Facebook connect error. */
    public static final int FACEBOOK_CONNECT_ERROR = 2448;
    
    /** Get rights OK. */
    public static final int GET_RIGHTS_OK = 2129;

    /** Get rights KO. */
    public static final int GET_RIGHTS_ON_ERROR = 2130;
    
    /** sdk erreur (PassSdkException). */
    public static final int SDK_ERROR = 2049;

    /** Unavailable system erreur. */
    public static final int UNAVAILABLE_SYSTEM = 2050;
    
    /** cant connect to server erreur. */
    public static final int CANT_CONNECT_TO_SERVER = 2051;

    /** user closes WebView manually. */
    public static final int CLOSE_WEBVIEW = 2052;

    /** user presses back button on Android device so we back on previous screen. */
    public static final int BACK_WEBVIEW = 2053;

    /** User presses back button on Android device so we close activity. */
    public static final int BACK_KEY_PRESSED = 2054;

    /** Authentication OK. */
    public static final int AUTHENTICATION_OK = 2058;
    
    /** Account is inactive and does need to be activated. */
    public static final int INACTIVE_ACCOUNT = 2059;

    /** Activation OK. */
    public static final int ACTIVATION_ALERT_OK = 2060;

    /** lost password OK. */
    public static final int LOST_PASSWORD_OK = 2078;

    /** subscriber access control ok. */
    public static final int SUBSCRIBER_ACCESS_CONTROL_OK = 2068;
    
    /** Send activation OK. */
    public static final int SEND_ACTIVATION_OK = 2088;

    /** Registration OK. */
    public static final int REGISTRATION_OK = 2098;

    /** Password change OK. */
    public static final int PASSWORD_CHANGE_OK = 2108;
    
    /** Email change OK. */
    public static final int CHANGE_EMAIL_OK = 2118;

    /** User is unknown. */
    public static final int USER_IS_UNKNOWN = 2250;

    /** Account is not inactive. */
    public static final int NOT_INACTIVE_ACCOUNT = 2249;

    /** La version de l'authentification ne permet pas d'accèder à l'élément. */
    public static final int AUTH_LEVEL_NOT_SUFFICIENT = 2248;

    /** Google connect ok. */
    public static final int GOOGLE_CONNECT_OK = 2458;
    
    /** Google connect error. */
    public static final int GOOGLE_CONNECT_ERROR = 2459;
    
    /** Activation SMS refused. */
    public static final int REFUSE_ACTIVATION_SMS = 2128;
    
    /** Logout OK. */
    public static final int LOGOUT_SUCCESS = 2258;
    
    /** Logout with no identity. */
    public static final int LOGOUT_NO_IDENTITY = 2259;
    
    /** OAuth2 connect OK. */
    public static final int OAUTH2_CONNECT_OK = 2548;
    
    /** OAuth2 connect error. */
    public static final int OAUTH2_CONNECT_ERROR = 2549;
    
    /** Compte déjà complété. */
    public static final int ACCOUNT_ALREADY_COMPLETED = 2139;
}

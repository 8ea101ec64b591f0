package fr.evrenex.cansso.sdkandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import fr.evrenex.cansso.sdkandroid.oauth2wv.OAuth2WebViewActivity;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.protocol.RequestCode;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.publicbean.CreateAccountRequest;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.UserData;
import fr.evrenex.cansso.sdkandroid.util.PassAlertDialog;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.WebViewDefinition;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;
import fr.evrenex.cansso.sdkandroid.webview.actions.SdkProtocolActivity;
import fr.evrenex.cansso.sdkandroid.webview.actions.SendActivation;
import fr.evrenex.cansso.sdkandroid.ws.KissApiClient;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;
import fr.evrenex.cansso.sdkandroid.ws.ProfileApiClient;
import fr.evrenex.cansso.sdkandroid.ws.ProfilesCache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe principale du SDK p@ss servant à toutes les interactions protocolaires avec le
 * p@ss.
 */
public class PassManager {

    /** Tag affiché dans les logs. */
    public static final String TAG_SDK_MANAGER = "PassSdkManager";

    public static final int SDK_BASE_CODE = 2048;

    private static PassSdkConfig sPassSdkConfig = null;

    /**
     * In-memory copy of the last accepted response. Null until loaded from storage or set, and
     * null again after a logout through setAuthResponse(context, null).
     */
    private static AuthResponse sAuthResponse = null;

    private static Profile sCurrentProfile = null;

    /**
     * Outcomes of the start sequence. OK_ANONYMOUS is returned when no id is known or no refresh
     * response is obtained. KO_NO_NETWORK is returned when offline, with the stored identity left
     * untouched. KO_NETWORK_ERROR covers an IOException, KO_IDENTITY_NOT_REFRESHED a server error
     * code, and KO_SYSTEM_NOT_AVAILABLE any other failure.
     */
    public enum SdkStartResponse {
        OK_REFRESHED_IDENTITY,
        OK_ANONYMOUS,
        KO_IDENTITY_NOT_REFRESHED,
        KO_NO_NETWORK,
        KO_NETWORK_ERROR,
        KO_SYSTEM_NOT_AVAILABLE
    }

    /**
     * Constructeur privé : on ne peut instancier la classe PassManager
     */
    private PassManager() {
    }

    /**
     * Initialise le SDK en rectifiant si besoin les informations de l'utilisateur. Cette méthode
     * est à appeler au lancement de l'application afin de mettre à jour les droits en cas de
     * souscription, résiliation, changement de mot de passe...
     *
     * @param context Contexte d'exécution permettant via notamment via l'accès au SharedPreferences.
     * @param sdkConfig Configuration du SDK.
     * @return Le code de réponse {@link SdkStartResponse}.
     * @see #passSdkStart(Context, PassSdkConfig, String)
     */
    public static SdkStartResponse passSDKStart(Context context, PassSdkConfig sdkConfig) {
        // On conserve le type d'appli.
        setPassSdkConfig(context, sdkConfig);

        // Retrouve le passId dans les données de l'application.
        AuthResponse authResponse = getAuthResponseFromAppData(context);
        // Reading the stored response also reloads it into memory and rewrites storage through
        // setAuthResponse. COS responses are refreshed with the pass token, all others with the
        // passId, although the callee names its parameter passId in both cases.
        if(authResponse != null) {
            return authResponse.isCos() ? passSdkStart(context, authResponse.getPassToken())
                    : passSdkStart(context, authResponse.getPassId());
        }
        // Aucun passId stocké en appData
        return passSdkStart(context, (String) null);
    }

    /**
     * Initialise le SDK en rectifiant si besoin les informations de l'utilisateur. Cette méthode
     * est à appeler au lancement de l'application afin de mettre à jour les droits en cas de
     * souscription, résiliation, changement de mot de passe... Elle permet de passer le passId
     * utilisé en paramètre.
     *
     * @param context contexte d'exécution permettant via notamment via l'accès au SharedPreferences.
     * @param sdkConfig Configuration du SDK.
     * @param passId Le passId de la dernière utilisation de l'utilisateur, null si inconnu.
     * @return le code de réponse {@link SdkStartResponse}.
     */
    public static SdkStartResponse passSdkStart(Context context, PassSdkConfig sdkConfig, String passId) {
        // Replaces the configuration, possibly logging the user out (see setPassSdkConfig), then
        // refreshes with the given id rather than the stored one.
        setPassSdkConfig(context, sdkConfig);
        return passSdkStart(context, passId);
    }

    private static SdkStartResponse passSdkStart(Context context, String passId) {
        SdkLogging.info(TAG_SDK_MANAGER, "Start initialzing SDK");
        // Returned when anything below throws, including a configuration that was never set.
        SdkStartResponse startSdkStatus = SdkStartResponse.KO_SYSTEM_NOT_AVAILABLE;
        try {
            SdkLogging.info(TAG_SDK_MANAGER, String.valueOf(sPassSdkConfig));

            // Tentative de synchronisation des droits.
            startSdkStatus = createTokenStartingSdk(context, sPassSdkConfig, passId);

        } catch (Exception e) {
            SdkLogging.error(TAG_SDK_MANAGER, "Fail initialize SDK : ", e);
        }

        return startSdkStatus;
    }

    /**
     * Permet de définir la configuration du SDK
     * @param context Le context.
     * @param sPassSdkConfig La configuration du SDK.
     */
    public static void setPassSdkConfig(Context context, PassSdkConfig sPassSdkConfig) {
        // The parameter has the same name as the static field, hence the class prefix. It is
        // assigned first because everything that follows, and every later api* or display* call,
        // reads the static. The config must not be null: its type and platform are dereferenced
        // below.
        PassManager.sPassSdkConfig = sPassSdkConfig;

        // Récupération de l'AppType et de la Plateforme précédemment sauvegardés.
        String saveAppType = SdkUtils.getSharedPreference(context, "appType", null);
        String savePlatform = SdkUtils.getSharedPreference(context, "platform", null);

        // Si l'application a été exécutée précédemment, le changement d'appType/Platform est répercuté.
        if((saveAppType != null && !saveAppType.equals(sPassSdkConfig.getConfigAppType().name())) ||
                (savePlatform != null && !savePlatform.equals(sPassSdkConfig.getConfigPlatform().name()))) {
            try {
                // valueOf throws when the saved type is null (the case where only the saved
                // platform differs) or is not a current constant name. The catch then skips the
                // logout entirely, so the new values are simply saved below.
                PassSdkConfig.AppType lastAppType = PassSdkConfig.AppType.valueOf(saveAppType);
                // Switching between MYCANAL_FRANCE and MYCANAL_FRANCE_V2 keeps the session. Any
                // other type change logs the user out. A platform change while the last type was
                // in the MYCANAL_FRANCE family does not log out either, because only the types are
                // compared in that branch.
                switch (lastAppType) {
                    case MYCANAL_FRANCE:
                    case MYCANAL_FRANCE_V2:
                        if(sPassSdkConfig.getConfigAppType() != PassSdkConfig.AppType.MYCANAL_FRANCE &&
                                sPassSdkConfig.getConfigAppType() != PassSdkConfig.AppType.MYCANAL_FRANCE_V2) {
                            SdkUtils.logoutUserFromSdk(context);
                        } else {
                            SdkLogging.info(TAG_SDK_MANAGER, "On ne logout pas l'utilisateur");
                        }
                        break;
                    default:
                        SdkUtils.logoutUserFromSdk(context);
                        break;
                }
            } catch (Exception e) {
                // La préférence ne contient pas une constante existante de AppType
                // ou est absente, en conséquence on ne traite pas les changements d'AppType
            }
        }

        // Written on every call after the comparison, so the next start is compared with this
        // configuration. On a first run nothing is saved yet and the user is never logged out.
        SdkUtils.setSharedPreference(context, "appType", sPassSdkConfig.getConfigAppType().name());
        SdkUtils.setSharedPreference(context, "platform", sPassSdkConfig.getConfigPlatform().name());
    }

    /**
     * Retourne la version du SDK
     * @param context Le context.
     * @return Le numéro de version du SDK.
     */
    public static String getVersion(Context context){
        return SdkUtils.getResStr(context, "passSdk.VERSION");
    }

    /**
     * Ajout d'une réponse d'authentification en mémoire et suivant les circonstances en appData.
     * <p>Si la réponse contient une erreur du SDK, la sauvegarde est passée.</p>
     * <p>S'il n'y a pas d'erreur, la sauvegarde est effectuée.</p>
     * <p>S'il y a une erreur telle définie dans la ressource
     * 'passSdk_logout_on_api_errorCodes', les données de l'utilisateur sont supprimées et l'authResponse
     * n'est pas stockée en mémoire.</p>
     *
     * @param context Contexte d'exécution permettant via notamment via l'accès au SharedPreferences
     *                si besoin.
     * @param authResponse La réponse d'authentification à sauvegarder.
     * @return true si l'enregistrement s'est passé normalement et false sinon.
     */
    public static boolean setAuthResponse(Context context, AuthResponse authResponse) {
        // Stockage de l'authResponse en mémoire
        boolean success = false;
        if(authResponse != null) {
            Throwable error = null;
            if(authResponse.getSdkError() != null) {
                error = authResponse.getSdkError();
            }
            // Three outcomes. With an SDK error, nothing is stored and memory keeps its previous
            // value. With isSuccess(), the response is stored. Otherwise the server error code
            // decides whether the user is logged out. On success, sAuthResponse must be assigned
            // before setPassIdAsCookie, because that method reads the pass id through getPassId
            // and would otherwise write the previous one into the cookie.
            if(error != null) {
                if (error instanceof IOException) {
                    SdkLogging.warn(TAG_SDK_MANAGER, "Erreur réseau, pas de sauvegarde de l'authResponse. ", error);
                } else {
                    SdkLogging.error(TAG_SDK_MANAGER, "Erreur imprévue, pas de sauvegarde de l'authResponse. ", error);
                }
            } else if(authResponse.isSuccess()) {
                // Les données utilisateur peuvent être sauvegardées en mémoire.
                sAuthResponse = authResponse;

                // Le passId est transmis en cookie aux webviews.
                setPassIdAsCookie(context);
                // On sauvegarde l'authResponse en appData
                saveAuthResponse(context, authResponse);
                success = true;
            } else {
                // On vide les préférences de l'utilisateur si le code d'erreur est dans la liste passée au SDK.
                int[] errorCodes = SdkUtils.getResIntegerArray(context,
                        "passSdk_logout_on_api_errorCodes");
                // Arrays.binarySearch only gives a defined answer on an array sorted in ascending
                // order, so the passSdk_logout_on_api_errorCodes resource must be kept sorted. A
                // match wipes the stored user. Any other code leaves memory and storage unchanged,
                // and the method returns false.
                int index = Arrays.binarySearch(errorCodes, authResponse.getErrorCode());
                if (index >= 0) {
                    SdkLogging.warn(TAG_SDK_MANAGER, "Le serveur a renvoyé l'erreur [" + authResponse.getErrorMessage() + "], la réponse n'est pas stockée et on supprime les données de l'utilisateur");
                    SdkUtils.logoutUserFromSdk(context);
                } else {
                    SdkLogging.warn(TAG_SDK_MANAGER, "Le serveur a renvoyé l'erreur [" + authResponse.getErrorMessage() + "], la réponse n'est pas stockée.");
                }
            }
        } else {
            // On considère que le logout a simplement effacé les données
            sAuthResponse = null;
            // Suppression de l'authResponse en appData
            saveAuthResponse(context, null);
            // A null response means logout: memory, both preferences and userData.ser are cleared,
            // and this always counts as success.
            success = true;
        }
        return success;
    }

    /**
     * Fonction interne de synchronisation des droits d'un utilisateur.
     *
     * @param context Contexte d'exécution.
     * @param sdkConfig Configuration du SDK.
     * @param passId Le passId de l'utilisateur, null si inconnu.
     * @return une réponse {@link SdkStartResponse} correspondant au résultat
     * @see #passSdkStart(Context, PassSdkConfig, String)
     */
    private static SdkStartResponse createTokenStartingSdk(Context context, PassSdkConfig sdkConfig, String passId) {
        // Sans réponse de createToken, l'utilisateur est considéré anonyme.
        SdkStartResponse status = SdkStartResponse.OK_ANONYMOUS;
        // A null or empty id gives an anonymous start: no connectivity check, no call, and stored
        // data is not touched.
        if(SdkUtils.isEmptyString(passId)) {
            status = SdkStartResponse.OK_ANONYMOUS;
        } else {
            // Offline: no refresh is attempted and the identity already in memory and storage is
            // kept as is.
            if(!SdkUtils.isOnline(context)) {
                status = SdkStartResponse.KO_NO_NETWORK;
            } else {
                SdkLogging.info(TAG_SDK_MANAGER, "Un passId est présent, appel à createToken afin de rafraichir l'identité utilisateur.");

                AuthResponse authResponse = null;
                PassSdkConfig.AppType appType = sdkConfig.getConfigAppType();
                // The response is taken from the return value, and the callback argument is null.
                // An app type not listed here leaves authResponse null, so the status stays
                // OK_ANONYMOUS.
                switch (appType) {
                    case MYCANAL_FRANCE:
                    case MYCANAL_FRANCE_V2:
                    case CANALPLAY:
                    case MYCANAL_SUISSE:
                    case D8:
                        authResponse = PassApiClient.createToken(context, sdkConfig, passId, null, false, true);
                        break;

                    case MYCANAL_COS:
                        authResponse = PassApiClient.createTokenCos(context, sdkConfig, passId, null, true);
                        break;

                    default:
                        SdkLogging.error(TAG_SDK_MANAGER, "Le type de CreateToken [" + appType + "] n'est pas géré!");
                        break;
                }

                if(authResponse != null) {
                    // Transport errors are sorted out before setAuthResponse is reached, so a
                    // failed call never changes stored data. An IOException counts as a network
                    // error and anything else as an unavailable system.
                    if(authResponse.getSdkError() != null) {
                        if (authResponse.getSdkError() instanceof IOException) {
                            status = SdkStartResponse.KO_NETWORK_ERROR;
                        } else {
                            status = SdkStartResponse.KO_SYSTEM_NOT_AVAILABLE;
                        }
                    } else {
                        // On déclenche donc la sauvegarde de la réponse si le code de retour est connu.
                        if (setAuthResponse(context, authResponse)) {
                            status = SdkStartResponse.OK_REFRESHED_IDENTITY;
                        } else {
                            SdkLogging.error(TAG_SDK_MANAGER, "Code d'erreur récupéré : [" + authResponse.getErrorCode() + ": " + authResponse.getErrorMessage() + "]. Pas de sauvegarde de la réponse d'authentification.");
                            // setAuthResponse refused the response because of a server error code.
                            // If that code is listed in passSdk_logout_on_api_errorCodes, the user
                            // has already been logged out by that call.
                            status = SdkStartResponse.KO_IDENTITY_NOT_REFRESHED;
                        }
                    }
                }
            }
        }

        return status;
    }

    /**
     * Dé-identification de l'utilisateur via l'activité de déconnexion.
     *
     * @param activity Activité en cours d'exécution.
     */
    public static void logoutUserFromApp(Activity activity) {
        logoutUserFromApp(activity, null);
    }

    /**
     * See {@link #logoutUserFromApp(Activity)}
     * @param activity Activité en cours d'exécution.
     * @param fragment Fragment en cours d'exécution ou null.
     */
    public static void logoutUserFromApp(Activity activity, Fragment fragment) {
        // 2069 is the default request code. The logout result arrives in onActivityResult under
        // that code unless another code is given through an overload.
        logoutUserFromApp(activity, fragment, RequestCode.LOGOUT);
    }

    /**
     * See {@link #logoutUserFromApp(Activity)}
     * @param activity Activité en cours d'exécution.
     * @param logOutRequestCode Code de requête pour identifier la demande de logout
     *                            lors du onActivityResult.
     */
    public static void logoutUserFromApp(Activity activity, int logOutRequestCode) {
        logoutUserFromApp(activity, null, logOutRequestCode);
    }

    /**
     * See {@link #logoutUserFromApp(Activity)}
     * @param activity Activité en cours d'exécution.
     * @param fragment Fragment en cours d'exécution ou null.
     * @param logOutRequestCode Code de requête pour identifier la demande de logout
     *                            lors du onActivityResult.
     */
    public static void logoutUserFromApp(Activity activity, Fragment fragment, int logOutRequestCode) {
        // Appel d'une intent pour traiter la déconnexion asynchrone. Le suivi est géré en ActivityResult.
        Intent intent = new Intent(activity, LogoutActivity.class);
        // Logout runs in LogoutActivity. Completion is reported through onActivityResult under
        // logOutRequestCode, not when this method returns.
        startIntent(activity, intent, logOutRequestCode, fragment);
    }

    /**
     * Retourne true si l'internaute est authentifié (autlv >= 2) et false sinon.
     * @param context Le contexte.
     * @return true si l'internaute est authentifié (autlv >= 2) et false sinon.
     */
    public static boolean isAuthenticated(Context context){
        // Authenticated means an auth level of at least 2. With no user data this is false, and
        // the level is never read.
        return hasUserData(context) && (getAuthResponse(context).getUserData().getAuth_level() >= 2);
    }

    /**
     * Retourne true si l'internaute est identifié (PassId/PassToken et AccountId) et false sinon.
     * @param context Le contexte.
     * @return true si l'internaute est identifié.
     */
    public static boolean isIdentified(Context context){
        boolean identified = false;
        boolean passId = !SdkUtils.isEmptyString(PassManager.getPassId(context));
        boolean passToken = !SdkUtils.isEmptyString(PassManager.getPassToken(context));
        // getAccountId returns -1 without user data, so a stored passId or passToken alone is not
        // enough. An account id of 0 also counts as not identified.
        boolean accountId = PassManager.getAccountId(context) > 0;
        if ((passId || passToken) && accountId) {
            identified = true;
        }
        return identified;
    }

    /**
     * Retourne true s'il y a des données utilisateurs et false sinon.
     * @param context Le contexte.
     * @return true s'il y a des données utilisateurs et false sinon.
     */
    private static boolean hasUserData(Context context){
        // getAuthResponse returning non-null guarantees sAuthResponse is set; see getAuthResponse.
        return (getAuthResponse(context) != null) && (sAuthResponse.getUserData() != null);
    }

    /**
     * Permet de définir le cookie dédié à l'API, sur le domaine de l'URL d'authentification définie dans l'environnement concerné
     * @param context Le contexte.
     */
    public static void setPassIdAsCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        String passId = PassManager.getPassId(context);

        // Récupère l'url à partir de la constante dédiée à l'urlEndPoint d'application
        String endPointUrl = SdkUtils.getEnvRelatedResStr(context, "passSdk.auth_url.%ENV%");
        // No cookie is written when the passId, the auth URL or its domain is empty. A cookie set
        // earlier is left in place.
        if (!SdkUtils.isEmptyString(passId) && !TextUtils.isEmpty(endPointUrl)) {

            // Récupération du domain dans l'url
            String domain = SdkUtils.getDomain(endPointUrl);

            // Le domain est défini -> écriture du cookie avec le passId
            if (!TextUtils.isEmpty(domain)) {
                // The cookie named p_pass_token carries the passId, not the pass token. It is
                // scoped to the domain of the auth URL so that webviews on that domain send it.
                String cookieString = "p_pass_token=" + passId + "; domain=" + domain + "; path=/";
                // From Lollipop on, CookieManager persists cookies through flush(). Earlier
                // versions need CookieSyncManager to be created before use and synced after the
                // cookie is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setCookie(endPointUrl, cookieString);
                    cookieManager.flush();
                } else {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                    cookieManager.setAcceptCookie(true);
                    cookieSyncMngr.startSync();
                    cookieManager.setCookie(endPointUrl, cookieString);
                    cookieSyncMngr.sync();
                    cookieSyncMngr.stopSync();
                }
            }
        }
    }

    /**
     * Sauvegarde les données utilisateurs de l'authResponse en préférences et dans un fichier.
     *
     * <p>Si l'authResponse est nulle, les préférences et le fichier sont supprimés et aucun enregistrement
     * n'est réalisé.</p>
     *
     * @param context Contexte d'exécution permettant via notamment via l'accès au SharedPreferences.
     *                si besoin.
     * @param authResponse La réponse d'authentification à sauvegarder.
     */
    private static void saveAuthResponse(Context context, AuthResponse authResponse){
        // Sérialise l'objet passé en paramètre
        try {
            // Must match the name searched for in getAuthResponseFromAppData.
            String fileName = "userData.ser";
            if(authResponse != null) {
                SdkLogging.info(TAG_SDK_MANAGER, "Sauvegarde des données de l'utilisateur.");
                // The preferences are written before the file. If writing userData.ser throws, the
                // new passId and passToken stay saved next to the previous or a partial
                // userData.ser. Only UserData is serialised, so the error code and message are not
                // kept across restarts.
                SdkUtils.setSharedPreference(context, "passId", authResponse.getPassId());
                SdkUtils.setSharedPreference(context, "passToken", authResponse.getPassToken());

                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream objectOutput = new ObjectOutputStream(fos);
                    objectOutput.writeObject(authResponse.getUserData());
                    objectOutput.flush();
                    objectOutput.close();
                } finally {
                    fos.close();
                }
            } else {
                SdkLogging.info(TAG_SDK_MANAGER, "Suppression des données de l'utilisateur.");
                SdkUtils.removeSharedPreference(context, "passId");
                SdkUtils.removeSharedPreference(context, "passToken");

                context.deleteFile(fileName);
            }
        } catch (IOException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "Erreur lors de la serialisation de la réponse d'authentification : " + e.getMessage(), e);
        }
    }

    /**
     * Recherche des données utilisateurs dans le stockage interne de l'application (SharedPref et appData).
     * @param context contexte d'exécution permettant via notamment via l'accès au SharedPreferences.
     * @return une authResponse si passId ou passToken ont été trouvées ou null.
     */
    private static AuthResponse getAuthResponseFromAppData(Context context) {
        // Essaye de retrouver le passId et passToken dans les préférences.
        AuthResponse authResponse = null;
        String passId = SdkUtils.getSharedPreference(context, "passId", null);
        String passToken = SdkUtils.getSharedPreference(context, "passToken", null);

        // Récupère les données de l'utilisateur à partir du fichier userData.ser.
        UserData userData = null;
        if (context != null) {
            userData = null;
            try {
                String[] fileList = context.fileList();
                if(fileList != null && fileList.length > 0) {
                    for (String fileName : fileList) {
                        // Only userData.ser is read. If it is absent or unreadable, userData stays
                        // null and the response is rebuilt from the two ids alone.
                        if ("userData.ser".equals(fileName)) {
                            SdkLogging.info(TAG_SDK_MANAGER, "Read authResponse from application data");
                            FileInputStream fis = context.openFileInput(fileName);
                            try {
                                ObjectInputStream objectInput = new ObjectInputStream(fis);
                                userData = (UserData) objectInput.readObject();
                                objectInput.close();
                            } finally {
                                fis.close();
                            }
                        }
                    }
                }

            } catch (InvalidClassException e) {
                // InvalidClassException is a subclass of IOException, so this clause must stay
                // before the IOException one. It is raised when the serialized UserData no longer
                // matches the current class, and is only logged as a warning. In every catch,
                // userData remains null.
                SdkLogging.warn(TAG_SDK_MANAGER, "Erreur lors de lecture de l'authResponse sauvée : ", e);
            } catch (IOException e) {
                SdkLogging.error(TAG_SDK_MANAGER, "Erreur lors de lecture de l'authResponse sauvée : ", e);
            } catch (ClassNotFoundException e) {
                SdkLogging.error(TAG_SDK_MANAGER, "L'authResponse en mémoire n'est pas au format prévu : ", e);
            }
        }

        // Si une des valeurs est présente, on construit la réponse et on l'enregistre en mémoire.
        if(!(SdkUtils.isEmptyString(passId) && SdkUtils.isEmptyString(passToken))) {
            // Built even without user data. Passing it through setAuthResponse puts it in memory
            // and, when accepted, writes the preferences and userData.ser again and resets the
            // cookie.
            authResponse = new AuthResponse(passId, passToken, userData);
            setAuthResponse(context, authResponse);
            // et on redonne l'authResponse comme résultat.
            authResponse = sAuthResponse;
        }

        // Null when neither passId nor passToken is stored, even if userData.ser exists. Otherwise
        // this is sAuthResponse after the call, not the built object: if setAuthResponse refused
        // it, the caller gets whatever was in memory before, possibly null.
        return authResponse;
    }

    /**
     * Permet de(s) récupérer le(s) AuthResponse
     * @param context Le context.
     * @return La réponse de l'API pour l'authentification.
     */
    public static AuthResponse getAuthResponse(Context context) {
        // Invariant for this getter and the ones that rely on it: the result is either
        // sAuthResponse or what getAuthResponseFromAppData returns, and that method itself returns
        // sAuthResponse. So a non-null result always means sAuthResponse is non-null, which is why
        // the getters and hasUserData read the field directly after this check. When memory is
        // empty, every call re-reads the preferences and userData.ser.
        return  (sAuthResponse != null) ? sAuthResponse : getAuthResponseFromAppData(context);
    }

    /**
     * Permet de récupérer le passId
     * @param context Le context.
     * @return L'identifiant du compte si utilisateur identifié et sinon null.
     */
    public static String getPassId(Context context) {
        return (getAuthResponse(context) != null) ? sAuthResponse.getPassId() : null;
    }

    /**
     * Permet de récupérer le passToken
     * @param context Le context.
     * @return Le passToken ou null.
     */
    public static String getPassToken(Context context) {
        return (getAuthResponse(context) != null) ? sAuthResponse.getPassToken() : null;
    }

    /**
     * Permet de récupérer l'erreur suite à un appel de WS
     * @param context Le context.
     * @return Le code d'erreur de l'appel au WS.
     */
    public static Integer getErrorCode(Context context) {
        return (getAuthResponse(context) != null) ? sAuthResponse.getErrorCode() : null;
    }

    /**
     * Permet de récupérer le message d'erreur suite à un appel de WS
     * @param context Le context.
     * @return Le message d'erreur de l'appel au WS.
     */
    public static String getErrorMessage(Context context) {
        return (getAuthResponse(context) != null) ? sAuthResponse.getErrorMessage(): null;
    }

    /**
     * Permet de(s) récupérer le(s) UserData
     * @param context Le context.
     * @return L'objet abstrayant l'utilisateur.
     */
    public static UserData getUserData(Context context) {
        return (getAuthResponse(context) != null) ? sAuthResponse.getUserData() : null;
    }

    /**
     * Permet de récupérer l'access_token.
     * @param context Le context.
     * @return L'access_token de l'utilisateur ou null.
     */
    public static String getAccess_token(Context context) {
        // hasUserData and getUserData may each reload from storage when memory is empty.
        return (hasUserData(context)) ? getUserData(context).getAccess_token() : null;
    }

    /*
     * Permet de récupérer l'activation_status. Donne le statut d'activation du compte utilisateur.
     * @param context Le context.
     * @return L'activation_status contenue dans l'objet pass.
     */
    public static String getActivation_status(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getActivation_status() : null;
    }

    /*
     * Permet de récupérer l'auth_level.
     * @param context Le context.
     * @return Le niveau d'authentification contenu dans l'objet pass.
     */
    public static int getAuth_level(Context context)
    {
        // 0 without user data, which is below the level isAuthenticated requires.
        return (hasUserData(context)) ? getUserData(context).getAuth_level() : 0;
    }

    /*
     * Permet de récupérer le cgaNumber.
     * @param context Le context.
     * @return Le cgaNumber de l'utilisateur.
     */
    public static String getCgaNumber(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getCgaNumber() : null;
    }

    /*
   * Permet de récupérer le Person Id.
   * @param context Le context.
   * @return Le personId de l'utilisateur.
   */
    public static String getPersonId(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getPersonId() : null;
    }

    /*
     * Permet de récupérer le cgaNumberWeb.
     * @param context Le context.
     * @return Correspond au cgaNumberWeb.
     */
    public static String getCgaNumberWeb(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getCgaNumberWeb() : null;
    }


    /*
     * Permet de récupérer l'email.
     * @param context Le context.
     * @return Donne l'email associé au compte utilisateur.
     */
    public static String getEmail(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getEmail() : null;
    }

    /*
    * Permet de récupérer l'information supplémentaire.
    * @param context Le context.
    * @return L'extrainfo de l'utilisateur.
    */
    public static String getExtrainfo(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getExtrainfo() : null;
    }

    /*
    * Permet de récupérer le prénom.
    * @param context Le context.
    * @return Le prenom contenu dans l'objet pass.
    */
    public static String getFname(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getFname() : null;
    }

    /*
    * Permet de récupérer le genre.
    * @param context Le context.
    * @return Le genre de l'abonné, 0 si aucune donnée utilisateur.
    */
    public static int getGender(Context context)
    {
        // 0 without user data.
        return (hasUserData(context)) ? getUserData(context).getGender() : 0;
    }

    /*
     * Permet de savoir si l'utilisateur a donné son optin.
     * @param context Le context.
     * @return true si l'optin est donné, sinon false.
     */
    public static boolean is_optin(Context context)
    {
        return (hasUserData(context)) && getUserData(context).is_optin();
    }

    /**
     * Permet de savoir si l'utilisateur est déclaré abonné.
     * @param context Le context.
     * @return true si l'utilisateur est déclaré abonné, sinon false.
     */
    public static boolean isSubscriber(Context context)
    {
        return (hasUserData(context)) && getUserData(context).isSubscriber();
    }

    /*
     * Permet de récupérer le nom.
     * @param context Le context.
     * @return Le nom contenu dans l'objet pass.
     */
    public static String getLname(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getLname() : null;

    }

    /**
     * Permet de récupérer l'éligibilité MACRO.
     * @param context Le context.
     * @return L'éligibilité macro de l'utilisateur.
     */
    public static String getMacroEligibility(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getMacroEligibility() : null;
    }

    /**
     * Permet de récupérer l'éligibilité MICRO.
     * @param context Le context.
     * @return L'éligibilité micro de l'utilisateur.
     */
    public static String getMicroEligibility(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getMicroEligibility() : null;
    }

    /**
     * Permet de récupérer le numero de téléphone portable de l'abonné.
     * @param context Le context.
     * @return Le numéro de portable ou null.
     */
    public static String getMobile_phone(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getMobile_phone() : null;
    }

    /*
     * Permet de récupérer le nickname.
     * @param context Le context.
     * @return Le nickname contenu dans l'objet pass.
     */
    public static String getNickname(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getNickname() : null;
    }

    /*
     * Permet de récupérer la notification par SMS.
     * @param context Le context.
     * @return true si l'utilisateur accepte de recevoir une notification par SMS, sinon false.
     */
    public static boolean isNotification_sms(Context context)
    {
        return (hasUserData(context)) && getUserData(context).isNotification_sms();
    }

    /**
     * Permet de récupérer le code postal.
     * @param context Le context.
     * @return Le code postal de l'abonné ou null.
     */
    public static String getPostal_code(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getPostal_code() : null;
    }

    /**
     * Récuperer le SASBB RIGHTS.
     * @param context Le context.
     * @return la chaîne sasbb_rights de l'utilisateur ou null.
     */
    public static String getSasbb_rights(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getSasbb_rights() : null;
    }

    /**
     * Permet de savoir si le compte de l'utilisateur est activé.
     * @param context Le context.
     * @return true si le compte est activé, sinon false.
     */
    public static boolean isActivated(Context context)
    {
        return (hasUserData(context)) && getUserData(context).isActived();
    }

    /*
     * Permet de récupérer le social_network.
     * @param context Le context.
     * @return Le réseau social si l'utilisateur est connecté via un réseau social.
     */
    public static String getSocial_network(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getSocial_network() : null;
    }

    /*
     * Permet de récupérer le social_ref.
     * @param context Le context.
     * @return La référence du réseau social.
     */
    public static String getSocial_ref(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getSocial_ref() : null;
    }

    /*
     * Permet de récupérer le SubscriberId.
     * @param context Le context.
     * @return Identifiant de l'abonné, -1 si aucune donnée utilisateur.
     */
    public static int getSubscriberId(Context context)
    {
        // -1 without user data, distinct from any positive identifier.
        return (hasUserData(context)) ? getUserData(context).getSubscriberId() : -1;
    }

    /**
     * Permet de récupérer l'Identifiant du compte.
     *
     * @param context Le context.
     * @return L'identifiant du compte, -1 si aucune donnée utilisateur.
     */
    public static int getAccountId(Context context)
    {
        // -1 without user data; isIdentified relies on this to treat the user as not identified.
        return (hasUserData(context)) ? getUserData(context).getAccountId() : -1;
    }

    /**
     * Permet de récupérer le VectCode.
     *
     * @param context Le context.
     * @return Le code Vect de l'utilisateur ou null.
     */
    public static String getVectCode(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getVectCode() : null;
    }

    /*
     * Permet de récupérer l'EPGId_cat5.
     * @param context Le context.
     * @return L'epgid_cat5 de l'utilisateur.
     */
    public static String getEpgid_cat5(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getEpgid_cat5() : null;
    }

    /*
     * Permet de récupérer l'epgid.
     * @param context Le context.
     * @return L'epgid de l'utilisateur.
     */
    public static String getEpgid(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getEpgid() : null;
    }

    /*
    * Permet de récupérer l'epgid_Hybrid.
    * @param context Le context.
    * @return Correspond à l'epgid niveau HYBRID.
    */
    public static String getEpgid_hybrid(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getEpgid_hybrid() : null;
    }

    /*
     * Permet de récupérer l'EPGId_OTT
     * @param context Le context.
     * @return L'epgid OTT de l'utilisateur.
     */
    public static String getEpgid_OTT(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getEpgid_OTT() : null;
    }

    /**
     * Permet de récupérer l'OTT VectCode.
     *
     * @param context Le context.
     * @return Le VectCode OTT de l'utilisateur ou null.
     */
    public static String getVectCode_OTT(Context context)
    {
        return (hasUserData(context)) ? getUserData(context).getVectCode_OTT() : null;
    }


    /**
     * Mémorise en mémoire et dans le cache le profil choisi par l'utilisateur.
     * @param context Permet d'enregistrer le profil dans le cache.
     * @param profile Le profil à mémoriser.
     */
    public static void setProfile(Context context, Profile profile){
        // Kept both in memory and in ProfilesCache, so a restart can restore the choice through
        // getProfile.
        sCurrentProfile = profile;
        ProfilesCache.setProfile(context, profile);
    }

    /**
     * Permet d'effacer le profil enregistré en mémoire.
     */
    public static void clearProfile(){
        // Only the in-memory copy is cleared. The cached profile stays, so the next getProfile
        // call reloads it.
        sCurrentProfile = null;
    }

    /**
     * Retourne le profil actif.
     * @param context Le context.
     * @return Le profil actif de l'utilisateur
     */
    public static Profile getProfile(Context context) {
        // Si le profil en mémoire est vide, le profil est récupéré dans le cache.
        if (sCurrentProfile == null) {
            // If the cache has no profile, null is returned and the cache is queried again on the
            // next call.
            sCurrentProfile = ProfilesCache.getProfile(context);
        }
        return sCurrentProfile;
    }

    /**
     * Permet de récupérer la configuration du SDK fournie en début d'application.
     * @return La configuration SDK.
     */
    public static PassSdkConfig getPassSdkConfig() {
        // Null until setPassSdkConfig runs. The api* and display* methods pass or dereference it,
        // so passSDKStart or setPassSdkConfig must have been called first.
        return sPassSdkConfig;
    }

    /**
     * Authentifie l'utilisateur en utilisant une API d'authentification d'un partenaire externe.
     * @param context Le context.
     * @param login Le login utilisé par l'utilisateur pour l'authentification auprès du partenaire, son adresse e-mail ou
     *              son identifiant chez le partenaire.
     * @param password Le mot de passe utilisé par l'utilisateur pour l'authentification auprès du partenaire.
     * @param partnerId L'identifiant du partenaire configuré au niveau d'un environnement du SSO.
     * @param responseCB Le callback à exécuter à la fin de l'opération
     */
    public static void apiLoginPartner(Context context, String login, String password, String partnerId, PassCallbackInterface.PassCallBackLoginPartner responseCB) {
        PassApiClient.loginPartner(context, sPassSdkConfig, login, partnerId, password, null, responseCB);
    }

    //
    //
    // Ici se trouvent les méthodes de l'API permettant de faire des appels transactionnels sur l'API ou d'ouvrir des webView.
    //
    //

    /**
     * Vérifie la validité et la version du noeud endPoint auquels contacter pour l'exécution des opérations
     * @param context Le context.
     * @param responseCB Le callback à exécuter à la fin de l'opération
     */
    public static void apiVersion(Context context, PassCallbackInterface.PassCallBackVersion responseCB) {
        PassApiClient.version(context, sPassSdkConfig, responseCB);
    }

    /**
     * Vérifie la validité et la version du noeud endPoint auquels contacter pour l'exécution des opérations
     * @param context Le context.
     * @param responseCB Le callback à exécuter à la fin de l'opération
     */
    public static void apiVersionCos(Context context, PassCallbackInterface.PassCallBackVersion responseCB) {
        PassApiClient.version(context, sPassSdkConfig, responseCB);
    }

    /**
     * See {@link PassApiClient#login(Context, PassSdkConfig, String, String, PassCallbackInterface.PassCallBackLogin)}
     */
    public static void apiLogin(Context context, String login, String password, PassCallbackInterface.PassCallBackLogin responseCB) {
        PassApiClient.login(context, sPassSdkConfig, login, password, responseCB);
    }

    /**
     * See {@link PassApiClient#createToken(Context, PassSdkConfig, String, PassCallbackInterface.PassCallBackCreateToken, boolean, boolean)}
     */
    public static void  apiCreateToken(Context context, String passId, PassCallbackInterface.PassCallBackCreateToken responseCB) {
        PassApiClient.createToken(context, sPassSdkConfig, passId, responseCB, false, false);
    }

    /**
     * Permet de creer un nouveau passToken sans utiliser le cache.
     * @param context Le context.
     * @param passId id submit to get a new passToken
     * @param responseCB Le callback à exécuter à la fin de l'opération
     */
    public static void apiCreateTokenNoCache(Context context, String passId, PassCallbackInterface.PassCallBackCreateToken responseCB) {
        // Same call as apiCreateToken except for the first boolean flag, which is true here and,
        // per this method's description, bypasses the cache.
        PassApiClient.createToken(context, sPassSdkConfig, passId, responseCB, true, false);
    }

    /**
     * See {@link PassApiClient#createTokenCos(Context, PassSdkConfig, String, PassCallbackInterface.PassCallBackCreateToken, boolean)}
     */
    public static void apiCreateTokenCos(Context context, String passToken, PassCallbackInterface.PassCallBackCreateToken responseCB) {
        PassApiClient.createTokenCos(context, sPassSdkConfig, passToken, responseCB, false);
    }


    /**
     * Lier ce compte avec un compte existant chez un partenaire externe.
     * @param context Le context.
     * @param partnerId L'identifiant du partenaire configuré au niveau d'un environnement du SSO.
     * @param partnerUserId L'identifiant de l'utilisateur chez le partenaire.
     * @param partnerToken Le token de validation de l'identifiant de l'utilisateur chez le partenaire.
     * @param passId Le passId du compte client.
     * @param passToken Le passToken du compte client.
     * @param responseCB Le callback à exécuter à la fin de l'appel.
     */
    public static void apiLinkPartnerAccount(Context context, String partnerId, String partnerUserId, String partnerToken, String passId, String passToken, PassCallbackInterface.PassCallBackLinkPartnerAccount responseCB) {
        PassApiClient.linkPartnerAccount(context, sPassSdkConfig, partnerUserId, partnerId, passId, passToken, partnerToken, responseCB);
    }

    /**
     * Supprimer une association de compte avec un compte existant chez un partenaire externe.
     * @param context Le context.
     * @param partnerId L'identifiant du partenaire configuré au niveau d'un environnement du SSO.
     * @param partnerUserId L'identifiant de l'utilisateur chez le partenaire.
     * @param passId Le passId du compte client.
     * @param responseCB Le callback à exécuter à la fin de l'appel.
     */
    public static void apiUnlinkPartnerAccount(Context context, String partnerId, String partnerUserId, String passId, PassCallbackInterface.PassCallBackUnlinkPartnerAccount responseCB) {
        PassApiClient.unlinkPartnerAccount(context, sPassSdkConfig, passId, partnerId, partnerUserId, responseCB);
    }

    /**
     * Vérifie s'il existe un compte associé au pseudo (identifiant ou e-mail) transmis.
     *
     * @param context Le context.
     * @param login L'identifiant ou l'e-mail de l'utilisateur.
     * @param responseCB Le callback à exécuter à la fin de l'appel.
     */
    public static void apiCheckExistingAccount(Context context, String login, PassCallbackInterface.PassCallBackCheckExistingAccount responseCB) {
        PassApiClient.checkExistingAccount(context, sPassSdkConfig, login, responseCB);
    }

    /**
     * See {@link ProfileApiClient#getListProfile(Context, PassCallbackInterface.PassCallBackProfileResponse, boolean)}
     */
    public static void apiGetListProfileNoCache(Context context, PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> responseCB) {
        ProfileApiClient.getListProfile(context, responseCB, true);
    }

    /**
     * See {@link ProfileApiClient#getListProfile(Context, PassCallbackInterface.PassCallBackProfileResponse, boolean)}
     */
    public static void apiGetListProfile(Context context, PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> responseCB) {
        ProfileApiClient.getListProfile(context, responseCB, false);
    }

    /**
     * See {@link  ProfileApiClient#getDetailsProfile(Context, String, JSONArray, PassCallbackInterface.PassCallBackProfileResponse, boolean)}
     */
    public static void apiGetDetailsProfileNoCache(Context context, String id, JSONArray fields, PassCallbackInterface.PassCallBackProfileResponse<Profile> responseCB) {
        ProfileApiClient.getDetailsProfile(context, id, fields, responseCB, true);
    }

    /**
     * See {@link ProfileApiClient#getDetailsProfile(Context, String, JSONArray, PassCallbackInterface.PassCallBackProfileResponse, boolean)}
     */
    public static void apiGetDetailsProfile(Context context, String id, JSONArray fields, PassCallbackInterface.PassCallBackProfileResponse<Profile> responseCB) {
        ProfileApiClient.getDetailsProfile(context, id, fields, responseCB, false);
    }

    /**
     * @deprecated Use {@link #apiCreateProfile(Context, JSONObject, PassCallbackInterface.PassCallBackProfileResponse)} instead. Uses json as a string type parameter.
     */
    @Deprecated
    public static void apiCreateProfile(Context context, String profileJson, PassCallbackInterface.PassCallBackProfileResponse<Profile> responseCB) {
        try {
            // A null string is passed on as a null object. Text that is not valid JSON is only
            // logged, and responseCB is never called.
            JSONObject json = profileJson == null ? null : new JSONObject(profileJson);
            ProfileApiClient.createProfile(context, json, responseCB);
        } catch (JSONException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "The data can't be converted to JSON: data=[" + profileJson + "] ", e);
        }
    }

    /**
     * See {@link ProfileApiClient#createProfile(Context, JSONObject, PassCallbackInterface.PassCallBackProfileResponse)}
     */
    public static void apiCreateProfile(Context context, JSONObject profileJson, PassCallbackInterface.PassCallBackProfileResponse<Profile> responseCB) {
        ProfileApiClient.createProfile(context, profileJson, responseCB);
    }

    /**
     * @deprecated Use {@link #apiUpdateProfile(Context, String, JSONObject, PassCallbackInterface.PassCallBackProfileResponse)} instead. Uses json as a string type parameter.
     */
    @Deprecated
    public static void apiUpdateProfile(Context context, String id, String profileJson, PassCallbackInterface.PassCallBackProfileResponse<Void> responseCB) {
        try {
            // A null string is passed on as a null object. Invalid JSON is only logged, and
            // responseCB is never called.
            JSONObject json = profileJson == null ? null : new JSONObject(profileJson);
            ProfileApiClient.updateProfile(context, id, json, responseCB);
        } catch (JSONException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "The data can't be converted to JSON: data=[" + profileJson + "] ", e);
        }
    }

    /**
     * See {@link ProfileApiClient#updateProfile(Context, String, JSONObject, PassCallbackInterface.PassCallBackProfileResponse)}
     */
    public static void apiUpdateProfile(Context context, String id, JSONObject profileJson, PassCallbackInterface.PassCallBackProfileResponse<Void> responseCB) {
        ProfileApiClient.updateProfile(context, id, profileJson, responseCB);
    }

    /**
     * See {@link ProfileApiClient#deleteProfile(Context, String, PassCallbackInterface.PassCallBackProfileResponse)}
     */
    public static void apiDeleteProfile(Context context, String id, PassCallbackInterface.PassCallBackProfileResponse<Void> responseCB) {
        ProfileApiClient.deleteProfile(context, id, responseCB);
    }

    /**
     * See {@link ProfileApiClient#getListAvatar(Context, PassCallbackInterface.PassCallBackProfileResponse, boolean)}
     */
    public static void apiGetListAvatarNoCache(Context context, PassCallbackInterface.PassCallBackProfileResponse<JSONObject> responseCB) {
        ProfileApiClient.getListAvatar(context, responseCB, true);
    }

    /**
     * See {@link ProfileApiClient#getListAvatar(Context, PassCallbackInterface.PassCallBackProfileResponse, boolean)}
     */
    public static void apiGetListAvatar(Context context, PassCallbackInterface.PassCallBackProfileResponse<JSONObject> responseCB) {
        ProfileApiClient.getListAvatar(context, responseCB, false);
    }

    /**
     * See {@link ProfileApiClient#profileVersion(Context, PassCallbackInterface.PassCallBackVersion)}
     */
    public static void apiProfileVersion(Context context, PassCallbackInterface.PassCallBackVersion responseCB) {
        ProfileApiClient.profileVersion(context, responseCB);
    }

    /**
     * Ouverture de la page d'authentification par défaut
     *
     * @param activity Activité demandant l'affichage de la page d'authentification (dernière page affichée)
     * @param fragment Fragment demandant l'affichage de la page d'authentification (dernière page affichée)
     * ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     * @param email E-mail par défaut.
     */
    public static void displayAuthenticationView(Activity activity, Fragment fragment, int requestCode, String email) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'authentification.");

        Map<String, Serializable> addedExtras = new HashMap<>();
        if (email != null) {
            // Only null is left out here, so an empty e-mail is still sent as an extra.
            addedExtras.put("email", email);
        }
        openWebView(activity, fragment, WebViewDefinition.Pass.Authentication, requestCode, addedExtras);
    }

    /**
     * Ouverture de la page d'authentification COS pour l'utilisateur
     *
     * @param activity Activité demandant l'affichage de la page d'authentification (dernière page affichée)
     * @param fragment Fragment demandant l'affichage de la page d'authentification (dernière page affichée)
     * ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     * @param cosZone La zone à utiliser lors de la connexion cos.
     * @param email E-mail par défaut.
     */
    public static void displayAuthenticationCosView(Activity activity, Fragment fragment, int requestCode, int cosZone, String email) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'authentification COS pour la zone [" + cosZone + "].");

        Map<String, Serializable> addedExtras = new HashMap<>();
        // Always sent. The int is boxed to Integer, which satisfies the Serializable value type of
        // the map.
        addedExtras.put("cosZone", cosZone);
        if (email != null) {
            addedExtras.put("email", email);
        }
        openWebView(activity, fragment, WebViewDefinition.CanalOverseas.Authentication, requestCode, addedExtras);
    }

    /**
     * Ouverture de la page de mot de passe perdu par défaut
     * @param activity Activité demandant l'affichage de la page de mot de passe perdu (dernière page affichée)
     * @param fragment Fragment demandant l'affichage de la page de mot de passe perdu (dernière page affichée)
     * ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     * @param email E-mail par défaut.
     */
    public static void displayLostPasswordView(Activity activity, Fragment fragment, int requestCode, String email) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de mot de passe perdu avec l'e-mail [" + email + "].");

        Map<String, Serializable> addedExtras = new HashMap<>();
        // Unlike the authentication view, an empty e-mail is left out as well as null.
        if(!SdkUtils.isEmptyString(email)) {
            addedExtras.put("email", email);
        }
        openWebView(activity, fragment, WebViewDefinition.Pass.LostPassword, requestCode, addedExtras);
    }

    /**
     * Ouverture de la page de changement de mot de passe par défaut.
     *
     * @param activity Activité demandant l'affichage du changement de mot de passe.
     * @param fragment Fragment demandant l'affichage du changement de mot de passe
     *                 ou null si la demande vient d'un Activité.
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayPasswordChangeView(Activity activity, Fragment fragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de changement de mot de passe.");

        // With no identified user the view is not opened. SdkProtocolActivity instead returns
        // result code 2250 for the caller's request code, the same code used by the other views
        // that need an identified user.
        if(isIdentified(activity)) {
            openWebView(activity, fragment, WebViewDefinition.Pass.ChangePassword, requestCode, null);
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
            startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.USER_IS_UNKNOWN);
        }
    }

    /**
     * Ouverture de la page de changement d'e-mail par défaut.
     *
     * @param activity Activité demandant l'affichage du changement d'e-mail.
     * @param fragment Fragment demandant l'affichage du changement d'e-mail
     *                 ou null si la demande vient d'un Activité.
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayChangeEmailView(Activity activity, Fragment fragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de changement d'e-mail.");

        if(isIdentified(activity)) {
            openWebView(activity, fragment, WebViewDefinition.Pass.ChangeEmail, requestCode, null);
        } else {
            // Same 2250 result as the other views when no user is identified; nothing is logged in
            // this case.
            startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.USER_IS_UNKNOWN);
        }
    }

    /**
     * Si le compte de l'utilisateur connecté n'est pas activé, une alerte est affichée.
     *
     * Sinon la méthode envoie un résultat en ActivityResult.
     *
     * @param activity Activité demandant l'affichage de l'alerte de compte non activé.
     * @param fragment Fragment demandant l'affichage de l'alerte de compte non activé
     *                 ou null si la demande vient d'un Activité.
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayActivationAlert(Activity activity, Fragment fragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de l'alert de compte non activé.");

        if(isIdentified(activity)) {
            UserData userData = getUserData(activity);
            // Missing user data is treated like an active account: result 2249 is returned and no
            // alert is shown.
            if (userData == null || userData.isActived()) {
                SdkLogging.info(TAG_SDK_MANAGER, "Le compte de l'utilisateur est actif. Pas d'ouverture de l'alert.");
                startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.NOT_INACTIVE_ACCOUNT);
            } else {
                PassAlertDialog.showInactiveAccountAlert(activity, fragment, requestCode);
            }
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de l'alert.");
            startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.USER_IS_UNKNOWN);
        }
    }

    /**
     * Ouverture de la page de contrôle d'accès abonné par défaut.
     *
     * @param activity Activité demandant l'affichage du contrôle d'accès abonné.
     * @param fragment Fragment demandant l'affichage du contrôle d'accès abonné
     *                 ou null si la demande vient d'un Activité.
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayAccessControlView(Activity activity, Fragment fragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de contrôle d'accès abonné.");

        if(isIdentified(activity)) {
            openWebView(activity, fragment, WebViewDefinition.Pass.AccessControl, requestCode, null);
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
            startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.USER_IS_UNKNOWN);
        }
    }

    /**
     * Ouverture de la page d'inscription par défaut.
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayRegistrationView(Activity activity, Fragment fragment, int requestCode) {
        // For MYCANAL_FRANCE_V2 this always opens the new registration page instead. Reading the
        // app type requires the configuration to be set.
        if(sPassSdkConfig.getConfigAppType() == PassSdkConfig.AppType.MYCANAL_FRANCE_V2) {
            displayNewRegistrationView(activity, fragment, requestCode);
            return;
        }

        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'inscription en 2 étapes.");
        openWebView(activity, fragment, WebViewDefinition.Pass.Registration, requestCode, null);
    }

    /**
     * Ouverture de la nouvelle page d'inscription par défaut.
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayNewRegistrationView(Activity activity, Fragment fragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la nouvelle webview d'inscription.");
        openWebView(activity, fragment, WebViewDefinition.Pass.NewRegistration, requestCode, null);
    }

    /**
     * Ouverture de la page d'inscription en une seule étape.
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayOneStepRegistrationView(Activity activity, Fragment fragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'inscription en une seule étape.");
        openWebView(activity, fragment, WebViewDefinition.Pass.OneStepRegistration, requestCode, null);
    }

    /**
     * Ouvre la page d'envoi d'activation au client, en méthode POST.
     *
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'une Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displaySendActivation(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, SendActivation.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skin", sPassSdkConfig.getConfigAppType().getTheme());
        intent.putExtra("webview", WebViewDefinition.Pass.SendActivation);
        intent.putExtra("platform", sPassSdkConfig.getConfigAppType());
        intent.putExtra("media", sPassSdkConfig.getMedia());
        intent.putExtra("vect", sPassSdkConfig.getVect());
        // This extra and the POST method are the only differences from displaySendEmailActivation,
        // which sends the same page without them.
        intent.putExtra("p@ssSdkInternRequiredParam_321", 2052);
        intent.putExtra("methodRequest", "POST");
        startIntent(activity, intent, requestCode, fragment);
    }

    /**
     * Ouvre la page d'envoi d'un mail d'activation au client.
     *
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'une Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    private static void displaySendEmailActivation(Activity activity, Fragment fragment, int requestCode) {
        // Webview de la page sendActivation.
        Intent intent = new Intent(activity, SendActivation.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skin", sPassSdkConfig.getConfigAppType().getTheme());
        intent.putExtra("webview", WebViewDefinition.Pass.SendActivation);
        intent.putExtra("platform", sPassSdkConfig.getConfigAppType());
        intent.putExtra("media", sPassSdkConfig.getMedia());
        intent.putExtra("vect", sPassSdkConfig.getVect());
        // Lancement de la WebView.
        startIntent(activity, intent, requestCode, fragment);
    }

    /**
     * Ouvre la page d'activation par défaut du compte de l'utilisateur.
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayActivationView(Activity activity, Fragment fragment, int requestCode) {
        if(!isIdentified(activity)) {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
            startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.USER_IS_UNKNOWN);
        } else {
            // MYCANAL_SUISSE always gets the e-mail activation. Other types get it only for
            // subscribers, and everyone else gets the SMS activation page.
            switch(sPassSdkConfig.getConfigAppType()) {
                case MYCANAL_SUISSE:
                    SdkLogging.debug(TAG_SDK_MANAGER, "Utilisateur Suisse: Demande d'ouverture de la webview d'activation par email.");
                    displaySendEmailActivation(activity, fragment, requestCode);
                    break;
                default:
                    // Pour les autres types d'application
                    if(isSubscriber(activity)) {
                        SdkLogging.debug(TAG_SDK_MANAGER, "Utilisateur abonné: Demande d'ouverture de la webview d'activation par email.");
                        displaySendEmailActivation(activity, fragment, requestCode);
                    } else {
                        SdkLogging.debug(TAG_SDK_MANAGER, "Utilisateur prospect: Demande d'ouverture de la webview d'activation par sms.");
                        openWebView(activity, fragment, WebViewDefinition.Pass.SmsActivation, requestCode, null);
                    }
                    break;
            }
        }
    }

    /**
     * Ouverture de la webview OAuth2 d'un partenaire
     *
     * @param activity Activité demandant l'affichage de la webview
     * @param fragment Fragment demandant l'affichage de la webview
     * ou null si la demande vient d'une activité
     * @param partner Partenaire tels que décrit dans la documentation. Ne peut être null.
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     * d'identifier la demande lors du onActivityResult.
     */
    public static void displayOauth2WebView(Activity activity, Fragment fragment, Partner partner, int requestCode) {
        // Checked before any intent is built. This view receives only the partner extra, without
        // the skin, platform, media or vect extras that openWebView adds.
        if (partner == null) {
            throw new IllegalArgumentException("Partner can't be null");
        }
        Intent intent = new Intent(activity, OAuth2WebViewActivity.class);
        intent.putExtra("partner", partner);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Lance une activité quelconque.
     * @param activity L'activité d'appel
     * @param intent L'intention d'action.
     * @param requestCode Le code de requête pour le ActivityResult
     * @param fragment Le fragment d'appel ou null si la méthode est appelée par une activité.
     */
    private static void startIntent(Activity activity, Intent intent, int requestCode, Fragment fragment) {
        // When a fragment is given, it starts the activity so that the result is delivered to the
        // fragment's onActivityResult rather than only to the activity's.
        if(fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Ouvre la WebView avec les extras optionnels.
     * @param context Le context
     * @param fragment Le fragment d'appel ou null si la méthode est appelée par l'activité conteneur.
     * @param webViewDefinition L'id de la webview à ouvrir
     * @param requestCode le code de requête pour le ActivityResult
     * @param addedExtras Les données optionnelles à ajouter.
     */
    private static void openWebView(Activity context, Fragment fragment, WebViewDefinition webViewDefinition, int requestCode, Map<String, Serializable> addedExtras) {
        Intent intent = new Intent(context, webViewDefinition.getWebViewClass());
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skin", sPassSdkConfig.getConfigAppType().getTheme());
        intent.putExtra("webview", webViewDefinition);
        intent.putExtra("platform", sPassSdkConfig.getConfigAppType());
        intent.putExtra("media", sPassSdkConfig.getMedia());
        intent.putExtra("vect", sPassSdkConfig.getVect());

        // Insertion des données optionnelles supplémentaires.
        if(addedExtras != null) {
            // Added after the standard extras, so an added key with the same name replaces the
            // standard value.
            for(Map.Entry<String, Serializable> addedExtra : addedExtras.entrySet()) {
                intent.putExtra(addedExtra.getKey(), addedExtra.getValue());
            }
        }

        startIntent(context, intent, requestCode, fragment);
    }

    /**
     * Ouverture du SdkProtocol et envoi d'une réponse à l'application appelante.
     * @param activity Activité demandant l'affichage du formulaire
     * @param fragment Fragment demandant l'affichage du formulaire
     *                 ou null si la demande vient d'un Activité
     * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
     *                    d'identifier la demande lors du onActivityResult.
     * @param resultCode Code de résultat du p@ss en réponse à la demande.
     */
    private static void startSdkProtocolIntentForResult(Activity activity, Fragment fragment, int requestCode, int resultCode) {
        Intent intent = new Intent(activity, SdkProtocolActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request and result codes travel as extras so that SdkProtocolActivity can send the
        // given result back under the caller's request code.
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", resultCode);

        if(fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Further webviews, opened with the same extras and onActivityResult conventions as the
     * display methods.
     */
    public static class WebViews {

        private WebViews() { }

        /**
         * Ouverture de la page d'inscription avec login + mot de passe.
         *
         * @param activity Activité demandant l'affichage du formulaire
         * @param fragment Fragment demandant l'affichage du formulaire
         *                 ou null si la demande vient d'un Activité
         * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
         * d'identifier la demande lors du onActivityResult.
         */
        public static void loginPwdRegistration(Activity activity, Fragment fragment, int requestCode) {
            SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'inscription avec login+password.");
            openWebView(activity, fragment, WebViewDefinition.Pass.LoginPwdRegistration, requestCode, null);
        }

        /**
         * Ouverture de la page de complétion du compte de l'utilisateur.
         *
         * @param activity Activité demandant l'affichage du formulaire
         * @param fragment Fragment demandant l'affichage du formulaire
         *                 ou null si la demande vient d'un Activité
         * @param requestCode Code de requête tel que défini par le client du SDK. Permet à l'application
         * d'identifier la demande lors du onActivityResult.
         */
        public static void completeInfo(Activity activity, Fragment fragment, int requestCode) {
            SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de complétion de compte.");

            if(isIdentified(activity)) {
                if(SdkUtils.isIncompleteAccountFromAuthResponse(activity)) {
                    openWebView(activity, fragment, WebViewDefinition.Pass.CompleteInfo, requestCode, null);
                } else {
                    SdkLogging.info(TAG_SDK_MANAGER, "Le compte de l'utilisateur n'est pas à compléter.");
                    // The account needs no completion: result 2139 is returned instead of opening
                    // the view.
                    startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.ACCOUNT_ALREADY_COMPLETED);
                }
            } else {
                SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
                startSdkProtocolIntentForResult(activity, fragment, requestCode, ResultCode.USER_IS_UNKNOWN);
            }
        }
    }

    public static class WsPass {
        private WsPass() { }

        public static void addPersonIdToAccount(Context context, PassCallbackInterface.PassCallBackAddPersonIdToAccount responseCb) {
            // The pass token comes from the stored response, possibly reloaded from storage, and
            // is null when none is stored. It is passed on as is.
            PassApiClient.addPersonIdToAccount(context, sPassSdkConfig, PassManager.getPassToken(context), responseCb);
        }

        public static void createAccount(Context context, CreateAccountRequest request, PassCallbackInterface.PassCallBackCreateAccount responseCb) {
            PassApiClient.createAccount(context, sPassSdkConfig, request, responseCb);
        }
    }

    public static class WsKiss {
        private WsKiss() { }

        public static void subscriptions(Context context, PassCallbackInterface.PassCallBackSubscriptions responseCb) {
            // Same pass token lookup as in WsPass: null when no response is stored.
            KissApiClient.subscriptions(context, sPassSdkConfig, PassManager.getPassToken(context), responseCb);
        }
    }
}

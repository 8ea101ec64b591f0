package fr.evrenex.cansso.sdkandroid.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.RequestCode;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import unnamed.FacebookLoginManager;

public class SdkUtils {
	public static final String TAG = "PassSdkUtils";
    private static final String SHARED_PREF_FILENAME = "passSdk.xml";

	/**
	 * readLine drops line terminators, so lines are joined with no separator. Bytes are decoded
	 * with the platform default charset. On an IOException the text read so far is returned.
	 */
	public static String inputStreamToString(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		
		try {
			while ((line = bufferedReader.readLine()) != null){
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			SdkLogging.error(TAG, "Une erreur s'est produite lors de la lecture d'un InputStream.", e);
		}
		
		return stringBuilder.toString();
	}
	
	public static String getRequestCodeStr(int requestCodeInt) {
		String requestCodeStr = getIntConstFromCodeStr(RequestCode.class, requestCodeInt);
        // Falls back to a readable "not handled" message instead of null, so callers can log the
        // result directly.
        return requestCodeStr != null ? requestCodeStr : "requestCode=[" + requestCodeInt + "] non géré";
	}
	
    public static String getResultCodeStr(int resultCodeInt) {
        String resultCodeStr = getIntConstFromCodeStr(ResultCode.class, resultCodeInt);
        return resultCodeStr != null ? resultCodeStr : "resultCode=[" + resultCodeInt + "] non géré";
    }

    /**
     * Permet d'extraire le nom d'une constante à partir de sa valeur pour les constantes de types int déclarées en public static final
     *
     * @param clazz Classe qui contient la constante dont on désire le nom sous forme de chaîne
     * @param codeInt Code de la constante à rechercher
     * @return null si le code n'a pas pu être trouvé, le nom de la constante sinon
     */
    private static String getIntConstFromCodeStr(Class<?> clazz, int codeInt) {
        int fieldType;
        String fieldName = null;

        // Only public static final fields are checked. getInt throws for non-integer constants,
        // which are skipped. The receiver is null because the fields are static. If two constants
        // share a value, the first one in getDeclaredFields order wins, and that order is not
        // guaranteed.
        for (Field field : clazz.getDeclaredFields()) {
            fieldType = field.getModifiers();
            // On vérifie que le field représente une constante de la bonne signature
            if (Modifier.isStatic(fieldType) && Modifier.isPublic(fieldType) && Modifier.isFinal(fieldType)) {
                try {
                    // On compare la valeur de la constante au code recherché
                    if (field.getInt(null) == codeInt) return field.getName();
                } catch (Exception ignore) {
                    // Constante non entière : ignorée
                }
            }
        }

        // Returns null when no constant matches.
        return fieldName;
    }
	
	public static String getResStr(Context context, String resName) {
		String resStr;
		Resources resources = context.getResources();
		
		// The resource is looked up by name at runtime, so a missing name yields id 0. The method
		// then returns null and logs, instead of throwing.
		int resId = resources.getIdentifier(resName, "string", context.getPackageName());
        String message = "Impossible de trouver la string ["+resName+"] dans les ressources !";
		
		if (resId != 0)	{ resStr = resources.getString(resId); }
		else {
			resStr = null;
            SdkLogging.error(TAG, message);
        }

		return resStr;
	}

    public static int getResInt(Context context, String resourceName, int defaultValue) {
        String stringValue = getResStr(context, resourceName);
        // The default is returned both when the resource is missing and when it is not an integer,
        // e.g. "30" gives 30 but "abc" keeps the default.
        if (stringValue == null) return defaultValue;
        // On tente la conversion
        try {
            defaultValue = Integer.parseInt(stringValue);
        } catch (NumberFormatException e) {
            SdkLogging.error(TAG, "Impossible de transformer en entier la ressource "
                               + "[" + resourceName + "]"
                               + "=["+stringValue+"] : ", e);
        }
        return defaultValue;
    }

    public static String getEnvRelatedResStr(Context context, String baseResName) {
	    // %ENV% is replaced by the current platform name. When no resource exists for that
	    // platform, the PROD variant is tried.
	    String result = getResStr(context, baseResName.replace("%ENV%", PassManager.getPassSdkConfig().getConfigPlatform().name()));
        if (result == null) { // Si la valeur n'a pas été trouvée pour l'environnement actuel, on tente la version PROD
            result = getResStr(context, baseResName.replace("%ENV%", PassSdkConfig.Platform.PROD.name()));
        }
        return result;
    }
	
	public static String[] getResStrArray(Context context, String resName) {
		String[] resStrArray;
		Resources resources = context.getResources();
		int resId = resources.getIdentifier(resName, "array", context.getPackageName());

		if (resId != 0)
			resStrArray = resources.getStringArray(resId);
		else {
			// A missing array gives null here, whereas getResIntegerArray returns an empty array.
			resStrArray = null;
			SdkLogging.error(TAG, "Impossible de trouver l'array ["+resName+"] dans les ressources !");
		}
		
		return resStrArray;
	}

    public static int[] getResIntegerArray(Context context, String resName) {
        int[] resIntArray;
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(resName, "array", context.getPackageName());

        if (resId != 0) {
            resIntArray = resources.getIntArray(resId);
        }
        else {
            resIntArray = new int[0];
            SdkLogging.error(TAG, "Impossible de trouver l'array ["+resName+"] dans les ressources !");
        }

        return resIntArray;
    }

	/**
	 * Indique si le domaine du lien (après le préfixe du schéma, 8 caractères pour https://, 7 sinon) est égal à la chaîne passée en paramètre
	 */
	public static boolean isPassLink(String linkSemantic, String link) {
		int prefixLength = link.startsWith("https://") ? 8 : 7;
		int indexTldStart = link.indexOf('/', prefixLength);
		String domain;
		
		if (indexTldStart > 0) domain = link.substring(prefixLength, indexTldStart); 
		else domain = link.substring(prefixLength);
		
		return domain.equals(linkSemantic);
	}
	
	public static Spanned formatMessage(String message) {
		// ~br~ must be replaced before Html.fromHtml parses the text.
		message = message.replace("~br~", "<br/>");
		// utilisation ~slash~ car le Parser HTML sanitize le '/' présent dans un Tag HTML personnalisé.
		message = message.replace("~slash~", "/");
		// Espace insécable car la ponctuation forte doit commencer par une espace insécable en français
		message = message.replace(" :", "&nbsp;:");
		
		return Html.fromHtml(message);
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		boolean		retVal = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager)context.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Any exception, including a missing ConnectivityManager, makes the method report
			// offline.
			if (cm.getActiveNetworkInfo() != null && 
					cm.getActiveNetworkInfo().isConnectedOrConnecting())
				retVal = true;
		} catch (Exception e) {}
		
		return  retVal;
	}
	
	/**
	 * Extrait le domaine (deux derniers niveaux précédés d'un point) de l'hôte d'une URL
	 * @return le domaine, ou null s'il n'a pas pu être extrait
	 */
	public static String getDomain(String url) {
        String domain = null;
        if (url != null && !url.trim().isEmpty()) {
            try {
                String[] splitedUrl = url.split("/")[2].split("\\.");
                int endIndex = splitedUrl.length - 1;
                domain = "." + splitedUrl[endIndex - 1] + "." + splitedUrl[endIndex];
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                SdkLogging.warn(TAG, "Pas possible d'extraire un domaine de ["+ url+"]!");
            }
        }
		return domain;
	}

    public static String getSharedPreference(Context context, String sharedPreferenceName, String dfltVal) {
        // Si la préférence est absente, retourne la valeur par défaut
        return context.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE)
                      .getString(sharedPreferenceName, dfltVal);
    }

    public static void setSharedPreference(Context context, String sharedPreferenceName, String value) {
            // apply() writes asynchronously, so the new value is visible in memory at once but may
            // not be on disk yet.
            context.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE)
                   .edit()
                   .putString(sharedPreferenceName, value)
                   .apply();
    }

    public static void removeSharedPreference(Context context, String sharedPreferenceName) {
        context.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE)
               .edit()
               .remove(sharedPreferenceName)
               .apply();
    }

    /**
     * Utilisée pour vérifier si une chaine donnée est nulle, vide ou ne contenant que des espaces
     * @param charSequence chaine à tester
     * @return <tt>true</tt> si la chaine est vide ou nulle, <tt>false</tt> sinon
     */
    public static boolean isEmptyString(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return true;
        }

        // Returns true for null, for an empty string, or when every character is whitespace, e.g.
        // "  \t".
        final int len = charSequence.length();
        for(int i = 0; i < len; i++) {
            if (!Character.isWhitespace(charSequence.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getVersionForWebviews(Context context) {
        String version = getResStr(context, "passSdk.VERSION");
        // The minor part is padded to two digits: "2.5" gives "2.05" and "2.12" stays "2.12". Any
        // third part is dropped. The version string must contain a dot.
        String[] versions = version.split("\\.");
        String minorVersion = versions[1];
        return versions[0] + "." + (minorVersion.length() == 1 ? "0" + minorVersion : minorVersion);
    }

    /**
     * Permet de déconnecter l'utilisateur du SDK <br/>
     * Efface les informations d'authentification présentes sur le smartphone ainsi que les données relatives à l'utilisateur
     * @param context Contexte de l'application
     */
    public static boolean logoutUserFromSdk(Context context) {
        // Clearing happens only when userData.ser exists; otherwise nothing is cleared and false
        // is returned.
        for (String fileName : context.fileList()) {
            if ("userData.ser".equals(fileName)) {
                context.deleteFile("userData.ser");
                // The return value reflects only clearing the auth response. Social logouts and
                // cookie removal do not affect it.
                boolean authResponseCleared = PassManager.setAuthResponse(context, null);
                googleLogout(context);
                facebookLogout();
                // Suppression des cookies des webviews
                try {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
                    cookieSyncManager.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();

                    // From Lollipop the newer removeAllCookies is called as well. Cookie errors
                    // are swallowed so logout still completes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        removeAllCookiesLollipop();
                    }

                    cookieSyncManager.stopSync();
                } catch (Exception ignore) {}

                return authResponseCleared;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void removeAllCookiesLollipop() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static void facebookLogout() {
        FacebookLoginManager facebookLoginManager = FacebookLoginManager.getInstance();
        if (facebookLoginManager != null) {
            FacebookLoginManager.logOut();
        } else {
            SdkLogging.error("PassSdkManager", "facebookLogout: Impossible d'instancier le login manager");
        }
    }

    /**
     * Permet de se déconnecter de Google
     */
    private static void googleLogout(Context context) {
        String access_token = PassManager.getAccess_token(context);
        // A token is revoked only when the session came from the "GP" social network
        // (case-insensitive). Failures are logged, not rethrown.
        if (access_token != null && "GP".equalsIgnoreCase(PassManager.getSocial_network(context))) {
            try {
                GoogleAuthUtil.clearToken(context, access_token);
            } catch (GooglePlayServicesAvailabilityException playServicesException) {
                SdkLogging.error("PassSdkManager", "GooglePlayServices n'est pas disponible: ", playServicesException);
            } catch (GoogleAuthException authException) {
                SdkLogging.error("PassSdkManager", "Erreur d'authentification à Google: ", authException);
            } catch (IOException ioException) {
                SdkLogging.error("PassSdkManager", "Une erreur non prévue s'est produite pendant la déconnexion à Google: ", ioException);
            }
        }
    }

    /**
     * Retourne le timeout du SDK (en secondes) lu dans les ressources, "20" par défaut
     */
    @Deprecated
    public static String getTimeout(Context context) {
        String raw_timeout = getResStr(context, "passSdk.connectTimeout");
        if(raw_timeout == null)
            raw_timeout = "20";
        return raw_timeout;
    }

    /**
     * Unlike getResInt, a non-numeric resource makes parseInt throw NumberFormatException here.
     */
    public static int getIntTimeoutInSeconds(Context context) {
        return Integer.parseInt(getTimeout(context));
    }

    /**
     * Indique si le compte contenu dans l'AuthResponse contenu dans l'instance de
     * PassManager exige que l'utilisateur complète les informations dans le formulaire
     * @param context Contexte de l'application
     * @return true si les informations doivent être complétées, false sinon
     */
    public static boolean isIncompleteAccountFromAuthResponse(Context context) {
        // binarySearch requires this resource array to be sorted ascending. A missing array is
        // empty, so the result is false.
        int[] apiCodesIncompleteInfo = getResIntegerArray(context, "passSdk_completeInfo_on_api");
        // S'il n'y a pas de code ou que le code d'erreur n'indique pas la nécessité de formulaire, il est faux, sinon vrai
        return Arrays.binarySearch(apiCodesIncompleteInfo, PassManager.getAuthResponse(context).getErrorCode()) >= 0;
    }
}

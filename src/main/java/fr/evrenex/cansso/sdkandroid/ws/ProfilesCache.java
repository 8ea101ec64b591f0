package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;
import android.content.SharedPreferences;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Caches raw web service replies in a private SharedPreferences file. Each entry uses two keys:
 * name + "_result" for the reply and name + "_timestamp" for the write time in milliseconds.
 */
public class ProfilesCache {

	public static final String TAG = "ProfilesCacheClient";
	// Le nom du fichier des SharedPreference
	private static final String PROFILE_SHARED_PREF_FILENAME = "pass_profileSdk.xml";

	public static void setDetailsProfileCache(Context context, String responseString,
											  ProfileResponse<Profile> profileResponse) {
		if (responseString != null) {
			// le resultat n'est pas encore stocke dans le cache, on le sauvegarde
			SdkLogging.info(TAG, "Sauvegarde du profil de l'utilisateur.");

			// le profil de l'utilisateur
			Profile profile = profileResponse.getResponse();
			// A reply without a profile is saved under "detailsProfile_" with an empty token,
			// which a read for a real token never finds.
			String profileToken = "";
			if (profile != null) {
				profileToken = profile.getProfileToken();
			}
			setProfileSharedPreference(context, "detailsProfile_"
					+ profileToken, responseString);
		} else {
			SdkLogging.error(TAG, "Erreur lors de la sauvegarde du profil");
		}

	}

	public static void setListProfileCache(Context context, String responseString) {
		if (responseString != null) {
			// le resultat n'est pas encore stocke dans le cache, on le sauvegarde
			SdkLogging.info(TAG, "Sauvegarde des profils de l'utilisateur.");

			// les profils de l'utilisateur

			setProfileSharedPreference(context, "listProfile", responseString);
		} else {
			SdkLogging.error(TAG, "Erreur lors de la sauvegarde des profils");
		}
	}

	public static void setListAvatarCache(Context context, String responseString) {
		if (responseString != null) {
			// le resultat n'est pas encore stocke dans le cache, on le sauvegarde
			SdkLogging.info(TAG, "Sauvegarde des avatars de l'utilisateur.");

			// les avatars de l'utilisateur
			setProfileSharedPreference(context, "listAvatar", responseString);
		} else {
			SdkLogging.error(TAG, "Erreur lors de la sauvegarde des avatars");
		}
	}

	public static ProfileResponse<Profile> getDetailsProfileCache(Context context,
																  String profileToken, boolean onlyValidCache) {
		ProfileResponse<Profile> profileResponse = null;

		boolean cacheValid = true;
		if (onlyValidCache) {
			// verification de la validité du cache : si cache < cacheTimestamp
			// = cacheValide
			long cacheTimestamp =
					getTimestampProfileSharedPreference(context,
							"detailsProfile_" + profileToken, 0);
			long now = System.currentTimeMillis();
			// The entry counts only if it was written within the last cacheDurationMinutes. With
			// 5, the delay is 5 * 60 * 1000 = 300000 ms. The product is computed in int before
			// widening, so durations above 35791 minutes overflow. A non-numeric resource throws
			// NumberFormatException.
			long cacheExpirationDelay =
					60 * 1000
							* Integer.parseInt(SdkUtils.getResStr(context,
							"passSdk.profile.cacheDurationMinutes"));
			// le timestamp du cache est valide
			cacheValid =
					cacheTimestamp >= now - cacheExpirationDelay
							&& cacheTimestamp <= now;
		}

		// When onlyValidCache is false no check is made, and a response is built from a null
		// string if nothing was stored.
		if (cacheValid) {
			// le resultat se trouve dans le cache, on met à jour la variable
			// de retour
			SdkLogging.info(TAG, "Recuperation des details du profil depuis le cache");

			String sharedPreference =
					getResultProfileSharedPreference(context, "detailsProfile_"
							+ profileToken, null);

			SdkLogging.debug(TAG, "DetailsProfile response : "
					+ sharedPreference);

			profileResponse = new ProfileResponse<Profile>(sharedPreference,
					ProfileResponse.FormatProfileObject(sharedPreference));
		}

		return profileResponse;
	}

	public static ProfileResponse<List<Profile>> getListProfileCache(Context context,
																	 boolean onlyValidCache) {
		ProfileResponse<List<Profile>> profileResponse = null;

		boolean cacheValid = true;
		if (onlyValidCache) {
			// verification de la validité du cache : si cache < cacheTimestamp
			// = cacheValide
			long cacheTimestamp =
					getTimestampProfileSharedPreference(context, "listProfile", 0);
			long now = System.currentTimeMillis();
			long timeout =
					60 * 1000
							* Integer.parseInt(SdkUtils.getResStr(context,
							"passSdk.profile.cacheDurationMinutes"));
			// le timestamp du cache est valide
			cacheValid = cacheTimestamp >= now - timeout && cacheTimestamp <= now;
		}

		if (cacheValid) {
			// le resultat se trouve dans le cache, on met à jour la variable
			// de retour
			SdkLogging.info(TAG, "Recuperation de la liste des profils depuis le cache");

			String sharedPreference =
					getResultProfileSharedPreference(context, "listProfile", null);
			SdkLogging.debug(TAG, "ListProfile response : "
					+ sharedPreference);

			profileResponse = new ProfileResponse<List<Profile>>(sharedPreference,
					ProfileResponse.FormatGetListProfileObject(sharedPreference));
		}

		return profileResponse;
	}

	public static ProfileResponse<JSONObject> getListAvatarCache(
			Context context, boolean onlyValidCache) {
		ProfileResponse<JSONObject> profileResponse = null;

		boolean cacheValid = true;
		if (onlyValidCache) {
			// verification de la validité du cache : si cache < cacheTimestamp
			// = cacheValide
			long cacheTimestamp =
					getTimestampProfileSharedPreference(context, "listAvatar", 0);
			long now = System.currentTimeMillis();
			long timeout =
					60 * 1000
							* Integer.parseInt(SdkUtils.getResStr(context,
							"passSdk.profile.cacheDurationMinutes"));
			// le timestamp du cache est valide
			cacheValid = cacheTimestamp >= now - timeout && cacheTimestamp <= now;
		}

		if (cacheValid) {
			// le resultat se trouve dans le cache, on le recupere dans les sharedPreferences
			SdkLogging.info(TAG, "Recuperation de la liste des avatars depuis le cache");

			String sharedPreference =
					getResultProfileSharedPreference(context, "listAvatar", null);
			SdkLogging.debug(TAG, "ListAvatar response : "
					+ sharedPreference);

			JSONObject responseObject = null;
			try {
				// A missing entry or unparsable JSON is logged and leaves responseObject null. The
				// response is still returned.
				JSONObject response = new JSONObject(sharedPreference);
				if (response.has("response")) {
					responseObject = response.optJSONObject("response");
				}
			} catch (Exception ex) {
				SdkLogging.error(TAG,
						"Une erreur est survenue lors de l'initialisation de l'objet json : ", ex);
			}
			profileResponse = new ProfileResponse<JSONObject>(sharedPreference,
					responseObject);
		}

		return profileResponse;
	}

	public static String getResultProfileSharedPreference(Context context,
														  String key, String defaultValue) {
		SharedPreferences profileProfileSharedPreferenceCanal =
				context.getSharedPreferences(PROFILE_SHARED_PREF_FILENAME,
						Context.MODE_PRIVATE);
		return profileProfileSharedPreferenceCanal.getString(key + "_result",
				defaultValue);
	}

	public static long getTimestampProfileSharedPreference(Context context,
														   String key, long defaultValue) {
		SharedPreferences profileProfileSharedPreferenceCanal =
				context.getSharedPreferences(PROFILE_SHARED_PREF_FILENAME,
						Context.MODE_PRIVATE);
		return profileProfileSharedPreferenceCanal.getLong(key + "_timestamp",
				defaultValue);
	}

	public static void setProfileSharedPreference(Context context, String key,
												  String response) {
		SharedPreferences profileProfileSharedPreferenceCanal =
				context.getSharedPreferences(PROFILE_SHARED_PREF_FILENAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =
				profileProfileSharedPreferenceCanal.edit();
		editor.putString(key + "_result", response);
		editor.putLong(key + "_timestamp", System.currentTimeMillis());
		// Both keys are written in one edit, so result and timestamp change together. apply()
		// updates memory at once and writes the file in the background.
		editor.apply();
	}

	/**
	 * @param context Le contexte de l'application
	 * @param key La clé à supprimer
	 */
	public static void removeProfileSharedPreference(Context context, String key) {

		SharedPreferences profileProfileSharedPreferenceCanal =
				context.getSharedPreferences(PROFILE_SHARED_PREF_FILENAME,
						Context.MODE_PRIVATE);
		// The key is removed exactly as given. Entries live under the suffixed names, so pass
		// "listProfile_result" rather than "listProfile".
		profileProfileSharedPreferenceCanal.edit().remove(key).apply();
	}

	/**
	 * Supprime les SharedPreferences.
	 *
	 * @param context Le contexte de l'application
	 */
	public static void clearCache(Context context) {

		SharedPreferences profileProfileSharedPreferenceCanal =
				context.getSharedPreferences(PROFILE_SHARED_PREF_FILENAME,
						Context.MODE_PRIVATE);
		// Removes every entry in the file, including currentProfile, not just the cached replies.
		profileProfileSharedPreferenceCanal.edit().clear().apply();

		// Efface aussi le profil cote PassManager
		PassManager.clearProfile();
	}

	public static void setProfile(Context context, Profile profile) {
		ProfileResponse<Profile> profileResponse = new ProfileResponse<Profile>(profile);
		Profile profileToSave = profileResponse.getResponse();
		if (profileToSave != null) {
			String profileString = profileToSave.toProfileFullString();
			if (profileString != null) {
				// le resultat n'est pas encore stocke dans le cache, on le sauvegarde
				SdkLogging.info(TAG, "Sauvegarde du profil courant de l'utilisateur.");
				setProfileSharedPreference(context, "currentProfile", profileString);
			} else {
				SdkLogging.error(TAG, "Erreur lors de la sauvegarde du profil courant");
			}

		}
	}

	public static Profile getProfile(Context context) {
		String sharedPreference =
				getResultProfileSharedPreference(context, "currentProfile", null);
		if (sharedPreference != null) {
			ProfileResponse<Profile> profileResponse = new ProfileResponse<Profile>(sharedPreference,
					ProfileResponse.FormatProfileObject("{response:" + sharedPreference + "}"));
			return profileResponse.getResponse();
		}
		return null;
	}

}

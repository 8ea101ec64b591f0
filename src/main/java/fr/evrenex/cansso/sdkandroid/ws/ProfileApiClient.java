/*
 * Calls the profile web services over HTTP and hands every result to a caller-supplied callback.
 * The list, details and avatar reads first ask ProfilesCache for a stored response that is still
 * within its freshness window. They start an HttpTask only when there is none, a refresh is
 * forced, or no callback is given. On a successful reply they store the raw response string, and
 * when the request fails they fall back to the stored copy whatever its age. Create, update and
 * delete always call the server, and on success they wipe the whole cache, which also clears
 * PassManager's current profile. Every request body starts from the same default parameters, and
 * every URL joins an environment-dependent base to a per-method path read from resources.
 */
package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.bean.JsonHttpParameters;
import fr.evrenex.cansso.sdkandroid.ws.http.HttpTask;
import fr.evrenex.cansso.sdkandroid.ws.http.InternalHttpClientCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApiClient {

	public static final String TAG = "ProfileApiClient";

	/**
	 * Delivers the user's profile list, either straight from the cache or after a POST to the
	 * getListProfile service whose reply also refreshes the cache.
	 */
	public static void getListProfile(final Context context,
			final PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> getListProfileCallback,
			boolean forceRefresh) {

		// Passing true makes the cache return null unless the stored timestamp lies within the
		// last cacheDurationMinutes and not in the future. For example, with a 30 minute setting,
		// an entry saved 31 minutes ago yields null, and so does a list that was never stored,
		// because its timestamp defaults to 0.
		ProfileResponse<List<Profile>> profileResponse = ProfilesCache
				.getListProfileCache(context, true);
		// With a null callback there is nobody to hand a cached value to, so the call only
		// refreshes the cache from the server.
		if (profileResponse == null || forceRefresh || getListProfileCallback == null) {
			// on execute getListProfile et on le stocke dans le cache
			HttpTask httpTask =
					new HttpTask(context, new InternalHttpClientCallback() {

						@Override
						public void handleResult(String responseString,
								Exception exception) {
							SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
									+ responseString);

							// A reply is used only when text came back and no exception was
							// raised; anything else goes to the cached fallback below.
							if (responseString != null && exception == null) {
								ProfileResponse<List<Profile>> profileResponse =
										new ProfileResponse<List<Profile>>(
												responseString,
												ProfileResponse
														.FormatGetListProfileObject(responseString));

								// Only a reply the server marks as successful overwrites the
								// stored list, so an error reply never replaces good cached data,
								// though the caller still receives that error response.
								if (profileResponse.isSuccess()) {
									ProfilesCache.setListProfileCache(context,
											responseString);
								}

								if (getListProfileCallback != null) {
									getListProfileCallback
											.callback(profileResponse);
								}
							} else {
								SdkLogging
										.error(TAG,
												"Exception ou aucune reponse recuperee lors de l'appel à handleResult, "
														+ "Recuperation de la liste des profils depuis le cache : ",
												exception);
								// Passing false skips the age check, so an expired stored list is
								// still offered when the network call fails.
								ProfileResponse<List<Profile>> profileResponse = ProfilesCache
										.getListProfileCache(context, false);
								if (getListProfileCallback != null
										&& profileResponse != null) {
									getListProfileCallback
											.callback(profileResponse);
								}
							}

						}

					});
			String url = getProfileBaseUrl(context, "getListProfile");
			String params = getDefaultParameters(context).toRequestParams();

			SdkLogging.debug(TAG, "Call WS getListProfile URL=[" + url + "]");

			// The outcome reaches the caller only through handleResult above. The timeout comes
			// from SdkUtils for this context.
			httpTask.execute("POST", url, params, SdkUtils.getTimeout(context));
		} else {
			// on retourne les resultats stockes dans le cache
			if (getListProfileCallback != null) {
				getListProfileCallback.callback(profileResponse);
			}
		}
	}

	/**
	 * Same cache-first flow as the list, but entries are keyed per profile as "detailsProfile_"
	 * plus the token, so each profile expires on its own.
	 */
	public static void getDetailsProfile(final Context context, final String profileToken, final JSONArray typeProfile,
			final PassCallbackInterface.PassCallBackProfileResponse<Profile> getDetailsProfileCallback,
			boolean forceRefresh) {

		ProfileResponse<Profile> profileResponse =
				ProfilesCache.getDetailsProfileCache(context,
						profileToken, true);
		if (profileResponse == null || forceRefresh || getDetailsProfileCallback == null) {
			// on execute la fonction et on stocke les resultats dans le cache
			HttpTask httpTask =
					new HttpTask(context, new InternalHttpClientCallback() {

						@Override
						public void handleResult(String responseString,
								Exception exception) {
							SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
									+ responseString);

							if (responseString != null && exception == null) {
								ProfileResponse<Profile> profileResponse =
										new ProfileResponse<Profile>(
												responseString, ProfileResponse
														.FormatProfileObject(responseString));

								if (profileResponse.isSuccess()) {
									// The stored key uses the token found inside the parsed reply,
									// not the profileToken argument, so later lookups hit only
									// when the two match. A reply without a profile is stored
									// under "detailsProfile_" with an empty token.
									ProfilesCache.setDetailsProfileCache(context,
											responseString, profileResponse);
								}

								if (getDetailsProfileCallback != null) {
									getDetailsProfileCallback
											.callback(profileResponse);
								}
							} else {
								SdkLogging.error(
										TAG,
										"Exception ou aucune reponse recuperee lors de l'appel à handleResult : ",
										exception);

								SdkLogging.warn(TAG,
										"Recuperation des details du profil depuis le cache");
								// The fallback ignores the age of the entry but still looks it up
								// by the requested token.
								ProfileResponse<Profile> profileResponse =
										ProfilesCache.getDetailsProfileCache(
												context, profileToken, false);
								if (getDetailsProfileCallback != null
										&& profileResponse != null) {
									getDetailsProfileCallback
											.callback(profileResponse);
								}
							}

						}

					});

			String url = getProfileBaseUrl(context, "getDetailsProfile");

			JsonHttpParameters jsonHttpParameters = getDefaultParameters(context);
			jsonHttpParameters.addParam("profileToken", profileToken);
			// A null typeProfile is sent as an empty JSON array so the field is always present in
			// the request.
			jsonHttpParameters.addParam("typeProfile", typeProfile == null ? new JSONArray() : typeProfile);
			String params = jsonHttpParameters.toRequestParams();

			SdkLogging.debug(TAG, "Call WS getDetailsProfile URL=[" + url + "]");

			httpTask.execute("POST", url, params, SdkUtils.getTimeout(context));
		} else {
			// on retourne les resultats stocke en cache
			if (getDetailsProfileCallback != null) {
				getDetailsProfileCallback.callback(profileResponse);
			}
		}
	}

	/**
	 * Always calls the server without reading the cache. When no reply comes back, only an error
	 * is logged and the callback is not invoked.
	 */
	public static void createProfile(final Context context, final JSONObject jsonData,
			final PassCallbackInterface.PassCallBackProfileResponse<Profile> createProfileCallback) {

		// on execute la fonction et on vide le cache en cas de succes
		HttpTask httpTask =
				new HttpTask(context, new InternalHttpClientCallback() {

					@Override
					public void handleResult(String responseString,
							Exception exception) {
						SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
								+ responseString);

						if (responseString != null && exception == null) {
							ProfileResponse<Profile> profileResponse =
									new ProfileResponse<Profile>(
											responseString, ProfileResponse
													.FormatProfileObject(responseString));

							if (profileResponse.isSuccess()) {
								// Any successful creation empties every stored entry, including
								// the list, the details, the avatars and the current profile, and
								// clearCache also clears the profile held by PassManager.
								ProfilesCache.clearCache(context);
							}

							if (createProfileCallback != null) {
								createProfileCallback
										.callback(profileResponse);
							}
						} else {
							SdkLogging.error(
									TAG,
									"Exception ou aucune reponse recuperee lors de l'appel à handleResult : ",
									exception);
						}

					}

				});
		String url = getProfileBaseUrl(context, "createProfile");

		// Appel WS
		JsonHttpParameters jsonHttpParameters = getDefaultParameters(context);
		// A null jsonData is sent as an empty JSON object.
		jsonHttpParameters.addParam("data", jsonData == null ? new JSONObject() : jsonData);
		String params = jsonHttpParameters.toRequestParams();

		SdkLogging.debug(TAG, "Call WS createProfile URL=[" + url + "]");

		httpTask.execute("POST", url, params, SdkUtils.getTimeout(context));
	}

	/**
	 * The response is typed Void with a null payload, so callers learn only whether the update
	 * succeeded and see the raw reply text.
	 */
	public static void updateProfile(final Context context, final String profileToken, final JSONObject jsonData,
									 final PassCallbackInterface.PassCallBackProfileResponse<Void> updateProfileCallback) {

		// on execute la fonction et on vide le cache en cas de succes
		HttpTask httpTask =
				new HttpTask(context, new InternalHttpClientCallback() {

					@Override
					public void handleResult(String responseString,
											 Exception exception) {
						SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
								+ responseString);

						if (responseString != null && exception == null) {
							ProfileResponse<Void> profileResponse =
									new ProfileResponse<Void>(responseString, null);

							if (profileResponse.isSuccess()) {
								// The whole cache is cleared, not just this profile's details
								// entry, because the stored list may also hold the old values.
								ProfilesCache.clearCache(context);
							}

							if (updateProfileCallback != null) {
								updateProfileCallback.callback(profileResponse);
							}
						} else {
							SdkLogging.error(TAG,
									"Exception ou aucune reponse recuperee lors de l'appel à handleResult : ",
									exception);
						}

					}

				});
		String url = getProfileBaseUrl(context, "updateProfile");

		// Appel WS
		JsonHttpParameters jsonHttpParameters = getDefaultParameters(context);
		jsonHttpParameters.addParam("profileToken", profileToken);
		jsonHttpParameters.addParam("data", jsonData == null ? new JSONObject() : jsonData);
		String params = jsonHttpParameters.toRequestParams();

		SdkLogging.debug(TAG, "Call WS updateProfile URL=[" + url + "]");

		// As in createProfile, a failed request logs an error and never reaches
		// updateProfileCallback.
		httpTask.execute("POST", url, params, SdkUtils.getTimeout(context));
	}

	/**
	 * Deletes by token; the request carries only the default parameters plus profileToken.
	 */
	public static void deleteProfile(final Context context, final String profileToken,
									 final PassCallbackInterface.PassCallBackProfileResponse<Void> deleteProfileCallback) {

		// on execute la fonction et on vide le cache en cas de succes
		HttpTask httpTask =
				new HttpTask(context, new InternalHttpClientCallback() {

					@Override
					public void handleResult(String responseString,
											 Exception exception) {
						SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
								+ responseString);

						if (responseString != null && exception == null) {
							ProfileResponse<Void> profileResponse =
									new ProfileResponse<Void>(
											responseString, null);

							if (profileResponse.isSuccess()) {
								// Clearing on success keeps the deleted profile from being served
								// later from the list or details cache.
								ProfilesCache.clearCache(context);
							}

							if (deleteProfileCallback != null) {
								deleteProfileCallback.callback(profileResponse);
							}
						} else {
							SdkLogging.error(TAG,
									"Exception ou aucune reponse recuperee lors de l'appel à handleResult : ",
									exception);
						}

					}

				});
		String url = getProfileBaseUrl(context, "deleteProfile");

		// Appel WS
		JsonHttpParameters jsonHttpParameters = getDefaultParameters(context);
		jsonHttpParameters.addParam("profileToken", profileToken);
		String params = jsonHttpParameters.toRequestParams();

		SdkLogging.debug(TAG, "Call WS deleteProfile URL=[" + url + "]");

		httpTask.execute("POST", url, params, SdkUtils.getTimeout(context));
	}

	/**
	 * Cache-first like getListProfile, but the payload is the raw "response" JSON object,
	 * extracted here rather than by ProfileResponse.
	 */
	public static void getListAvatar(final Context context,
									 final PassCallbackInterface.PassCallBackProfileResponse<JSONObject> getAvatarCallback,
									 boolean forceRefresh) {

		ProfileResponse<JSONObject> profileResponse =
				ProfilesCache.getListAvatarCache(context, true);
		if (profileResponse == null || forceRefresh || getAvatarCallback == null) {
			// on execute la fonction et on stocke les resultats dans le cache
			HttpTask httpTask =
					new HttpTask(context, new InternalHttpClientCallback() {

						@Override
						public void handleResult(String responseString,
												 Exception exception) {
							SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
									+ responseString);

							if (responseString != null && exception == null) {
								try {
									// Parsing may throw on text that is not valid JSON. The catch
									// below then treats that reply like a network failure and
									// falls back to the cache.
									JSONObject response = new JSONObject(responseString);
									JSONObject responseObject = null;
									// When the "response" key is absent, or its value is not an
									// object, the payload stays null while the raw text is still
									// kept.
									if (response.has("response")) {
										responseObject = response.optJSONObject("response");
									}
									ProfileResponse<JSONObject> profileResponse =
											new ProfileResponse<JSONObject>(
													responseString,
													responseObject);

									if (profileResponse.isSuccess()) {
										// The full raw text is cached, and getListAvatarCache
										// extracts the "response" object from it again on each
										// read.
										ProfilesCache.setListAvatarCache(context,
												responseString);
									}

									if (getAvatarCallback != null) {
										getAvatarCallback
												.callback(profileResponse);
									}
								} catch (Exception ex) {
									SdkLogging.error(
											TAG,
											"Exception lors de l'initialisation de la reponse json : ", ex);
									// Falls back to the stored avatars regardless of their age, as
									// in the transport-failure branch.
									ProfileResponse<JSONObject> profileResponse =
											ProfilesCache.getListAvatarCache(
													context, false);
									if (getAvatarCallback != null
											&& profileResponse != null) {
										getAvatarCallback
												.callback(profileResponse);
									}
								}
							} else {
								SdkLogging.error(
										TAG,
										"Exception ou aucune reponse recuperee lors de l'appel à handleResult : ",
										exception);

								SdkLogging.warn(TAG,
										"Recuperation de la liste des avatars depuis le cache");
								ProfileResponse<JSONObject> profileResponse =
										ProfilesCache.getListAvatarCache(context,
												false);
								if (getAvatarCallback != null
										&& profileResponse != null) {
									getAvatarCallback
											.callback(profileResponse);
								}
							}

						}
					});

			String url = getProfileBaseUrl(context, "getListAvatar");
			String params = getDefaultParameters(context).toRequestParams();

			SdkLogging.debug(TAG, "Call WS getListAvatar URL=[" + url + "]");

			httpTask.execute("POST", url, params, SdkUtils.getTimeout(context));
		} else {
			// on retourne les resultats stockes dans le cache
			if (getAvatarCallback != null) {
				getAvatarCallback.callback(profileResponse);
			}
		}
	}

	/*
	 * Version
	 */
	public static void profileVersion(final Context context,
			final PassCallbackInterface.PassCallBackVersion versionCallback) {

		// Fetches the profile service version with no caching. versionCallback is called without a
		// null check, so callers must supply one.
		HttpTask httpTask =
				new HttpTask(context, new InternalHttpClientCallback() {

					@Override
					public void handleResult(String responseString,
							Exception exception) {
						SdkLogging.debug(TAG, "Resultat recupere dans handleResult : "
								+ responseString);

						if (responseString != null && exception == null) {

							VersionResponse versionResponse =
									new VersionResponse(responseString);
							// The raw reply is wrapped in VersionResponse with no success check,
							// so server error replies also reach the callback.
							versionCallback.callback(versionResponse);
						} else {

							SdkLogging
									.error(TAG,
											"Exception ou aucune reponse recuperee lors de l'appel à handleResult : ",
											exception);
						}

					}
				});

		String urlWebserviceVersion = getProfileBaseUrl(context, "profileVersion");
		SdkLogging.debug(TAG, "WebService profile version URL=[" + urlWebserviceVersion + "]");

		// A GET with no body, so none of the default parameters, including the pass token, are
		// sent.
		httpTask.execute("GET", urlWebserviceVersion, null, SdkUtils.getTimeout(context));

	}

	/**
	 * Retourne l'URL complete d'un webservice profile.
	 *
	 * @param context    Le contexte de l'application
	 * @param methodName Le nom de la méthode profile à utiliser (exemple : getListProfile)
	 * @return l'URL complete du webservice profile
	 */
	public static String getProfileBaseUrl(Context context, String methodName) {
		// The base URL comes from SdkUtils after it resolves the %ENV% placeholder for the current
		// environment, and the method path is appended to it. For example, "getListProfile" reads
		// the resource "passSdk.apipublique.getListProfile.url".
		return SdkUtils.getEnvRelatedResStr(context, "passSdk.profile.base.url.%ENV%")
				+ SdkUtils.getResStr(context, "passSdk.apipublique." + methodName + ".url");
	}

	/**
	 * Retourne les parametres de base à passer aux webservices profile
	 *
	 * @param context Le contexte de l'application
	 * @return un JsonHttpParameters
	 */
	private static JsonHttpParameters getDefaultParameters(Context context) {
		// Builds a fresh parameter set on each call, so one request's added fields never leak into
		// another.
		JsonHttpParameters jsonHttpParameters = new JsonHttpParameters("ProfileApiClient");

		// PassManager must already hold an SDK configuration, otherwise the getters below throw a
		// NullPointerException.
		PassSdkConfig passSdkConfig = PassManager.getPassSdkConfig();

		jsonHttpParameters.addParam("portailId", passSdkConfig.getPortailId());
		// The pass token is read from PassManager for this context on every request, so each call
		// carries the current token.
		jsonHttpParameters.addParam("passToken", PassManager.getPassToken(context));
		jsonHttpParameters.addParam("media", passSdkConfig.getMedia());
		jsonHttpParameters.addParam("vect", passSdkConfig.getVect());

		return jsonHttpParameters;
	}
}

package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.publicbean.CreateAccountRequest;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.CheckExistingAccountResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.bean.FormEncodedHttpParameters;
import fr.evrenex.cansso.sdkandroid.ws.bean.HttpMethod;
import fr.evrenex.cansso.sdkandroid.ws.bean.WsRequest;
import fr.evrenex.cansso.sdkandroid.ws.http.HttpTask;
import fr.evrenex.cansso.sdkandroid.ws.http.InternalHttpClientCallback;
import fr.evrenex.cansso.sdkandroid.ws.http.WsHttpTask;

import java.util.concurrent.TimeUnit;

/**
 * Client dédié à un ensemble de web services CANSSO.</br>
 * Ce client permet de faciliter la gestion des paramètres communs
 * à tout les web services CANSSO dans l'application.
 *
 */
public class PassApiClient
{
	/**
	 * Used as the log tag and also as the name passed to every FormEncodedHttpParameters built
	 * here.
	 */
	public static final String TAG = "PassApiClient";
	
	/**
	 * Retourne la version actuellement utilisée par l'infrastructure CANSSO.
	 * 
	 * @param context context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param versionCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void version(Context context, final PassSdkConfig passSdkConfig, final PassCallbackInterface.PassCallBackVersion versionCallback)
	{
		// Only this call uses GET with no body, so it carries none of vect, media or portailId.
		// The callback runs only when a result string arrives; otherwise the error is only logged.
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "version");
		SdkLogging.debug(TAG, "WebService version URL=[" + baseUrl + "]");
		new HttpTask(context, new InternalHttpClientCallback()
		{
			public void handleResult(String resultString, Exception e)
			{
				if(resultString != null)
				{
					VersionResponse versionResponse = new VersionResponse(resultString);
					versionCallback.callback(versionResponse);
				}
				else
				{
					SdkLogging.error(TAG, "Exception lors de l'appel à handleResult : ", e);
				}
			}
		}).execute("GET", baseUrl, null, SdkUtils.getTimeout(context));
	}
	
	/**
	 * Authentification d'un utilisateur possédant un Pass CANSSO.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param login login de l'utilisateur (ex. adresse email)
	 * @param password mot de passe de l'utilisateur
	 * @param loginCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void login(Context context,
			PassSdkConfig passSdkConfig,
			String login,
			String password,
			final PassCallbackInterface.PassCallBackLogin loginCallback)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "login");
		// The password is logged masked. A non-empty one shows as "****", an empty one as "", and
		// null prints as "null" through string concatenation.
		SdkLogging.debug(TAG, "Call WS login URL=[" + baseUrl + "] : {"
				+ "email=[" + login + "]"
				+ ", password=[" + (password != null ? password.length() != 0 ? "****" : "" : null) + "]"
				+ "}");
		
		FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
		// Like every POST in this class, the request ends with vect, media and portailId read from
		// passSdkConfig.
		httpParams.addParam("email", login);
		httpParams.addParam("password", password);
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		new HttpTask(context, getInternalCallback(context, loginCallback)).execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
	}
	
	/**
	 * Common body for codeLoginPartner and accessTokenLoginPartner. userId and partnerId are added
	 * unconditionally, even when userIdSdk is the empty string both wrappers pass.
	 */
	public static void loginPartner(Context context,
			PassSdkConfig passSdkConfig,
			String userIdSdk,
			String partnerId,
			String accessToken,
			String code,
			final PassCallbackInterface.PassCallBackLoginPartner partnerCallback)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "loginPartner");
		SdkLogging.debug(TAG, "Call WS loginPartner URL=[" + baseUrl + "] : {"
				+ "userId=[" + userIdSdk + "]"
				+ ", partnerId=[" + partnerId + "]"
				+ ", accessToken=[" + (accessToken != null ? accessToken.length() != 0 ? "****" : "" : null) + "]"
				+ ", code=[" + (code != null ? code.length() != 0 ? "****" : "" : null) + "]"
				+ "}");
		
		FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
		httpParams.addParam("userId", userIdSdk);
		httpParams.addParam("partnerId", partnerId);
		// accessToken and code are added only when SdkUtils.isEmptyString rejects them. The two
		// wrappers below each pass null for one of them, so at most one is sent from there.
		if (!SdkUtils.isEmptyString(accessToken)) httpParams.addParam("accessToken", accessToken);
		if (!SdkUtils.isEmptyString(code)) httpParams.addParam("code", code);
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		new HttpTask(context, getInternalCallback(context, partnerCallback)).execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
	}
	
	/**
	 * Authentification d'un utilisateur possédant un compte ILEX Partner, par code d'autorisation.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param partnerId identifiant du compte ILEX Partner
	 * @param code code d'autorisation renvoyé par ILEX Partner
	 * @param partnerCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void codeLoginPartner(Context context,
			final PassSdkConfig passSdkConfig,
			String partnerId,
			String code,
			final PassCallbackInterface.PassCallBackLoginPartner partnerCallback)
	{
		// An empty userId and a null accessToken make this a code-only partner login.
		PassApiClient.loginPartner(context, passSdkConfig, "", partnerId, null, code, partnerCallback);
	}
	
	/**
	 * Authentification d'un utilisateur possédant un compte ILEX Partner, par jeton d'accès.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param partnerId identifiant du compte ILEX Partner
	 * @param accessToken jeton d'accès fourni par un Websdk ILEX Partner
	 * @param partnerCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void accessTokenLoginPartner(Context context,
			final PassSdkConfig passSdkConfig,
			String partnerId,
			String accessToken,
			final PassCallbackInterface.PassCallBackLoginPartner partnerCallback)
	{
		// An empty userId and a null code make this an access-token-only partner login.
		PassApiClient.loginPartner(context, passSdkConfig, "", partnerId, accessToken, null, partnerCallback);
	}

	/**
	 * Demande la création d'un token CANSSO à partir d'un passId.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param passId identifiant CANSSO de l'utilisateur, précédemment renvoyé par CANSSO
	 * @param tokenCallback objet callback appelé après l'exécution de la tâche asynchrone
	 * @param noCache pour forcer le serveur à ne pas considérer un jeton existant lors de la création de token
	 * @param sync pour exécuter de façon synchrone
	 * @return la réponse en mode synchrone, null sinon ou en cas d'erreur
	 */
	public static AuthResponse createToken(Context context,
			final PassSdkConfig passSdkConfig,
			String passId,
			final PassCallbackInterface.PassCallBackCreateToken tokenCallback,
			boolean noCache,
			boolean sync)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "createToken");
		
		SdkLogging.debug(TAG, "Call WS createToken URL=[" + baseUrl + "] : {"
				+ "passId=[" + passId + "]"
				+ "}");
		
		AuthResponse authResponse = null;
		try
		{
			FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
			httpParams.addParam("passId", passId);
			httpParams.addParam("vect", passSdkConfig.getVect());
			httpParams.addParam("media", passSdkConfig.getMedia());
			httpParams.addParam("portailId", passSdkConfig.getPortailId());
			// noCache is sent as its own parameter alongside the common config fields.
			httpParams.addParam("noCache", noCache);
			HttpTask httpTask = new HttpTask(context, getInternalCallback(context, tokenCallback));
			// The same HttpTask, with its callback, is used in both modes. Only the sync branch
			// fills authResponse, so async callers always get null back.
			if (sync)
			{
				// The wait here is capped at 30 seconds, separate from the request timeout from
				// SdkUtils.getTimeout. A timeout, interruption or failure thrown by get lands in
				// the catch below, and null is returned.
				String resultString = httpTask.execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context)).get(30, TimeUnit.SECONDS);
				if(resultString != null)
				{
					authResponse = new AuthResponse(resultString);
				}
			}
			else
			{
				httpTask.execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
			}
		}
		catch (Exception e)
		{
			SdkLogging.error(TAG, "Exception lors de l'execution de createToken sync=[" + sync + "] : ", e);
		}
		return authResponse;
	}

	/**
	 * Demande la création d'un token CANSSO à partir d'un passToken.<br/>
	 * Cet appel est spécifique si l'utilisateur est authentifié via CANSSO On Site.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param passToken identifiant CANSSO de l'utilisateur utilisé dans CANSSO On Site
	 * @param tokenCallback objet callback appelé après l'exécution de la tâche asynchrone
	 * @param sync pour exécuter de façon synchrone
	 * @return la réponse en mode synchrone, null sinon ou en cas d'erreur
	 */
	public static AuthResponse createTokenCos(Context context,
			final PassSdkConfig passSdkConfig,
			String passToken,
			final PassCallbackInterface.PassCallBackCreateToken tokenCallback,
			boolean sync)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "createTokenCos");
		
		SdkLogging.debug(TAG, "Call WS createTokenCos URL=[" + baseUrl + "] : {"
				+ "passToken=[" + passToken + "]"
				+ "}");
		
		AuthResponse authResponse = null;
		try
		{
			FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
			httpParams.addParam("passToken", passToken);
			httpParams.addParam("vect", passSdkConfig.getVect());
			httpParams.addParam("media", passSdkConfig.getMedia());
			httpParams.addParam("portailId", passSdkConfig.getPortailId());
			HttpTask httpTask = new HttpTask(context, getInternalCallback(context, tokenCallback));
			if (sync)
			{
				String resultString = httpTask.execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context)).get(30, TimeUnit.SECONDS);
				if(resultString != null)
				{
					authResponse = new AuthResponse(resultString);
				}
			}
			else
			{
				httpTask.execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
			}
		}
		catch (Exception e)
		{
			SdkLogging.error(TAG, "Exception lors de l'execution de createTokenCos sync=[" + sync + "] : ", e);
		}
		return authResponse;
	}
	
	/**
	 * Demande l'association d'un compte ILEX Partner à un compte CANSSO.<br/>
	 * Le compte CANSSO peut être référencé par email/mot de passe ou jeton SDK.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param userIdSdk identifiant CANSSO de l'utilisateur, précédemment renvoyé par CANSSO
	 * @param partnerId identifiant du compte ILEX Partner
	 * @param email (optionnel si accessToken renseigné) adresse email du compte CANSSO à associer
	 * @param password (optionnel si accessToken renseigné) mot de passe du compte CANSSO à associer
	 * @param accessToken (optionnel si email/mot de passe renseignés) Jeton d'accès SDK CANSSO à associer
	 * @param partnerCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void linkPartnerAccount(Context context,
			final PassSdkConfig passSdkConfig,
			String userIdSdk,
			String partnerId,
			String email,
			String password,
			String accessToken,
			final PassCallbackInterface.PassCallBackLinkPartnerAccount partnerCallback)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "linkPartnerAccount");
		
		SdkLogging.debug(TAG, "Call WS linkPartnerAccount URL=[" + baseUrl + "] : {"
				+ "userId=[" + userIdSdk + "]"
				+ ", partnerId=[" + partnerId + "]"
				+ ", email=[" + email + "]"
				+ ", accessToken=[" + (accessToken != null ? accessToken.length() != 0 ? "****" : "" : null) + "]"
				+ "}");
		
		FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
		// Every field is added here without an emptiness check, unlike loginPartner. That includes
		// whichever of email/password or accessToken the caller leaves unset.
		httpParams.addParam("userId", userIdSdk);
		httpParams.addParam("partnerId", partnerId);
		httpParams.addParam("email", email);
		httpParams.addParam("password", password);
		httpParams.addParam("accessToken", accessToken);
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		new HttpTask(context, getInternalCallback(context, partnerCallback)).execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
	}
	
	/**
	 * Demande de suppression d'association d'un compte ILEX Partner
	 * au compte CANSSO de l'utilisateur connecté.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param userIdSdk identifiant CANSSO de l'utilisateur, précédemment renvoyé par CANSSO
	 * @param partnerId identifiant du compte ILEX Partner
	 * @param passId identifiant CANSSO de l'utilisateur, précédemment renvoyé par CANSSO
	 * @param partnerCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void unlinkPartnerAccount(Context context,
			final PassSdkConfig passSdkConfig,
			String passId,
			String partnerId,
			String userIdSdk,
			final PassCallbackInterface.PassCallBackUnlinkPartnerAccount partnerCallback)
	{
		// The parameter order is passId, partnerId, userIdSdk. This differs from
		// linkPartnerAccount and from the javadoc order, and all three are Strings, so a swapped
		// call still compiles.
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "unlinkPartnerAccount");
		SdkLogging.debug(TAG, "Call WS unlinkPartnerAccount URL=[" + baseUrl + "] : {"
				+ "passId=[" + passId + "]"
				+ ", partnerId=[" + partnerId + "]"
				+ ", userId=[" + userIdSdk + "]"
				+ "}");
		
		FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
		httpParams.addParam("userId", userIdSdk);
		httpParams.addParam("partnerId", partnerId);
		httpParams.addParam("passId", passId);
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		new HttpTask(context, getInternalCallback(context, partnerCallback)).execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
	}
	
	/**
	 * Appel du web service checkExistingAccount<br/>
	 * Permet de savoir si l'email passé en paramètre est le nom d'
	 * un compte qui existe déjà dans notre solution.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param email l'adresse email du compte que l'on cherche
	 * @param checkExistingAccountCallback
	 */
	public static void checkExistingAccount(Context context,
			final PassSdkConfig passSdkConfig,
			String email,
			final PassCallbackInterface.PassCallBackCheckExistingAccount checkExistingAccountCallback)
	{
		final String baseUrl = getBaseUrl(context,
				passSdkConfig.getConfigAppType(), "checkExistingAccount");
		
		SdkLogging.debug(TAG, "Call WS checkExistingAccount URL=[" + baseUrl + "] : {"
				+ "email=[" + email + "]"
				+ "}");
		
		FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
		httpParams.addParam("email", email);
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		// The response is parsed as CheckExistingAccountResponse, so this does not use
		// getInternalCallback. A result string is used even if an exception is also reported.
		new HttpTask(context, new InternalHttpClientCallback()
		{
			public void handleResult(String resultString, Exception e)
			{
				if(resultString != null)
				{
					CheckExistingAccountResponse checkExistingAccountResponse =
							new CheckExistingAccountResponse(resultString);
					checkExistingAccountCallback.callback(checkExistingAccountResponse);
				}
				else
				{
					SdkLogging.error(TAG, "Exception lors de l'appel à handleResult : ", e);
				}
			}
		}).execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
	}
	
	/**
	 * Appel du web service addPersonIdToAccount<br/>
	 * Permet de lier le compte ILEX Partner à un compte
	 * associé à un EXTERNAL_ID (passToken).
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param passToken identifiant de l'utilisateur dans le Site
	 * @param addPersonIdToAccountCallback
	 */
	public static void addPersonIdToAccount(Context context,
			final PassSdkConfig passSdkConfig,
			String passToken,
			final PassCallbackInterface.PassCallBackAddPersonIdToAccount addPersonIdToAccountCallback)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "addPersonIdToAccount");
		SdkLogging.debug(TAG, "Call WS addPersonIdToAccount URL=[" + baseUrl + "] : {"
				+ "passToken=[" + passToken + "]"
				+ "}");
		
		FormEncodedHttpParameters httpParams = new FormEncodedHttpParameters(TAG);
		httpParams.addParam("passToken", passToken);
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		new HttpTask(context, new InternalHttpClientCallback()
		{
			// Unlike getInternalCallback, this builds an AuthResponse but never passes it to
			// PassManager.setAuthResponse. A result string is used even when an exception is also
			// reported. When no result arrives, the callback is not called.
			public void handleResult(String resultString, Exception e)
			{
				if(resultString != null)
				{
					AuthResponse authResponse = new AuthResponse(resultString);
					addPersonIdToAccountCallback.callback(authResponse);
				}
				else
				{
					SdkLogging.error(TAG, "Exception lors de l'appel à handleResult : ", e);
				}
			}
		}).execute("POST", baseUrl, httpParams.toRequestParams(), SdkUtils.getTimeout(context));
	}
	
	/**
	 * Création de compte Pass CANSSO.
	 * 
	 * @param context
	 * @param passSdkConfig configuration du SDK Pass
	 * @param account objet contenant les informations du compte à créer
	 * @param accountCallback objet callback appelé après l'exécution de la tâche asynchrone
	 */
	public static void createAccount(Context context, final PassSdkConfig passSdkConfig, CreateAccountRequest account, final PassCallbackInterface.PassCallBackCreateAccount accountCallback)
	{
		final String baseUrl = getBaseUrl(context, passSdkConfig.getConfigAppType(), "createAccount");
		
		SdkLogging.debug(TAG, "Call WS createAccount URL=[" + baseUrl + "]");
		
		// The request starts from the account's own parameters, and the three common config fields
		// are appended after them. account must not be null.
		FormEncodedHttpParameters httpParams = account.toHttpParameters();
		httpParams.addParam("vect", passSdkConfig.getVect());
		httpParams.addParam("media", passSdkConfig.getMedia());
		httpParams.addParam("portailId", passSdkConfig.getPortailId());
		
		// This call goes through WsRequest and WsHttpTask instead of HttpTask. It takes its
		// timeout from SdkUtils.getIntTimeoutInSeconds rather than SdkUtils.getTimeout.
		WsRequest wsRequest = new WsRequest()
			.withHttpMethod(HttpMethod.POST)
			.withUrl(baseUrl)
			.withParameters(httpParams)
			.withTimeoutInSeconds(SdkUtils.getIntTimeoutInSeconds(context));
		
		WsHttpTask task = new WsHttpTask(wsRequest, context, getInternalCallback(context, accountCallback));
		
		task.execute();
	}
	
	private static String getBaseUrl(Context context, PassSdkConfig.AppType appType, String methodUrlId)
	{
		// The URL is the app type's base URL followed by a resource string. For methodUrlId
		// "login" the key is "passSdk.apipublique.login.url". Each endpoint therefore needs a
		// matching resource entry.
		return appType.getBaseUrl(context) + SdkUtils.getResStr(context, "passSdk.apipublique." + methodUrlId + ".url");
	}
	
	/**
	 * Shared callback for every call that answers with an AuthResponse. It fires only when a
	 * result string arrived and no exception was reported. It passes the parsed response to
	 * PassManager.setAuthResponse before the caller's callback, so that order holds for login,
	 * partner, token and account calls. A null callback is allowed and skips only the last step.
	 * On failure the caller's callback is never invoked; the error is only logged.
	 */
	private static InternalHttpClientCallback getInternalCallback(final Context context, final PassCallbackInterface.PassCallBackAuthResponse callback)
	{
		return new InternalHttpClientCallback()
		{
			public void handleResult(String resultString, Exception e)
			{
				if(resultString !=null && e == null)
				{
					SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + resultString);
					AuthResponse response = new AuthResponse(resultString);
					PassManager.setAuthResponse(context, response);
					if (callback != null)
					{
						callback.callback(response);
					}
				}
				else
				{
					SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
				}
			}
		};
	}
}

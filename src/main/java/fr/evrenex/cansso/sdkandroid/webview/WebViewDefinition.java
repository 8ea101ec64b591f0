package fr.evrenex.cansso.sdkandroid.webview;

import android.net.Uri;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.actions.WebViewActivity;

import java.io.Serializable;

/**
 * Interface décrivant les couples Activity / Url utilisées par le SDK Android PASS pour chaque fonctionnalité.
 * <br/>
 * Les implémentations distribuées sont :
 * <ul>
 *     <li>{@link WebViewDefinition.CanalOverseas CanalOverseas}</li>
 *     <li>{@link WebViewDefinition.Pass Pass}</li>
 * </ul>
 */
public interface WebViewDefinition extends Serializable
{
	/**
	 * Classe {@link WebViewActivity} associée à la fonctionnalité.
	 *
	 * @return Classe {@link Class}<? extends {@link WebViewActivity}>
	 */
	Class<? extends WebViewActivity> getWebViewClass ();

	/**
	 * Permet de récupérer l'URL complète de la fonctionnalité Pass dans son ensemble.
	 *
	 * @param pWebView Activity utilisée pour construire l'URL.
	 * @return Url associée à la fonctionnalité, sous forme d'un {@link Uri}.
	 */
	Uri getUrl (WebViewActivity pWebView);

	/**
	 * Permet de récupérer la chaîne de caractères du paramètre ssoconf associé à la fonctionnalité.
	 *
	 * @return Chaîne de caractère du paramètre (ex : "auth").
	 */
	String getConfig ();

	/**
	 * Permet de récupérer le chemin relatif de l'écran associé à la fonctionnalité.
	 *
	 * @return Chemin associé à la fonctionnalité, sous forme de {@link String}.
	 */
	String getPath ();

	/**
	 * Classe Helper pour fonctionnalités par défaut - permet notamment de gérer la paramétrisation de l'URL commune à toutes les WebViews.
	 */
	class Helper
	{
		/**
		 * Builds the query parameters shared by every feature and returns the builder unbuilt, so
		 * each caller adds its own parameters and then calls build().
		 */
		private static Uri.Builder buildUrl (WebViewActivity pWebView, WebViewDefinition pFeatureDefinition)
		{
			final PassSdkConfig vSdkConfig = PassManager.getPassSdkConfig();
			final PassSdkConfig.AppType vAppType = vSdkConfig.getConfigAppType();
			final String vTheme = vAppType.getTheme();
			final String vMedia = vSdkConfig.getMedia();
			final String vVect = vSdkConfig.getVect();
			// The ssoconf value joins the feature config and the app-type theme with an
			// underscore, e.g. "auth" and theme T give "auth_T".
			final String vSsoConfig = pFeatureDefinition.getConfig() + "_" + vTheme;
			// The path is joined to the base URL as plain text, so every getPath() value starts
			// with "/" and the base URL must not end with one, or the URL gets a double slash.
			final Uri vBaseUrl = Uri.parse(vAppType.getBaseUrl(pWebView) + pFeatureDefinition.getPath());

			// appendQueryParameter encodes each value. Boolean settings are sent as "true" or
			// "false", and the version is the last shared parameter.
			return vBaseUrl.buildUpon()
					.appendQueryParameter("ssoconf", vSsoConfig)
					.appendQueryParameter("media", vMedia)
					.appendQueryParameter("vect", vVect)
					.appendQueryParameter("fbConnect", String.valueOf(vSdkConfig.getFacebookConnect()))
					.appendQueryParameter("gpConnect", String.valueOf(vSdkConfig.getGoogleConnect()))
					.appendQueryParameter("disableCompleteInfo", String.valueOf(vSdkConfig.isCompleteInfoDisabled()))
					.appendQueryParameter("version", SdkUtils.getVersionForWebviews(pWebView));
		}
	}

	/**
	 * Implémentation des URLs PASS spécifiques à CanalOverseas.
	 */
	enum CanalOverseas implements WebViewDefinition
	{
		/**
		 * The only feature here is Authentication. Its URL also needs a "cosZone" int extra on the
		 * launching Intent.
		 */
		Authentication (fr.evrenex.cansso.sdkandroid.webview.actions.Authentication.class, "auth", "/mobile/authentication");

		private final Class<? extends WebViewActivity> mCls;
		private final String mConfig;
		private final String mPath;

		CanalOverseas (Class<? extends WebViewActivity> cls, String config, String path)
		{
			mCls = cls;
			mConfig = config;
			mPath = path;
		}

		@Override
		public final Class<? extends WebViewActivity> getWebViewClass ()
		{
			return mCls;
		}

		@Override
		public final Uri getUrl (WebViewActivity pWebView)
		{
			// Integer.MIN_VALUE marks a missing "cosZone" extra, so that value can never be passed
			// as a real zone.
			final int cos_zone = pWebView.getIntent().getIntExtra("cosZone", Integer.MIN_VALUE);
			// When the zone is missing, Uri.EMPTY is returned and the error is only logged. No
			// exception reaches the caller.
			Uri url = Uri.EMPTY;

			if (cos_zone == Integer.MIN_VALUE)
			{
				SdkLogging.error("PassWebViewActivity", "Impossible d'ouvrir la WebView d'authentification COS, il n'y a pas de zone COS précisée.");
			}
			else
			{
				url = Helper.buildUrl(pWebView, this)
						.appendQueryParameter("zone", String.valueOf(cos_zone))
						.build();
			}

			return url;
		}

		@Override
		public final String getConfig ()
		{
			return mConfig;
		}

		@Override
		public final String getPath ()
		{
			return mPath;
		}
	}

	/**
	 * Implémentation des URLs PASS par défaut.
	 */
	enum Pass implements WebViewDefinition
	{
		/**
		 * Each constant pairs the activity to launch, the ssoconf prefix and the server path.
		 */
		Authentication (fr.evrenex.cansso.sdkandroid.webview.actions.Authentication.class, "auth", "/mobile/authentication"),
		AccessControl (fr.evrenex.cansso.sdkandroid.webview.actions.AccessControl.class, "subscriberac", "/mobile/subscriberAccessControl"),
		ChangeEmail (fr.evrenex.cansso.sdkandroid.webview.actions.ChangeEmail.class, "mailchg", "/mobile/changeEmail"),
		ChangePassword (fr.evrenex.cansso.sdkandroid.webview.actions.ChangePassword.class, "pwdchg", "/mobile/passwordChange"),
		/**
		 * CompleteInfo launches the base WebViewActivity, so it has no feature-specific result
		 * codes.
		 */
		CompleteInfo (WebViewActivity.class, "complete_info", "/mobile/completeInfo"),
		LostPassword (fr.evrenex.cansso.sdkandroid.webview.actions.LostPassword.class, "pwdreinit_gene", "/mobile/passwordReinitialisation"),
		/**
		 * OneStepRegistration and Registration share the "sign" config and the activity. Only the
		 * server path differs.
		 */
		OneStepRegistration (fr.evrenex.cansso.sdkandroid.webview.actions.RegistrationActivity.class, "sign", "/mobile/oneStepRegistration"),
		Registration (fr.evrenex.cansso.sdkandroid.webview.actions.RegistrationActivity.class, "sign", "/mobile/registration"),
		NewRegistration (fr.evrenex.cansso.sdkandroid.webview.actions.RegistrationActivity.class, "sign_onestep", "/mobile/newRegistration"),
		LoginPwdRegistration (fr.evrenex.cansso.sdkandroid.webview.actions.RegistrationActivity.class, "sign_inapp", "/mobile/loginPwdRegistration"),
		SendActivation (fr.evrenex.cansso.sdkandroid.webview.actions.SendActivation.class, "sendact", "/mobile/sendActivation"),
		SmsActivation (fr.evrenex.cansso.sdkandroid.webview.actions.SmsActivation.class, "actsms", "/mobile/smsActivation");

		private final Class<? extends WebViewActivity> mCls;
		private final String mConfig;
		private final String mPath;

		Pass (Class<? extends WebViewActivity> cls, String config, String path)
		{
			mCls = cls;
			mConfig = config;
			mPath = path;
		}

		@Override
		public final Class<? extends WebViewActivity> getWebViewClass ()
		{
			return mCls;
		}

		@Override
		public final Uri getUrl (WebViewActivity pWebView)
		{
			// omnitureChannel is sent only for Pass features and comes after the shared
			// parameters.
			return Helper.buildUrl(pWebView, this)
					.appendQueryParameter("omnitureChannel", PassManager.getPassSdkConfig().getOmnitureChannel())
					.build();
		}

		@Override
		public final String getConfig ()
		{
			return mConfig;
		}

		@Override
		public final String getPath ()
		{
			return mPath;
		}
	}
}

/*
 * Authentication page activity that, each time a page finishes loading, pre-fills the sso-email
 * field with the email extra from the launching Intent.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

public class Authentication extends WebViewActivity
{
	@Override
	public void onPageFinished ()
	{
		super.onPageFinished();

		if (getIntent().hasExtra("email"))
		{
			final String email = getIntent().getStringExtra("email");
			// échappement pour l'insertion dans une chaîne JavaScript entre apostrophes
			final String escapedEmail = email == null ? null : email.replace("\\", "\\\\").replace("'", "\\'");

			// Backslashes are escaped before apostrophes, so the backslashes added for apostrophes
			// are not doubled; O'Neil becomes O\'Neil.
			final String jsScript = "document.getElementById('sso-email').setAttribute('value','" + escapedEmail + "');";
			SdkLogging.debug("PassWebViewActivity", "Placement de l'e-mail [" + email + "] dans la page d'authentification : [" + jsScript + "]");

			evalJs(jsScript);
		}
	}
}

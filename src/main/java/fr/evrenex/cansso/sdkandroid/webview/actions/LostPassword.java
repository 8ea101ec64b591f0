/*
 * Password-reset page activity with two jobs: it finishes with LOST_PASSWORD_OK on the
 * lostPasswordOk link, and after each page load it fills the sso-email field from the Intent's
 * email extra.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class LostPassword extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		// Parent handling comes first; this link is only tested when the parent declined it.
		if (!handled)
		{
			if (SdkUtils.isPassLink("lostPasswordOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.LOST_PASSWORD_OK);
				finish();
			}
		}

		return handled;
	}

	@Override
	public void onPageFinished ()
	{
		super.onPageFinished();

		if (getIntent().hasExtra("email"))
		{
			final String email = getIntent().getStringExtra("email");
			// échappement pour l'insertion dans une chaîne JavaScript entre apostrophes
			final String escapedEmail = email == null ? null : email.replace("\\", "\\\\").replace("'", "\\'");

			// The value sits between apostrophes in the script, which is why backslashes and then
			// apostrophes were escaped beforehand.
			final String jsScript = "document.getElementById('sso-email').setAttribute('value','" + escapedEmail + "');";
			SdkLogging.debug("PassWebViewActivity", "Placement de l'e-mail [" + email + "] dans la page de réinitialisation de mot de passe : [" + jsScript + "]");

			evalJs(jsScript);
		}
	}
}

/*
 * Registration page activity that finishes with REGISTRATION_OK on registrationOk, and on the
 * authentication link opens the authentication view instead.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class RegistrationActivity extends WebViewActivity
{
	@Override
	public boolean overrideUrl(String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		if (!handled)
		{
			if (SdkUtils.isPassLink("authentication", pUrl))
			{
				handled = true;
				// This activity is not finished here; getCodeActivity() is handed to the
				// authentication view.
				PassManager.displayAuthenticationView(this, null, getCodeActivity(), null);
			}
			else if (SdkUtils.isPassLink("registrationOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.REGISTRATION_OK);
				finish();
			}
		}

		return handled;
	}
}

/*
 * Activity that closes on one of three result links, mapping rightsOk, rightsError and
 * refuseActivation to their result codes; other links are left to the parent.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class Activation extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		// The parent gets first pick, and its handling wins over these checks.
		if (!handled)
		{
			if (SdkUtils.isPassLink("rightsOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.GET_RIGHTS_OK);
				finish();
			}
			else if (SdkUtils.isPassLink("rightsError", pUrl))
			{
				handled = true;
				setResult(ResultCode.GET_RIGHTS_ON_ERROR);
				finish();
			}
			else if (SdkUtils.isPassLink("refuseActivation", pUrl))
			{
				handled = true;
				setResult(ResultCode.REFUSE_ACTIVATION_SMS);
				finish();
			}
		}

		return handled;
	}
}

/*
 * Activation-sending page activity: once the parent declines a URL, the sendActivationOk link sets
 * SEND_ACTIVATION_OK and finishes the activity.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class SendActivation extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		if (!handled)
		{
			if (SdkUtils.isPassLink("sendActivationOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.SEND_ACTIVATION_OK);
				finish();
			}
		}

		return handled;
	}
}

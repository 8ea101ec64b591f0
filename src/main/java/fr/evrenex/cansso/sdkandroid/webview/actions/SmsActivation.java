/*
 * SMS activation page activity that maps the getRightsOk, getRightsOnError and refuseActivationSms
 * links to their result codes and finishes; other URLs return the parent's answer.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class SmsActivation extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		if (!handled)
		{
			// The links are tested in order, so the first matching link decides the result.
			if (SdkUtils.isPassLink("getRightsOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.GET_RIGHTS_OK);
				finish();
			}
			else if (SdkUtils.isPassLink("getRightsOnError", pUrl))
			{
				handled = true;
				setResult(ResultCode.GET_RIGHTS_ON_ERROR);
				finish();
			}
			else if (SdkUtils.isPassLink("refuseActivationSms", pUrl))
			{
				handled = true;
				setResult(ResultCode.REFUSE_ACTIVATION_SMS);
				finish();
			}
		}

		return handled;
	}
}

/*
 * Email-change page activity: when the page goes to the changeEmailOk link, it sets
 * CHANGE_EMAIL_OK and finishes, after the parent has declined the URL.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class ChangeEmail extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		if (!handled)
		{
			if (SdkUtils.isPassLink("changeEmailOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.CHANGE_EMAIL_OK);
				finish();
			}
		}

		return handled;
	}
}

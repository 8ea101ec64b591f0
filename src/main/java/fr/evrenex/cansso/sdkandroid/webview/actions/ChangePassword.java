/*
 * Password-change page activity: when the page goes to the passwordChangeOk link, it sets
 * PASSWORD_CHANGE_OK and finishes, after the parent has declined the URL.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class ChangePassword extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		if (!handled)
		{
			if (SdkUtils.isPassLink("passwordChangeOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.PASSWORD_CHANGE_OK);
				finish();
			}
		}

		return handled;
	}
}

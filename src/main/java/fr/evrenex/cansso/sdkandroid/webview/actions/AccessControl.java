/*
 * Activity for the subscriber access-control page: it finishes with SUBSCRIBER_ACCESS_CONTROL_OK
 * once the page navigates to the subscriberAccessControlOk link.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

public class AccessControl extends WebViewActivity
{
	@Override
	public boolean overrideUrl (String pUrl)
	{
		boolean handled = super.overrideUrl(pUrl);

		// Only links that the parent did not handle are checked here.
		if (!handled)
		{
			if (SdkUtils.isPassLink("subscriberAccessControlOk", pUrl))
			{
				handled = true;
				setResult(ResultCode.SUBSCRIBER_ACCESS_CONTROL_OK);
				finish();
			}
		}

		return handled;
	}
}

/*
 * Activity with no UI that echoes the resultCode Intent extra back as its own result and finishes
 * immediately.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

public class SdkProtocolActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int resultCode = intent.getIntExtra("resultCode", Integer.MIN_VALUE);

		switch (resultCode)
		{
		// Integer.MIN_VALUE marks a missing extra, so an explicit MIN_VALUE is also replaced by
		// the fallback code and logged.
		case Integer.MIN_VALUE:
			resultCode = 2049;
			SdkLogging.error("PassWebViewActivity", "L'Intent SdkProtocolActivity a été demandée sans l'extra [resultCode].");
			break;

		default:
			break;
		}

		setResult(resultCode);
		finish();
	}
}

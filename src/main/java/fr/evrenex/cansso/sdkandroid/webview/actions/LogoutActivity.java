/*
 * Activity with no UI that logs the user out and closes at once, reporting the outcome through its
 * result code.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import android.app.Activity;
import android.os.Bundle;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.ProfilesCache;

public class LogoutActivity extends Activity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean logoutSuccessful = false;

		// The profiles cache is cleared and a no-identity result is set before the identity check,
		// so both hold even when nobody is identified.
		ProfilesCache.clearCache(this);
		setResult(ResultCode.LOGOUT_NO_IDENTITY);

		// gestion par le SDK PASS de la déconnexion.
		if (PassManager.isIdentified(this))
		{
			// Only an identified user reaches the SDK logout; its boolean picks LOGOUT_SUCCESS or
			// SDK_ERROR, replacing the default result.
			logoutSuccessful = SdkUtils.logoutUserFromSdk(getApplicationContext());

			if (logoutSuccessful)
			{
				setResult(ResultCode.LOGOUT_SUCCESS);
			}
			else
			{
				setResult(ResultCode.SDK_ERROR);
			}
		}

		if (logoutSuccessful)
		{
			SdkLogging.info("PassSdkManager", "Déconnexion de l'utilisateur réussie.");
		}
		else
		{
			SdkLogging.info("PassSdkManager", "Aucun utilisateur identifié. Impossible de déconnecter l'utilisateur.");
		}

		finish();
	}
}

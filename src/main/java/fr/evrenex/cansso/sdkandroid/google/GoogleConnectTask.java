/*
 * The activity is held weakly, so this task does not keep it alive. doInBackground runs on a
 * worker thread and only fetches the access token. onPostExecute runs on the UI thread and either
 * reports an error straight away or starts the partner login, whose callback ends the connection.
 * Every path that reaches an activity ends with endGoogleConnect.
 */
package fr.evrenex.cansso.sdkandroid.google;

import android.accounts.Account;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.PassWebViewActivity;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Fin de la connexion Google : récupère en tâche de fond le jeton d'accès du compte connecté, le
 * transmet au p@ss (loginPartner "GP") puis termine l'activité avec
 * {@link ResultCode#GOOGLE_CONNECT_OK} ou {@link ResultCode#GOOGLE_CONNECT_ERROR}.
 */
public class GoogleConnectTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GoogleConnectTask";

    /**
     * get() returns null once the activity has been collected, and both steps then skip their
     * work.
     */
    private final WeakReference<PassWebViewActivity> mActivity;
    private final GoogleSignInResult mSignInResult;

    public GoogleConnectTask(PassWebViewActivity activity, GoogleSignInResult signInResult) {
        mActivity = new WeakReference<>(activity);
        mSignInResult = signInResult;
    }

    @Override
    protected String doInBackground(Void... params) {
        String token = null;
        PassWebViewActivity activity = mActivity.get();
        GoogleSignInAccount signInAccount = mSignInResult.getSignInAccount();
        // A sign-in result without an account leaves the token null, which onPostExecute reports
        // as GOOGLE_CONNECT_ERROR.
        Account account = signInAccount == null ? null : signInAccount.getAccount();
        if (activity != null && account != null) {
            try {
                // The "oauth2:" prefix followed by space-separated scopes asks GoogleAuthUtil for
                // an OAuth2 access token covering both the profile and email scopes.
                token = GoogleAuthUtil.getToken(activity, account, "oauth2:" + Scopes.PROFILE + " " + Scopes.EMAIL);
            } catch (IOException | GoogleAuthException e) {
                // Failures are only logged; the null token returned afterwards is what signals the
                // error.
                SdkLogging.error(TAG, "Impossible de récupérer le jeton Google : ", e);
            }
        }
        return token;
    }

    @Override
    protected void onPostExecute(String token) {
        final PassWebViewActivity activity = mActivity.get();
        if (activity == null) {
            // Nothing is reported and no login is attempted when the activity is gone.
            return;
        }
        // A token that isEmptyString rejects ends the connection with an error, and no request is
        // sent to the p@ss.
        if (SdkUtils.isEmptyString(token)) {
            activity.endGoogleConnect(ResultCode.GOOGLE_CONNECT_ERROR);
        } else {
            // The anonymous callback captures the activity as a final local, so it holds a strong
            // reference until the callback runs.
            PassApiClient.accessTokenLoginPartner(activity, PassManager.getPassSdkConfig(), "GP", token,
                    new PassCallbackInterface.PassCallBackLoginPartner() {
                        @Override
                        public void callback(AuthResponse response) {
                            // A failed partner login also ends the connection, so the activity is
                            // never left waiting.
                            activity.endGoogleConnect(response.isSuccess() ? ResultCode.GOOGLE_CONNECT_OK : ResultCode.GOOGLE_CONNECT_ERROR);
                        }
                    });
        }
    }
}

package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.appsflyer.AppConfig;
import com.appsflyer.Token;
import com.appsflyer.TokenManager;

import java.lang.ref.WeakReference;

/**
 * Fetches a registration token in the background, then compares and stores it on the main thread.
 * The context is held weakly, so contextRef.get() may return null by the time onPostExecute runs.
 */
final class TokenRegistrationTask extends AsyncTask {
    private final WeakReference<Context> contextRef;
    private String projectNumber;

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchToken();
    }

    @Override
    protected final void onPostExecute(Object object) {
        String token = (String)object;
        Token newToken; Token existingToken;
        if (!TextUtils.isEmpty(token)) {
            String savedToken = AppConfig.getInstance().getString("afUninstallToken");
            newToken = new Token(token);
            // With no saved token, the new one is stored. With a saved token, the saved one is
            // stored if it parses and matches the new one; otherwise the new one is stored.
            // An empty or null result stores nothing.
            if (savedToken == null) {
                TokenManager.store(contextRef.get(), newToken); return;
            }
            existingToken = Token.parse(savedToken);
            if (existingToken != null && existingToken.isSameAs(newToken)) {
                TokenManager.store(contextRef.get(), existingToken); return;
            }
            TokenManager.store(contextRef.get(), newToken);
        }
    }

    TokenRegistrationTask(WeakReference<Context> weak) {
        contextRef = weak;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // This runs on the main thread before doInBackground. fetchToken skips registration while
        // projectNumber is null.
        projectNumber = AppConfig.getInstance().getString("gcmProjectNumber");
    }

    private String fetchToken() {
        String token = null;
        try {
            if (projectNumber != null) {
                token = TokenManager.register(contextRef, projectNumber);
            }
        } catch (Throwable th) {
            // Any Throwable, including Errors, is logged and turns into a null token, which
            // onPostExecute ignores.
            TokenManager.logError(th);
        }
        return token;
    }
}

// Stand-in for Facebook's LoginManager (com.facebook.login.LoginManager, Facebook SDK 4.40.0) in the login SDK's logout: the real one needs an initialised Facebook SDK, which calls graph.facebook.com on start; the app here never starts it.
package unnamed;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public class FacebookLoginManager {

    private static final FacebookLoginManager INSTANCE = new FacebookLoginManager();

    public static FacebookLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Closes the Facebook session through the real LoginManager when the Facebook SDK was started;
     * without it there is no Facebook session to close.
     */
    public static void logOut() {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }
}

// Stand-in for Google Play services' App Indexing action (Action.newAction; not served).
package unnamed;

import android.net.Uri;

public final class AppIndexAction {

    public static AppIndexAction newViewAction(String type, String title, Uri webUri, Uri appUri) {
        return new AppIndexAction();
    }
}

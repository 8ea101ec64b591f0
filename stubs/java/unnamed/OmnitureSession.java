// Stand-in for the Adobe Mobile analytics SDK lifecycle (Config.setContext, collect/pause lifecycle data), not served: records nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class OmnitureSession {

    public static void init(Context context) {
    }

    public static void start(Activity activity, Map<String, Object> vars) {
    }

    public static void stop() {
    }
}

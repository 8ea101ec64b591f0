// Stand-in for the Adobe Mobile analytics SDK (Analytics.trackState), not served: sends nothing.
package unnamed;

import java.util.Map;

public final class OmnitureSender {

    public static void track(String state, Map<String, Object> vars) {
    }
}

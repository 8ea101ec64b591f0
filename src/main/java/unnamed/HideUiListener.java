/*
 * Watches system UI visibility changes; when the navigation bar becomes visible, it schedules
 * ImmersiveMode.hideSystemUi on the given handler two seconds later.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

/**
 * Hides the system UI again two seconds after the navigation bar has become visible.
 */
public final class HideUiListener implements View.OnSystemUiVisibilityChangeListener {
    private final Handler handler;
    private final ImmersiveMode immersiveMode;

    public HideUiListener(ImmersiveMode immersiveMode, Handler handler) {
        this.immersiveMode = immersiveMode;
        this.handler = handler;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Each change with the hide-navigation flag cleared posts a new delayed task and removes
        // no pending ones, so repeated changes hide the UI more than once.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public final void run() {
                            immersiveMode.hideSystemUi();
                        }
                    },
                    2000L);
        }
    }
}

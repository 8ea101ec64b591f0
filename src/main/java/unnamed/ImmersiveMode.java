package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Makes a window's UI immersive by hiding the system bars.
 */
public final class ImmersiveMode {

    /**
     * Only this window's decor view is changed. The system may show the bars again, so
     * hideSystemUi can be called repeatedly.
     */
    public final Window window;

    public ImmersiveMode(Window window) {
        this.window = window;
    }

    /** Hides as many system UI parts as possible so that the whole screen is available for drawing. */
    public final void hideSystemUi() {
        View decorView = window.getDecorView();
        // The flags replace the whole previous visibility value, so any flag left out here is
        // cleared.
        decorView.setSystemUiVisibility(
                // Hide the status bar and navigation bar.
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Lay out the content as if the system bars were hidden.
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Make it hard for users to accidentally exit immersive mode.
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Keep the layout stable when the system bars are shown or hidden.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

}

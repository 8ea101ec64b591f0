/*
 * Builds the UI layer from R.layout.ui_layer and wires up a settings button, a back button and an
 * alignment marker. It can also add a TransitionView on top. The volatile fields hold the
 * requested state. View changes run on the UI thread, either through UiThreadUtil here or through
 * the Set*Task runnables, which read the package-private view fields directly. The TransitionView
 * is created lazily, only when first needed, from the stored name, listeners and visibility.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public final class VrUiController {
    final Context context;
    ImageButton settingsButton;
    ImageButton backButton;
    RelativeLayout alignmentMarker;
    public RelativeLayout root;

    /**
     * Null until setViewerVisible(true) or a transition listener task with a non-null listener
     * creates it; it is read and written on the UI thread.
     */
    TransitionView viewer;
    public volatile String viewerName;
    public volatile boolean uiVisible = true;
    public volatile boolean settingsButtonVisible = true;
    private volatile boolean alignmentMarkerVisible = true;
    public volatile Runnable settingsListener;
    // Set to non-null to automatically show a back button.
    public volatile Runnable backButtonListener = null;
    public volatile Runnable transitionListener = null;
    /**
     * Written before the UI-thread task runs, so a newly created view starts with the latest
     * requested visibility.
     */
    volatile boolean viewerVisible = false;

    public VrUiController(final Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, so the root is not attached until something adds it to a view
        // hierarchy.
        this.root =
                (RelativeLayout) inflater.inflate(R.layout.ui_layer, null, false);

        // By default a click opens settings; the click handler reads this field at click time, so
        // it can be replaced or set to null later.
        this.settingsListener =
                new Runnable() {
                    @Override
                    public final void run() {
                        SettingsLauncher.launch(VrUiController.this.context);
                    }
                };

        // Set up the settings button.
        this.settingsButton = (ImageButton) root.findViewById(R.id.ui_settings_button);
        settingsButton.setVisibility(visibilityOf(settingsButtonVisible));
        settingsButton.setContentDescription("Settings");
        settingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Copied into a local so that a write to the volatile field between the
                        // check and the call cannot make it null.
                        Runnable listener = settingsListener;
                        if (listener != null) {
                            listener.run();
                        }
                    }
                });

        // Set up the back button.
        this.backButton = (ImageButton) root.findViewById(R.id.ui_back_button);
        // Starts hidden, because backButtonListener starts null.
        backButton.setVisibility(visibilityOf(backButtonListener != null));
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Runnable listener = backButtonListener;
                        if (listener != null) {
                            listener.run();
                        }
                    }
                });

        this.alignmentMarker =
                (RelativeLayout) root.findViewById(R.id.ui_alignment_marker);
        alignmentMarker.setVisibility(visibilityOf(alignmentMarkerVisible));
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    static int visibilityOf(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }

    @TargetApi(23)
    public final void setAlignmentMarkerScale(final float scale) {
        // Below API 23 the call does nothing, because RelativeLayout.LayoutParams.getRule, used
        // inside, needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UiThreadUtil.runOnUiThread(
                    new Runnable() {
                        @TargetApi(23)
                        @Override
                        public final void run() {
                            RelativeLayout.LayoutParams lp =
                                    (RelativeLayout.LayoutParams) alignmentMarker.getLayoutParams();
                            int markerHeight =
                                    (int)
                                            context.getResources()
                                                    .getDimension(R.dimen.alignment_marker_height);
                            // For example, a 10 px marker height and scale 1.5 give 15 px; the
                            // cast truncates, so 2.7 becomes 2.
                            int width = (int) (markerHeight * scale);
                            // A vertically centered marker is scaled in width, otherwise in height.
                            if (lp.getRule(RelativeLayout.CENTER_VERTICAL) == RelativeLayout.TRUE) {
                                lp.width = width;
                            } else {
                                lp.height = width;
                            }

                            alignmentMarker.setLayoutParams(lp);
                        }
                    });
        }
    }

    /**
     * Records the requested visibility at once. On the UI thread it then creates the
     * TransitionView if it is being shown for the first time, and applies the visibility. Hiding
     * when no view exists does nothing.
     */
    public final void setViewerVisible(final boolean visible) {
        viewerVisible = visible;
        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public final void run() {
                        if (visible || viewer != null) {
                            if (viewer == null) {
                                viewer = new TransitionView(context);
                                RelativeLayout.LayoutParams lp =
                                        new RelativeLayout.LayoutParams(-1, -1);
                                viewer.setLayoutParams(lp);
                                viewer.setVisibility(visibilityOf(viewerVisible));

                                if (viewerName != null) {
                                    viewer.setViewerName(viewerName);
                                }
                                if (transitionListener != null) {
                                    viewer.setTransitionListener(transitionListener);
                                }
                                viewer.setBackButtonListener(backButtonListener);
                                // Added last, so it draws above the buttons and marker already in
                                // the root.
                                root.addView(viewer);
                            }
                            viewer.setVisibility(visibilityOf(visible));
                        }
                    }
                });
    }
}

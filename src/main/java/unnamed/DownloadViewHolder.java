/*
 * Drives a download button made of an icon and a progress bar, showing one of three looks: the
 * download icon, the check icon, or the bar. updateState picks the look from a DownloadItem's
 * progress, or in selection mode from an external stateResult code, then records it in state and
 * returns it. reset puts the button back to the download icon with state -1. setSelected shows the
 * icon at half opacity when unselected, and setContainerVisible shows the container or removes it
 * from layout.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public final class DownloadViewHolder {

    public final FrameLayout container;

    private final ImageView iconView;

    private final ProgressBar downloadProgressBar;

    // Last displayed state: -1 reset, 0 not downloaded, 1 downloaded, 2 downloading
    private int state = 0;

    public boolean selected;

    // All three views are looked up inside the given view; the container field is its
    // downloadBtnContainer child, not the view passed in.
    public DownloadViewHolder(View container) {

        this.container = (FrameLayout) container.findViewById(R.id.downloadBtnContainer);
        iconView = (ImageView) container.findViewById(R.id.downloadIcon);

        downloadProgressBar = (ProgressBar) container.findViewById(R.id.progress);
        // A maximum of 100 matches the percentage that updateState computes.
        downloadProgressBar.setMax(100);
    }

    // ----------------------------------------------------------------------------------------------------
    // SELECTION
    // ----------------------------------------------------------------------------------------------------

    public final void setSelected(boolean select){

        selected = select;
        if(selected)
            iconView.setAlpha(1f);
        else
            iconView.setAlpha(0.5f);
    }
    // ----------------------------------------------------------------------------------------------------
    // LAYOUT
    // ----------------------------------------------------------------------------------------------------

    public final void setContainerVisible(boolean visible){

        if(visible)
            container.setVisibility(View.VISIBLE);
        else
            container.setVisibility(View.GONE);
    }

    // ----------------------------------------------------------------------------------------------------
    // ICON AND PROGRESS BEHAVIOR
    // ----------------------------------------------------------------------------------------------------

    public final int getStateIndex() {
        return state;
    }

    public final int reset() {

        state = -1;

        iconView.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.ic_download);

        downloadProgressBar.setProgress(0);

        return state;
    }

    // Returns the new state so the caller can store it. Outside selection mode, progress alone
    // decides the look. In selection mode, stateResult decides, and only its default case falls
    // back to progress.
    public final int updateState(DownloadItem download, boolean isSelectionMode, int stateResult) {

        if(download != null) {
            // Scales the fraction to 0-100 and truncates it, e.g. 0.426 gives 42.
            int progress = (int) (download.progress * 100);
            downloadProgressBar.setProgress(progress);

            if (!isSelectionMode) {
                // A negative value is treated as finished, the same as 100 or more; anything in
                // between shows the dimmed bar.
                if (progress < 0 || progress >= 100) {
                    state = 1;

                    downloadProgressBar.setAlpha(1f);
                    downloadProgressBar.setVisibility(View.GONE);

                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_download_check);
                }
                else {
                    state = 2;

                    downloadProgressBar.setAlpha(0.5f);
                    downloadProgressBar.setVisibility(View.VISIBLE);

                    iconView.setVisibility(View.GONE);
                }
            }
            else {
                // Codes 1 and 2 show the bar at full opacity and codes 6 and 7 show it dimmed;
                // code 0 shows the check icon and code 5 the download icon.
                switch (stateResult) {
                    case 1:
                    case 2:
                        state = 2;

                        downloadProgressBar.setAlpha(1f);
                        downloadProgressBar.setVisibility(View.VISIBLE);

                        iconView.setVisibility(View.GONE);

                        break;

                    case 0:
                        state = 1;

                        downloadProgressBar.setAlpha(1f);
                        downloadProgressBar.setVisibility(View.GONE);

                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_download_check);

                        break;

                    case 5:
                        state = 0;

                        downloadProgressBar.setAlpha(1f);
                        downloadProgressBar.setVisibility(View.GONE);

                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_download);

                        break;

                    case 6:
                    case 7:
                        state = 2;

                        downloadProgressBar.setAlpha(0.5f);
                        downloadProgressBar.setVisibility(View.VISIBLE);

                        iconView.setVisibility(View.GONE);

                        break;

                    default:
                        state = 2;

                        downloadProgressBar.setAlpha(1f);
                        // Unlike the non-selection branch, a negative progress here keeps the bar
                        // visible with state 2.
                        if (progress < 100) {
                            downloadProgressBar.setVisibility(View.VISIBLE);

                            iconView.setVisibility(View.GONE);
                        } else {
                            state = 1;

                            downloadProgressBar.setVisibility(View.GONE);

                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageResource(R.drawable.ic_download_check);
                        }

                        break;
                }
            }
        }
        else {
            // With a null download the bar is hidden and its progress cleared, so no earlier
            // value remains.
            state = 0;

            downloadProgressBar.setAlpha(1f);
            downloadProgressBar.setProgress(0);

            iconView.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.ic_download);
        }

        return state;
    }
}

/*
 * Forwards season list events to a ScrollFocusController. A focused season becomes the
 * controller's focused view and the focus state is updated. The list then scrolls to that season
 * if followFocus is set, or fires the listener's header action otherwise. A click passes the
 * season to onSeasonSelected.
 */
package unnamed;

import android.view.View;

final class ItemSelectionListener implements SeasonListAdapter.Listener {
    final ScrollFocusController controller;

    ItemSelectionListener(ScrollFocusController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onSeasonFocused(View view, Program program) {
        this.controller.focusedView = view;
        ScrollFocusController.updateFocus(this.controller);

        if(!this.controller.followFocus) {
            if(this.controller.listener != null) {
                this.controller.listener.onHeaderAction();
            }

        } else {
            ScrollFocusController.scrollToItem(this.controller, program);
        }
    }

    @Override
    public final void onItemClicked(Program program) {
        if(this.controller.listener != null) {
            this.controller.listener.onSeasonSelected(program);
        }

    }
}

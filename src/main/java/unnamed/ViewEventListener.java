/*
 * Passes choice list events to a ScrollFocusController's listener. A selected item is stored as
 * the controller's selected item, even with no listener, and then sent to onEpisodeClicked. A
 * focused view is sent to onSeasonFocused.
 */
package unnamed;

import android.view.View;

final class ViewEventListener implements ChoiceListAdapter.Listener {
    final ScrollFocusController controller;

    ViewEventListener(ScrollFocusController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onItemSelected(ContentItem item) {
        this.controller.selectedItem = item;
        if(this.controller.listener != null) {
            this.controller.listener.onEpisodeClicked(item);
        }

    }

    @Override
    public final void onItemFocused(View view) {
        if(this.controller.listener != null) {
            this.controller.listener.onSeasonFocused(view);
        }

    }
}

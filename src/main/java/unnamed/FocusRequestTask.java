/*
 * Focuses the item at the position FocusAfterScrollTask scrolled to, making it focusable first. If
 * that item has no view yet, the list itself takes focus instead.
 */
package unnamed;

import android.view.View;

final class FocusRequestTask implements Runnable {
    final FocusAfterScrollTask task;

    FocusRequestTask(FocusAfterScrollTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        View view = this.task.controller.recyclerView.getLayoutManager().findViewByPosition(task.position);

        if(view != null) {
            view.setFocusable(true);
            view.requestFocus();
        } else {
            this.task.controller.recyclerView.requestFocus();
        }

    }
}

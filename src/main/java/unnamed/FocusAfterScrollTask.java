package unnamed;

/**
 * Scrolls the list to one position, then focuses that item 50 ms later on the controller's
 * handler.
 */
final class FocusAfterScrollTask implements Runnable {
    final ScrollFocusController controller;
    final int position;

    FocusAfterScrollTask(ScrollFocusController controller, int position) {
        super();
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void run() {
        this.controller.recyclerView.scrollToPosition(this.position);
        // Give the list time to lay out the item before focusing it.
        this.controller.handler.postDelayed(new FocusRequestTask(this), 50L);
    }
}

/*
 * Fills DownloadController.currentItem from the store's answer to one request id, then unregisters
 * itself. onTaskCompleted registers it while currentItem is null, so later progress reports have
 * an item to carry.
 */
package unnamed;

final class CurrentItemListener implements StreamDatabase.ItemListener {

	private final DownloadController controller;
	final int requestId;

	CurrentItemListener(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onItemUpdated(DownloadItem downloadItem, int i) {
		if (i == requestId) {
			// A null answer leaves currentItem unchanged, but the listener is still removed below,
			// so it never waits for a second answer.
			if (downloadItem != null) {
				controller.currentItem = downloadItem;
			}
			controller.store.removeItemListener(this);
		}
	}

	@Override
	public final void onItemRemoved(DownloadItem downloadItem, int arg2) {

	}

}

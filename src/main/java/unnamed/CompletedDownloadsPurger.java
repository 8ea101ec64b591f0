/*
 * Acts on one list loaded by the download store: only the response carrying its own request id is
 * handled, each item with progress of at least 1.0 goes to the controller's postItem, and the
 * purger then removes itself from the store's listeners.
 */
package unnamed;

import java.util.ArrayList;

final class CompletedDownloadsPurger implements StreamDatabase.ListListener {

	final int requestId;
	private final DownloadController controller;

	CompletedDownloadsPurger(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onListLoaded(ArrayList<DownloadItem> items, int requestId) {
		// Queues deletion of every item whose progress is complete. A null list counts as empty.
		if (this.requestId == requestId) {
			int total = items != null ? items.size() : 0;
			for (int i = 0; i < total; i++) {
				DownloadItem downloadItem = items.get(i);
				if (downloadItem.progress >= 1.0F) {
					controller.postItem(downloadItem);
				}
			}
			// Unregistering only inside the id check keeps the purger listening while replies to
			// other requests arrive.
			controller.store.removeListListener(this);
		}
	}

}

package unnamed;

/**
 * Fills currentItem from the store when a progress write was made while it was null. After that,
 * onTaskCompleted updates currentItem directly.
 */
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
			// An answer that comes after the item ended (or another started) is not taken.
			if (downloadItem != null && downloadItem.contentId.equals(controller.currentId)) {
				controller.currentItem = downloadItem;
			}
			controller.store.removeItemListener(this);
		}
	}

	@Override
	public final void onItemRemoved(DownloadItem downloadItem, int arg2) {

	}

}

/*
 * Listens for the store's answer to one list request. It passes each loaded download whose rental
 * end is before now to the controller's postItem, then unregisters itself so that later lists are
 * ignored.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

final class ExpiredDownloadsPurger implements StreamDatabase.ListListener {

	final int requestId;
	private final DownloadController controller;

	ExpiredDownloadsPurger(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onListLoaded(ArrayList<DownloadItem> items, int requestId) {
		// Answers to other requests are skipped and leave this listener registered.
		if (requestId == this.requestId) {
			// Uses the default locale and time zone. An expiresAt that is missing or cannot be
			// parsed keeps the item.
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy \u00e0 HH:mm");
			int size = items.size();
			for (int i = 0; i < size; i++) {
				DownloadItem downloadItem = items.get(i);
				boolean expired;
				try {
					expired = dateFormat.parse(downloadItem.locationEndDate).getTime() < System.currentTimeMillis();
				} catch (Exception exception) {
					expired = false;
				}
				if (expired) {
					controller.postItem(downloadItem);
				}
			}
			controller.store.removeListListener(this);
		}
	}

}

package unnamed;

import java.util.ArrayList;

final class DownloadController$18 implements StreamDatabase.ListListener {

	final int requestId;
	private final DownloadController controller;

	DownloadController$18(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onListLoaded(ArrayList<DownloadItem> arrayList, int i) {
		// Queues deletion of every item whose progress is complete. A null list counts as empty.
		if (requestId == i) {
			int total = arrayList != null ? arrayList.size() : 0;
			for (int i2 = 0; i2 < total; i2++) {
				DownloadItem downloadItem = arrayList.get(i2);
				boolean flag = downloadItem.progress >= 1.0F;
				if (flag) {
					controller.postItem(downloadItem);
				}
			}
			controller.store.removeListListener(this);
		}
	}

}

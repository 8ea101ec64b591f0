package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

final class DownloadController$19 implements StreamDatabase.ListListener {

	final int requestId;
	private final DownloadController controller;

	DownloadController$19(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onListLoaded(ArrayList<DownloadItem> arrayList, int i) {
		if (i == requestId) {
			// Uses the default locale and time zone. An expiresAt that is missing or cannot be
			// parsed keeps the item.
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy \u00e0 HH:mm");
			int size = arrayList.size();
			for (int i1 = 0; i1 < size; i1++) {
				DownloadItem downloadItem = arrayList.get(i1);
				boolean flag3;
				try {
					flag3 = dateFormat.parse(downloadItem.locationEndDate).getTime() < System.currentTimeMillis();
				} catch (Exception exception) {
					flag3 = false;
				}
				if (flag3) {
					controller.postItem(downloadItem);
				}
			}
			controller.store.removeListListener(this);
		}
	}

}

/*
 * Picks the next step for the item answered under one request id: it restarts the progress tick,
 * fills in a missing type, then calls startDownload for pfv and requestLicense for every other
 * type. A null answer starts nothing, and either way the listener removes itself.
 */
package unnamed;

import android.text.TextUtils;

final class NextDownloadStarter implements StreamDatabase.ItemListener {

	private DownloadController controller;
	final int requestId;

	NextDownloadStarter(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onItemUpdated(DownloadItem downloadItem, int requestId) {
		if (requestId == this.requestId) {
			if (downloadItem != null) {
				controller.resetProgressTicker();
				if (TextUtils.isEmpty(downloadItem.type)) {
					if (!TextUtils.isEmpty(downloadItem.optionId) && !TextUtils.isEmpty(downloadItem.mediaPackId)) {
						downloadItem.type = "atg";
					} else {
						downloadItem.type = "pfv";
					}
				}
				// The type is lowercased first, so the PFV set by enqueueDownload matches pfv.
				switch (downloadItem.type.toLowerCase()) {
					case "pfv":
						controller.startDownload();
						break;
					case "atg":
					case "hapi":
						controller.requestLicense();
						break;
					default:
						controller.requestLicense();
						break;
				}
			}
			controller.store.removeItemListener(this);
		}
	}

	@Override
	public final void onItemRemoved(DownloadItem downloadItem, int requestId) {

	}

}

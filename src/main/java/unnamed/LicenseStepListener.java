/*
 * Runs the licence step for the item answered under one request id. It reports the item ready and,
 * for atg and hapi items, prepares the DRM licence player and arms the 30-second licence timeout.
 * Items of any other type skip the player and go straight to the download through
 * stopPlayer(true). A missing item, or one without a URL, fails with
 * d2g_downloadNotFoundInDatabase, and the listener unregisters itself after its request id.
 */
package unnamed;

import android.text.TextUtils;

final class LicenseStepListener implements StreamDatabase.ItemListener {

	private final DownloadController controller;
	final int requestId;

	LicenseStepListener(DownloadController controller, int requestId) {
		this.controller = controller;
		this.requestId = requestId;
	}

	@Override
	public final void onItemUpdated(DownloadItem downloadItem, int arg2) {
		if (arg2 == requestId) {
			if (downloadItem != null) {
				controller.notifyReady(downloadItem);
				if (controller.listener != null) {
					controller.listener.onItemReady(downloadItem);
				}
				controller.status = 1;
			}
			if (downloadItem != null && !TextUtils.isEmpty(downloadItem.url)) {
				controller.releasePlayer();
				if (TextUtils.isEmpty(downloadItem.type)) {
					if (!TextUtils.isEmpty(downloadItem.optionId) && !TextUtils.isEmpty(downloadItem.mediaPackId)) {
						downloadItem.type = "atg";
					} else {
						downloadItem.type = "pfv";
					}
				}
				if (!downloadItem.type.equalsIgnoreCase("atg") && !downloadItem.type.equalsIgnoreCase("hapi")) {
					controller.notifyPaused(downloadItem);
					if (controller.listener != null) {
						controller.listener.onItemPaused(downloadItem);
					}
					controller.status = 1;
					// busy is cleared first because startDownload, reached through
					// stopPlayer(true), does nothing while busy is set.
					controller.busy = false;
					controller.stopPlayer(true);
					controller.store.removeItemListener(this);
					return;
				}
				try {
					controller.preparePlayer(downloadItem);
					controller.mainHandler.postDelayed(controller.licenseTimeout, 30000L);
				} catch (Exception localException) {
					// If preparing the player throws, the timeout runs at once on this thread and
					// fails the item with the licence error.
					controller.licenseTimeout.run();
				}
			} else {
				controller.releaseCurrent();
				controller.failItem(downloadItem, controller.context.getString(R.string.d2g_downloadNotFoundInDatabase));
			}
			controller.store.removeItemListener(this);
		}
	}

	@Override
	public final void onItemRemoved(DownloadItem downloadItem, int arg2) {

	}

}

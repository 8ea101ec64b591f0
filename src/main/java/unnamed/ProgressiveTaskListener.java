/*
 * Turns the download task's callbacks into writes on the controller's StreamDatabase store, then
 * acts on the stored item when the store answers. Each write takes a fresh request id. It first
 * registers a one-shot item listener that reacts only to an update carrying that id and then
 * removes itself. Progress is written only when the whole percent changes and the controller's
 * progressDue flag is set. Completion, pause and error each end in a controller call that
 * finishes, stops or fails the item for controller.currentId.
 */
package unnamed;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * Listener for the single progressive download task.
 */
final class ProgressiveTaskListener extends FileDownloadListener {

	/**
	 * All shared state lives on the controller (lastPercent, progressDue, status, currentId,
	 * store), so this listener keeps none of its own.
	 */
	private final DownloadController controller;

	ProgressiveTaskListener(DownloadController controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected final void pending(BaseDownloadTask downloadTask, int soFar, int total) {

	}

	@Override
	protected final void started(BaseDownloadTask downloadTask) {

	}

	@Override
	protected final void progress(BaseDownloadTask downloadTask, int soFar, int total) {
		// Example: 512 of 2048 gives 0.25, which is 25 percent. The value is written only when the
		// percent has changed and the ticker is due.
		final float f = (float) soFar / total;
		int percent = (int) (100.0F * f);
		if (percent != controller.lastPercent && controller.progressDue) {
			// Cleared before the write, so later ticks are skipped until progressDue is set true
			// again.
			controller.progressDue = false;
			controller.lastPercent = percent;
			final int requestId = StreamDatabase.nextRequestId();
			// The listener is added before setDownloadProgress, so an answer for requestId cannot
			// arrive before it is registered.
			controller.store.addItemListener(new StreamDatabase.ItemListener() {

				@Override
				public final void onItemUpdated(DownloadItem downloadItem, int updatedRequestId) {
					if (updatedRequestId == requestId) {
						if (downloadItem != null) {
							// Uses f from this tick, while lastPercent is read only when the
							// answer arrives.
							downloadItem.progress = f;
							controller.notifyProgress(downloadItem, controller.lastPercent);
							if (controller.listener != null) {
								controller.listener.onProgress(downloadItem, controller.lastPercent);
							}
							controller.status = 2;
						}
						// Removed on its own id even when the item is null, so each tick's
						// listener runs once.
						controller.store.removeItemListener(this);
					}
				}

				@Override
				public final void onItemRemoved(DownloadItem localDownloadItem, int arg2) {

				}

			});
			controller.store.setDownloadProgress(controller.currentId, f, false, requestId);
		}
	}

	@Override
	protected final void blockComplete(BaseDownloadTask downloadTask) {

	}

	@Override
	protected final void completed(BaseDownloadTask downloadTask) {
		// Stores progress 1.0 first, then finishes the item and moves to the next one, even when
		// the store returns no item.
		final int requestId = StreamDatabase.nextRequestId();
		controller.store.addItemListener(new StreamDatabase.ItemListener() {

			@Override
			public final void onItemUpdated(DownloadItem downloadItem, int i) {
				if (i == requestId) {
					if (downloadItem != null) {
						downloadItem.progress = 1.0F;
					}
					controller.finishItem(downloadItem);
					controller.requestNextItem();
					controller.store.removeItemListener(this);
				}
			}

			@Override
			public final void onItemRemoved(DownloadItem localDownloadItem, int arg2) {

			}

		});
		controller.store.setDownloadProgress(controller.currentId, 1.0F, true, requestId);
	}

	@Override
	protected final void paused(BaseDownloadTask downloadTask, int soFar, int total) {
		// A pause stores the partial progress without waiting for the ticker, then stops the item.
		float f = (float) soFar / total;
		// Example: 300 of 1200 stores 25 as lastPercent, whatever progressDue holds.
		controller.lastPercent = (int) (100.0F * f);
		final int requestId = StreamDatabase.nextRequestId();
		controller.store.addItemListener(new StreamDatabase.ItemListener() {

			@Override
			public final void onItemUpdated(DownloadItem downloadItem, int updatedRequestId) {
				if (updatedRequestId == requestId) {
					controller.stopItem(downloadItem);
					controller.store.removeItemListener(this);
				}
			}

			@Override
			public final void onItemRemoved(DownloadItem localDownloadItem, int arg2) {

			}

		});
		controller.store.setDownloadProgress(controller.currentId, f, false, requestId);
	}

	@Override
	protected final void error(BaseDownloadTask downloadTask, final Throwable error) {
		// An error fails the item with the text from describeError.
		final int requestId = StreamDatabase.nextRequestId();
		controller.store.addItemListener(new StreamDatabase.ItemListener() {

			@Override
			public final void onItemUpdated(DownloadItem downloadItem, int i) {
				if (i == requestId) {
					// releaseCurrent runs before describeError and failDownload, inside the
					// store's answer rather than in the error callback itself.
					controller.releaseCurrent();
					String str = controller.describeError(error);
					controller.failDownload(downloadItem, str);
					controller.store.removeItemListener(this);
				}
			}

			@Override
			public final void onItemRemoved(DownloadItem localDownloadItem, int arg2) {

			}

		});
		// Asks only to read the item back under requestId; no progress value is written on error.
		controller.store.requestItemUpdate(controller.currentId, requestId);
	}

	@Override
	protected final void warn(BaseDownloadTask downloadTask) {

	}

}

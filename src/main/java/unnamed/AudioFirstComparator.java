/*
 * Orders Smooth Streaming stream elements so that any element whose name contains "audio" sorts
 * before all others. startSmoothDownload sorts with it before queueing chunk tasks, so audio
 * chunks are queued ahead of video and text.
 */
package unnamed;

import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest;

import java.util.Comparator;

final class AudioFirstComparator implements Comparator {

	private final DownloadController controller;

	AudioFirstComparator(DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		SmoothStreamingManifest.StreamElement streamElement1 = (SmoothStreamingManifest.StreamElement) o1;
		SmoothStreamingManifest.StreamElement streamElement2 = (SmoothStreamingManifest.StreamElement) o2;
		int rank1 = streamElement1.name.contains("audio") ? 0 : 1;
		int rank2 = streamElement2.name.contains("audio") ? 0 : 1;
		// Equal ranks return 0, and Arrays.sort on objects is stable, so elements within each rank
		// keep their manifest order.
		return rank1 <= rank2 ? rank1 < rank2 ? -1 : 0 : 1;
	}

}

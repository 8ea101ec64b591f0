package unnamed;

import java.util.Comparator;

/**
 * Sorts audio elements before all others. Arrays.sort is stable, so the other elements keep their
 * order.
 */
final class DownloadController$5 implements Comparator {

	private final DownloadController controller;

	DownloadController$5(DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		int i = 1;
		ama.b streamElement1 = (ama.b) o1;
		ama.b streamElement2 = (ama.b) o2;
		int j = streamElement1.d.contains("audio") ? 0 : 1;
		int k = streamElement2.d.contains("audio") ? 0 : 1;
		return j <= k ? j < k ? -1 : 0 : i;
	}

}

package unnamed;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * Builds a window title from the app title and up to four title parts of the fragment.
 */
public abstract class AbstractTitledFragment extends Fragment {

	public abstract int getPartCount();

	public abstract String getPart1();

	public abstract String getPart2();

	public abstract String getPart3();

	public abstract String getPart4();

	private String getAppTitle() {
		return getResources().getString(R.string.app_title);
	}

	/**
	 * Joins the app title and the non-empty parts with " - ", or returns null when not in APP tracking mode.
	 */
	public final String buildTitle() {
		// A title is built only in APP tracking mode. In every other mode the method returns null.
		if (AuthenticationLauncher.authRequestCode == AnalyticsEvent.Mode.APP) {
			// Any part count other than ONE to FOUR also falls through to null.
			int partCount = getPartCount();
			if (partCount == Constants.TitlePartCount.ONE) {
				// Null or empty parts are skipped together with their separator. For example, app
				// title "T" with parts "A", "" and "C" at count THREE gives "T - A - C".
				return getAppTitle() + (TextUtils.isEmpty(getPart1()) ? "" : " - " + getPart1());
			} else if (partCount == Constants.TitlePartCount.TWO) {
				return getAppTitle() +
						(TextUtils.isEmpty(getPart1()) ? "" : " - " + getPart1()) +
						(TextUtils.isEmpty(getPart2()) ? "" : " - " + getPart2());
			} else if (partCount == Constants.TitlePartCount.THREE) {
				return getAppTitle() +
						(TextUtils.isEmpty(getPart1()) ? "" : " - " + getPart1()) +
						(TextUtils.isEmpty(getPart2()) ? "" : " - " + getPart2()) +
						(TextUtils.isEmpty(getPart3()) ? "" : " - " + getPart3());
			} else if (partCount == Constants.TitlePartCount.FOUR) {
				return getAppTitle() +
						(TextUtils.isEmpty(getPart1()) ? "" : " - " + getPart1()) +
						(TextUtils.isEmpty(getPart2()) ? "" : " - " + getPart2()) +
						(TextUtils.isEmpty(getPart3()) ? "" : " - " + getPart3()) +
						(TextUtils.isEmpty(getPart4()) ? "" : " - " + getPart4());
			}
		}
		return null;
	}
}

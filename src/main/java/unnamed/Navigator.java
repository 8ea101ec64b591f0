/*
 * Maps an AppLink's displayTemplate string to the user's next screen. createFragment picks a
 * NavigationFragment subclass for templates that are drawn in place. startFragmentDestination and
 * startActivityDestination launch a full activity from a fragment or from an activity, choosing
 * the intent factory by the same template string. Matching is exact and case-sensitive, and
 * displayTemplate must be non-null, because a switch on a null String throws.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.pelvenix.android.tv.activities.TvAccountActivity;
import com.pelvenix.android.tv.activities.TvDetailPageActivity;
import com.pelvenix.android.tv.activities.TvDetailSeasonActivity;
import com.pelvenix.android.tv.activities.TvDetailShowActivity;
import com.pelvenix.android.tv.activities.TvLoginActivity;
import com.pelvenix.android.tv.activities.TvPageActivity;
import com.pelvenix.android.tv.activities.TvPlayerActivity;
import com.pelvenix.android.tv.activities.TvSettingsActivity;
import com.pelvenix.android.tv.inapp.TvIabDoPaymentActivity;

public final class Navigator {

    /**
     * swipeBack is passed only to the channel grid, content, slide and landing fragments. The
     * other fragments are built from the link alone.
     */
    public static Fragment createFragment(AppLink appLink, boolean swipeBack) {
        NavigationFragment fragment;

        // An unknown template yields a placeholder fragment rather than an exception, so any
        // server value still produces something to show.
        switch (appLink.displayTemplate) {
            case "gabaritList": {
                // templateMode is compared ignoring case, so "LIVETV" also picks the live channel
                // grid. Any other mode, or a null one, gives the plain channel grid.
                if ("liveTV".equalsIgnoreCase(appLink.templateMode)) {
                    fragment = LiveChannelGridFragment.newInstance3(appLink, swipeBack);
                    break;
                } else {
                    fragment = ChannelGridFragment.newInstance(appLink, swipeBack);
                    break;
                }
            }
            // The list and grid templates share one content fragment.
            case "textList":
            case "contentGrid": {
                fragment = ContentFragment.newInstance2(appLink, swipeBack);
                break;
            }
            case "slideShow": {
                fragment = PageSlidesFragment.newInstance(appLink, swipeBack);
                break;
            }
            case "landing": {
                fragment = LandingPageFragment.newInstance(appLink, swipeBack);
                break;
            }
            case "inAppJourney": {
                fragment = IabPackFragment.newInstance(appLink);
                break;
            }
            case "inAppProductList": {
                fragment = IabPackFragment2.newInstance(appLink);
                break;
            }
            case "stub": {
                fragment = StubFragment.newInstance(appLink);
                break;
            }
            case "webview": {
                fragment = WebviewFragment.newInstance(appLink);
                break;
            }
            case "textBrut": {
                fragment = TextBrutFragment.newInstance(appLink);
                break;
            }
            default: {
                new StringBuilder("The template is not handled: ").append(appLink.displayTemplate);
                fragment = PlaceholderFragment.newInstance();
            }
        }

        return fragment;
    }

    /**
     * A null link does nothing. Launching through the fragment sends results back to that
     * fragment: request code 1 for login and 2 for the account screen.
     */
    public static void startFragmentDestination(@NonNull Fragment f, AppLink appLink) {
        if (appLink != null) {
            switch (appLink.displayTemplate) {
                case "authentication":
                    f.startActivityForResult(TvLoginActivity.newIntent(f.getContext()), 1);
                    break;
                case "detailShow":
                    f.startActivity(TvDetailShowActivity.createShowIntent(f.getContext(), appLink));
                    break;
                case "detailSeason":
                    f.startActivity(TvDetailSeasonActivity.createSeasonIntent(f.getContext(), appLink));
                    break;
                case "detailPage":
                    f.startActivity(TvDetailPageActivity.createIntent(f.getContext(), appLink));
                    break;
                case "settings":
                    f.startActivity(TvSettingsActivity.createIntent(f.getContext()));
                    break;
                case "monCompte":
                    f.startActivityForResult(TvAccountActivity.createIntent(f.getContext(), appLink), 2);
                    break;
                case "quicktime":
                    f.startActivity(TvPlayerActivity.createPageIntent(f.getContext(), appLink));
                    break;
                case "inAppUpgrade":
                    f.startActivity(TvIabDoPaymentActivity.createUpgradeIntent(f.getContext()));
                    break;
                // Any template not listed here opens the generic page activity with the link,
                // including templates that createFragment draws in place.
                default: {
                    // webview, textList
                    f.startActivity(TvPageActivity.createIntent(f.getContext(), appLink));
                    break;
                }
            }
        }
    }

    /**
     * Same mapping as startFragmentDestination, except there is no account case, so "monCompte"
     * falls through to the generic page activity. Login results return to the activity with
     * request code 1.
     */
    public static void startActivityDestination(@NonNull Activity a, AppLink appLink) {
        if (appLink != null) {
            switch (appLink.displayTemplate) {
                case "authentication":
                    a.startActivityForResult(TvLoginActivity.newIntent(a), 1);
                    break;
                case "detailShow":
                    a.startActivity(TvDetailShowActivity.createShowIntent(a, appLink));
                    break;
                case "detailSeason":
                    a.startActivity(TvDetailSeasonActivity.createSeasonIntent(a, appLink));
                    break;
                case "detailPage":
                    a.startActivity(TvDetailPageActivity.createIntent(a, appLink));
                    break;
                case "settings":
                    a.startActivity(TvSettingsActivity.createIntent(a));
                    break;
                case "quicktime":
                    a.startActivity(TvPlayerActivity.createPageIntent(a, appLink));
                    break;
                case "inAppUpgrade":
                    a.startActivity(TvIabDoPaymentActivity.createUpgradeIntent(a));
                    break;
                default: {
                    // webview
                    a.startActivity(TvPageActivity.createIntent(a, appLink));
                    break;
                }
            }
        }
    }
}

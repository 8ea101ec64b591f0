/*
 * Restores purchases off the main thread, then fills the pack screen of an IabPackFragment whose
 * views and shared billing connection it reads and writes directly. doInBackground queries
 * subscriptions through the shared BillingManager. onPostExecute either binds both pack views and
 * fades the content in, or falls back to the fragment's error message.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

final class BillingCheckTask extends AsyncTask {
    final IabPackFragment fragment;

    BillingCheckTask(IabPackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // A detached fragment has no context, so the query is skipped, but onPostExecute still
        // runs.
        if (fragment.getContext() != null) {
            BillingServiceConnection.restorePurchases(this.fragment.getContext());
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A fragment that is being removed gets no UI updates at all.
        if (!this.fragment.isRemoving()) {
            if (this.fragment.billingConnection.inAppBilling.hasProducts()) {
                this.fragment.progressView.setShown(false);
                DisplaySettings offer = this.fragment.billingConnection.offer;
                // Both views get the same offer and manager and differ only in the index passed.
                this.fragment.packViewFirst.bindPack(0, offer, this.fragment.billingConnection.inAppBilling);
                this.fragment.packViewSecond.bindPack(1, offer, this.fragment.billingConnection.inAppBilling);

                this.fragment.contentView.setAlpha(0f);
                this.fragment.contentView.setVisibility(View.VISIBLE);
                this.fragment.contentView.animate().alpha(1);

                if (offer != null && offer.promotionOnGoing) {
                    String title = offer.promotionTitle;
                    String subtitle = offer.promotionSubtitle;
                    SpannableString range = new SpannableString(title + " - " + subtitle);
                    // Only the title part is bold. For title "Pack" and subtitle "Promo" the text
                    // is "Pack - Promo" and the span covers characters 0 to 4.
                    range.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    this.fragment.titleView.setText(range);
                    this.fragment.titleView.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.promotion_red));
                }
                // Set only on success, so a later service connection does not start a second
                // check. After a failure the listener may start one again.
                this.fragment.billingChecked = true;
                return;
            }
            this.fragment.showErrorMessage();
        }
    }
}

/*
 * Receives the pack page requested by IabPackFragment and moves the flow on to billing. onNext
 * publishes the page parameters as the shared offer, tracks the page, and either binds the billing
 * service or, without Google Play services, shows a billing-unavailable message. Completion and
 * errors both drop the fragment's page subscription.
 */
package unnamed;

import rx.Subscriber;

final class PageSubscriber extends Subscriber {
    final IabPackFragment fragment;

    PageSubscriber(IabPackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNext(Object o) {
        Page page = (Page) o;
        fragment.billingConnection.offer = page.pageParameters;
        fragment.pageResponse = page;
        OmnitureTracker.trackWithSource(fragment.getContext(), fragment.pageResponse, null);

        if (BillingServiceConnection.isGooglePlayAvailable(fragment.getContext())) {
            BillingServiceConnection.bindBillingService(fragment.getActivity(), fragment.billingListener);
        } else {
            fragment.showErrorMessage();
            if (fragment.messageView != null) {
                fragment.messageView.setText(fragment.getString(R.string.tv_pack_error_billing_unavailable));
            }
        }
    }

    @Override
    public final void onCompleted() {
        RxUtils.unsubscribeQuietly(this.fragment.pageSubscription);
    }

    @Override
    public final void onError(Throwable e) {
        RxUtils.unsubscribeQuietly(this.fragment.pageSubscription);
        fragment.showErrorMessage();
    }
}

/*
 * Receives the call-center contact directory for a ShopDetailFragment and stores it on the
 * fragment. When the stream completes it releases its subscription and binds the views; an error
 * only releases the subscription.
 */
package unnamed;

import com.facebook.login.widget.ProfilePictureView;

import rx.Subscriber;

final class CallCenterObserver extends Subscriber {
	final ShopDetailFragment fragment;

	CallCenterObserver(ShopDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onNext(Object contacts) {
		// Keep whatever info may have returned
		fragment.contacts = (ContactDirectory) contacts;
	}

	@Override
	public final void onCompleted() {
		RxUtils.unsubscribeQuietly(fragment.callCenterSubscription);
		fragment.bindViews();
	}

	@Override
	public final void onError(Throwable e) {
		RxUtils.unsubscribeQuietly(fragment.callCenterSubscription);
		String tag = ProfilePictureView.TAG;
	}
}

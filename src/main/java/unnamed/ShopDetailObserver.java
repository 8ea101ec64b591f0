/*
 * Handles the shop detail response for a ShopDetailFragment on the main thread. A response that
 * carries detail informations is stored on the fragment. If it names a call-center URL, a second
 * request is chained whose CallCenterObserver binds the views later; otherwise the views are bound
 * at once. A response without informations binds nothing. Completion and errors release the detail
 * subscription, and errors also show an error dialog.
 */
package unnamed;

import com.facebook.login.widget.ProfilePictureView;

import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class ShopDetailObserver extends Subscriber {
	final ShopDetailFragment fragment;

	ShopDetailObserver(ShopDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onNext(Object obj) {
		BoutiqueResponse response = (BoutiqueResponse) obj;
		if (response != null && response.detail != null && response.detail.informations != null) {
			fragment.detail = response.detail.informations;

			// Load the call center contacts before binding, when the shop has one
			if (!TextUtils.isEmpty(fragment.detail.urlCallCenter)) {
				Observable<ContactDirectory> callCenterObservable = CosServiceProvider
						.getCosService(fragment.getContext())
						.getCallCenter(fragment.detail.urlCallCenter)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread());
				// The chained subscription is stored on the fragment so that CallCenterObserver
				// and onDestroyView can release it.
				fragment.callCenterSubscription = callCenterObservable.subscribe(new CallCenterObserver(fragment));
			} else {
				fragment.bindViews();
			}
		}
	}

	@Override
	public final void onCompleted() {
		RxUtils.unsubscribeQuietly(fragment.shopDetailSubscription);
	}

	@Override
	public final void onError(Throwable e) {
		RxUtils.unsubscribeQuietly(fragment.shopDetailSubscription);
		String tag = ProfilePictureView.TAG;
		ErrorInfo.showErrorDialog(fragment.getActivity(), e);
	}
}

/*
 * Shows one shop's details from three sources: the shop passed in the arguments by newInstance, a
 * detail record fetched by store id, and optional call-center phone numbers. onCreateView inflates
 * and caches the views, sets up or hides the toolbar, and starts the detail request on a new
 * thread with results delivered on the main thread to ShopDetailObserver. That observer stores
 * detail and may chain a call-center request through CallCenterObserver; either path ends in
 * bindViews, which needs the views cached by onCreateView. onDestroyView cancels both
 * subscriptions so no callback reaches views that are gone.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ShopDetailFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

	/**
	 * Set in onCreateView, released by ShopDetailObserver when the request completes or fails, and
	 * cancelled in onDestroyView.
	 */
	Subscription shopDetailSubscription;
	/**
	 * Assigned by ShopDetailObserver only when the detail names a call-center URL, so it can stay
	 * null.
	 */
	Subscription callCenterSubscription;

	/**
	 * Filled by CallCenterObserver.onNext before bindViews runs; phone rows are added only when it
	 * holds at least one call center.
	 */
	ContactDirectory contacts;
	private StoreLocation shop;

	/**
	 * Written by ShopDetailObserver before any bindViews call and read by the share menu action.
	 */
	public BoutiqueResponse.BoutiqueInformation detail;

	private View headerView;
	private TextView nameView;
	private TextView addressView;
	private TextView phoneView;

	private TextView hoursLabelView;
	private TextView hoursView;

	private TextView cityView;
	private TextView postalCodeView;

	private ViewGroup containerLayout;

	private TextView mapButton;

	private ImageView photoView;
	private View firstRowView;
	private View secondRowView;
	private View thirdRowView;
	private View noteView;

	/**
	 * Puts the shop into the arguments bundle under INTENT_SHOP_EXTRA, which onCreateView reads
	 * back; arguments survive fragment recreation, so the same shop is shown again.
	 */
	public static ShopDetailFragment newInstance(StoreLocation aShop) {
		ShopDetailFragment fragment = new ShopDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("INTENT_SHOP_EXTRA", aShop);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_module_shop_detail_view_normal, container, false);

		headerView = v.findViewById(R.id.store_detail_header);
		nameView = (TextView) v.findViewById(R.id.info_shop_item_name);
		addressView = (TextView) v.findViewById(R.id.info_shop_item_address);
		phoneView = (TextView) v.findViewById(R.id.info_shop_item_phone);

		hoursLabelView = (TextView) v.findViewById(R.id.info_shop_item_hours_label);
		hoursView = (TextView) v.findViewById(R.id.info_shop_item_hours);

		cityView = (TextView) v.findViewById(R.id.info_shop_item_city);
		postalCodeView = (TextView) v.findViewById(R.id.info_shop_item_postalcode);

		firstRowView = v.findViewById(R.id.info_shop_overview);
		secondRowView = v.findViewById(R.id.info_service_client_label);
		containerLayout = (ViewGroup) v.findViewById(R.id.info_service_client_overview);

		containerLayout = (ViewGroup) v.findViewById(R.id.info_service_client_overview);

		mapButton = (TextView) v.findViewById(R.id.info_shop_item_map);

		photoView = (ImageView) v.findViewById(R.id.info_shop_item_photo);

		noteView = v.findViewById(R.id.info_shop_item_hours_note);

		thirdRowView = v.findViewById(R.id.info_shop_note_label);

		// A missing shop or a storeId of 0 counts as unusable: no request is made and the host
		// activity is finished, though the inflated view is still returned.
		shop = getArguments().getParcelable("INTENT_SHOP_EXTRA");
		if (shop != null && shop.storeId != 0) {

			Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

			// The layout may have no toolbar, so every toolbar step sits behind this check.
			if (toolbar != null) {
				// Don't inflate toolbar from here in tablet layout. Adjust title and
				// navigation icon
				if (ScreenUtils.screenSizeClass == 1) {
					toolbar.inflateMenu(R.menu.menu_infos_shop);
					toolbar.setTitle(shop.storeName);
					toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
					toolbar.setOnMenuItemClickListener(this);
					toolbar.setNavigationOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							// An exception from the back press, such as a null activity once the
							// fragment is detached, is swallowed.
							try {
								getActivity().onBackPressed();
							} catch (Exception e) {
								// ignored
							}
						}
					});
				} else {
					// For tablet layout we just want to hide the toolbar and the separator (see below)
					toolbar.setVisibility(View.GONE);
					View separator = v.findViewById(R.id.header_separator_1);
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
				}
			}

			// The service call runs on a fresh thread and its result is observed on the main
			// thread, because the observer chain ends in bindViews, which touches views.
			Observable<BoutiqueResponse> shopDetailObservable = CosServiceProvider
					.getCosService(getContext())
					.getShopDetail(shop.storeId)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread());

			// The subscription is kept so the observer can release it when done and onDestroyView
			// can cancel it early.
			shopDetailSubscription = shopDetailObservable.subscribe(new ShopDetailObserver(this));

		} else {
			// Cannot do much apart quit the activity
			getActivity().finish();
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		// Either subscription can be null: the detail one when the shop was unusable, the
		// call-center one when no call-center URL was given or the detail has not arrived yet.
		if (shopDetailSubscription != null) {
			shopDetailSubscription.unsubscribe();
		}
		if (callCenterSubscription != null) {
			callCenterSubscription.unsubscribe();
		}
		super.onDestroyView();
	}

	/**
	 * Fills the views from shop, detail and contacts and hides sections whose data is missing
	 * instead of leaving them empty. It runs on the main thread from one of the observers, after
	 * detail has been set.
	 */
	final void bindViews() {
		headerView.setVisibility(View.GONE);
		// set listeners
		mapButton.setOnClickListener(this);
		nameView.setText(shop.storeName);
		addressView.setText(shop.storeName);
		phoneView.setText(detail.phone);

		// Without opening hours, the label, the value and the note all go away; noteView is
		// optional in the layout, hence its null check.
		if (detail != null && detail.openingHours != null) {
			hoursView.setText(detail.openingHours);
		} else {
			hoursLabelView.setVisibility(View.GONE);
			hoursView.setVisibility(View.GONE);
			if (noteView != null) {
				noteView.setVisibility(View.GONE);
			}
		}

		if (detail != null) {
			cityView.setText(detail.getStreetAddress());
			postalCodeView.setText(detail.getZipCity());
		}

		// Only the first call center is used; each of its telephones gets its own inflated row
		// appended to containerLayout.
		if (contacts != null && contacts.callCenters != null && contacts.callCenters.size() > 0) {
			CallCenter cc = contacts.callCenters.get(0);
			// Matches runs of digits, each optionally followed by one whitespace, so "01 23 45 *"
			// yields the single match "01 23 45 "; Linkify then makes the whole number one tel:
			// link while the asterisk stays plain text.
			Pattern p = Pattern.compile("(\\d+\\s?)+");

			for (ContactInfo ci : cc.telephones) {
				View view = LayoutInflater
						.from(getActivity())
						.inflate(R.layout.fragment_module_shop_detail_telephone, containerLayout, false);

				TextView nameText = (TextView) view.findViewById(R.id.info_shop_item_address);
				TextView phoneText = (TextView) view.findViewById(R.id.info_shop_telephone_number);

				nameText.setText(ci.name);
				phoneText.setText(ci.tel + " *");
				Linkify.addLinks(phoneText, p, "tel:");
				containerLayout.addView(view);
			}
		} else {
			// With no call centers, the overview, its label and the optional note label are all
			// hidden.
			firstRowView.setVisibility(View.GONE);
			secondRowView.setVisibility(View.GONE);
			if (thirdRowView != null) {
				thirdRowView.setVisibility(View.GONE);
			}
		}

		// Only the first image URL is loaded; Picasso fetches it asynchronously into photoView
		// with no callback.
		if (detail != null && detail.imagesUrls != null && detail.imagesUrls.size() > 0) {
			String photoUrl = detail.imagesUrls.get(0);
			Picasso.with(getContext()).load(photoUrl).into(photoView, null);
		}
	}

	@Override
	public final void onClick(View v) {
		// The map button is the only view that bindViews wires to this listener.
		if (v.equals(mapButton)) {
			// Builds a directions URI to the shop's latitude and longitude and pins the intent to
			// the maps app component; if that app is missing, startActivity throws
			// ActivityNotFoundException, which is ignored, so the tap does nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + shop.latitude + "," + shop.longitude));
			intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// ignored
			}
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Only the share item acts, and only once detail has arrived; true is returned for every
		// item, which marks the click as handled.
		switch (item.getItemId()) {
			case R.id.action_share:
				if (detail != null) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					// Subject and body are formatted string resources filled with the detail's
					// name, street address, display title and sharing URL; the chooser lets the
					// user pick the target app, and then an analytics event is tracked.
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.info_apps_share_boite_email_subject, detail.name));
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_apps_share_boite_email_body, detail.name, detail.getStreetAddress(), detail.getDisplayTitle(), detail.sharingUrl));
					startActivity(Intent.createChooser(sendIntent, getString(R.string.share_actionbar_caption)));
					App.get(getContext()).trackEvent(AnalyticsEvent.Event.event12);
				}
				break;
		}
		return true;
	}
}

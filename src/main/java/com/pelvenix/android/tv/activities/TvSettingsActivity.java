/*
 * Shows a TV settings page with a geozone item that opens the zone picker and an autoplay switch
 * saved to preferences. Once the layout is measured, the scroll view gets padding so the first and
 * last items can sit at its vertical center, and then the page slides and fades in. Focusing an
 * item scrolls it to the center. Back plays the reverse animation before finishing.
 */
package com.pelvenix.android.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.ui.TvSettingsItemView;

import unnamed.AppPreferences;
import unnamed.GeozoneManager;
import unnamed.PlayerAnalytics;
import unnamed.ZoneConfig;

public class TvSettingsActivity extends BaseActivity implements View.OnFocusChangeListener, TvSettingsItemView.ItemListener {

	private ScrollView scrollView;
	private TextView titleView;
	private View pageView;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, TvSettingsActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_settings);

		pageView = findViewById(R.id.tv_settings_page);
		titleView = (TextView) findViewById(R.id.tv_settings_title);
		scrollView = (ScrollView) findViewById(R.id.tv_settings_scrollView);
		TvSettingsItemView geoItem = (TvSettingsItemView) findViewById(R.id.tv_settings_item_geo);
		geoItem.setListener(this);
		geoItem.setOnFocusChangeListener(this);
		// The subtitle shows the stored zone's title; with no zone set, the layout's default is
		// kept.
		final ZoneConfig currentZone = GeozoneManager.getZone(this);
		if (currentZone != null) {
			geoItem.setSubtitle(currentZone.title);
		}
		TvSettingsItemView autoplayItem = (TvSettingsItemView) findViewById(R.id.tv_settings_item_autoplay);
		autoplayItem.setListener(this);
		autoplayItem.setOnFocusChangeListener(this);
		autoplayItem.setSwitchChecked(AppPreferences.isAutoplayNextEpisode(this));

		final LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.tv_settings_itemsLayout);
		// Heights are known only after layout, so the padding is computed in a pre-draw listener.
		scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed first so the padding and entrance animation run once, not on every
				// frame.
				scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Add top padding to position first item in screen vertical center
				int topPadding = scrollView.getHeight() / 2 - itemsLayout.getChildAt(0).getHeight() / 2;
				// Add bottom padding to position last item in screen vertical center
				int bottomPadding = scrollView.getHeight() / 2 - itemsLayout.getChildAt(itemsLayout.getChildCount() - 1).getHeight() / 2;
				// Example: a 600 px scroll view with a 100 px first item gets top padding 300 - 50
				// = 250, which puts that item's center at 300.
				scrollView.setPadding(scrollView.getPaddingLeft(), topPadding, scrollView.getPaddingRight(), bottomPadding);
				finishInitialization();
				// Returning false cancels this frame's draw, so the page never shows before the
				// new padding and start positions apply.
				return false;
			}
		});
	}

	// Animate into scene
	private void finishInitialization() {
		// The page starts invisible, the list is pushed right by its own width, and the title is
		// pushed left by its right edge, so both begin off screen. All three then animate back
		// over 400 ms.
		pageView.setAlpha(0);
		scrollView.setTranslationX(scrollView.getWidth());
		titleView.setTranslationX(-titleView.getRight());
		pageView.animate().alpha(1).setDuration(400);
		scrollView.animate().translationX(0).setDuration(400);
		titleView.animate().translationX(0).setDuration(400);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the geozone item reacts to clicks.
			case R.id.tv_settings_item_geo:
				startActivity(TvGeozoneActivity.newIntent(this));
				break;
		}
	}

	@Override
	public final void onSwitchToggled(View view, boolean newState) {
		switch (view.getId()) {
			case R.id.tv_settings_item_autoplay:
				// The new switch state is saved first and then reported as an analytics toggle.
				AppPreferences.setAutoplayNextEpisode(this, newState);
				PlayerAnalytics.sendToggle("Settings", "episode autoplay", newState);
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Both gaining and losing focus trigger the scroll, because hasFocus is not checked.
		switch (v.getId()) {
			case R.id.tv_settings_item_geo:
			case R.id.tv_settings_item_autoplay:
				scrollToFocusedItem(v);
				break;
		}
	}

	private void scrollToFocusedItem(View view) {
		// The target scrollY puts the view's center at the scroll view's center. Example: padding
		// 250, item top 300, height 600 and item height 100 give 250 + 300 - (300 - 50) = 300.
		int delta = (int) (scrollView.getPaddingTop() + view.getTop() - (scrollView.getMeasuredHeight() * 0.5 - view.getMeasuredHeight() * 0.5));
		scrollView.smoothScrollTo(0, delta);
	}

	@Override
	public void onBackPressed() {
		pageView.animate().alpha(0).setDuration(400);
		scrollView.animate().translationX(scrollView.getWidth()).setDuration(400);
		titleView.animate().translationX(-titleView.getRight()).setDuration(400);
		// finish is delayed by the 400 ms the exit animation takes. super.onBackPressed is never
		// called, so this is the only exit by back.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 400);
	}
}

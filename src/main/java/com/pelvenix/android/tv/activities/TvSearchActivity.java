/*
 * Hosts a TV search screen whose search fragment comes from the layout, and routes launch intents,
 * back presses, permission results and key events to that fragment. Intents from either factory
 * are handled on creation and on each new intent. Picked results go to the app navigator.
 */
package com.pelvenix.android.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.fragments.TvSearchFragment;

import unnamed.AppLink;
import unnamed.ItemClickListener;
import unnamed.Navigator;

public class TvSearchActivity extends BaseActivity implements ItemClickListener {

	/**
	 * Assigned only in handleIntent when the intent carries extras; the back, key and permission
	 * handlers use it afterwards.
	 */
	private TvSearchFragment searchFragment;

	/**
	 * When true, handleIntent starts voice search on the fragment as soon as the screen receives
	 * the intent.
	 */
	public static Intent createVocalSearchIntent(Context context, boolean isVocalSearch) {
		Intent intent = new Intent(context, TvSearchActivity.class);
		intent.putExtra("extra_is_vocal_search", isVocalSearch);
		return intent;
	}

	/**
	 * handleIntent types non-empty text into the fragment's field and searches it at once; null or
	 * empty text leaves the field untouched.
	 */
	public static Intent createTextSearchIntent(Context context, String text) {
		Intent intent = new Intent(context, TvSearchActivity.class);
		intent.putExtra("extra_search_text", text);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_search);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Gives intents delivered to an existing instance the same handling, so a later text or
		// voice request reuses the open screen.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			Bundle args = intent.getExtras();
			if (args != null) {
				// Vocal search intent
				boolean isSearchingVocally = args.getBoolean("extra_is_vocal_search");
				// The fragment belongs to the layout set in onCreate, so this lookup must run
				// after setContentView.
				searchFragment = (TvSearchFragment) getSupportFragmentManager().findFragmentById(R.id.tv_searchFragment);
				if (isSearchingVocally) {
					searchFragment.startVoiceSearch();
				}
				// Text search intent
				String searchText = args.getString("extra_search_text");
				if (!TextUtils.isEmpty(searchText)) {
					searchFragment.searchEditText.setText(searchText);
					if (!TextUtils.isEmpty(searchText)) {
						searchFragment.searchState.setSearching(true);
						searchFragment.performSearch(searchText);
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwarded unchanged to the search fragment.
		searchFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onItemSelected(AppLink item) {
		Navigator.startActivityDestination(this, item);
	}

	@Override
	public void onBackPressed() {
		boolean handled;
		// A selected voice button means voice search is running: back stops it and stays on the
		// screen; otherwise back behaves as usual.
		if (searchFragment.voiceButton.isSelected()) {
			searchFragment.stopVoiceSearch();
			handled = true;
		} else {
			handled = false;
		}
		if (!handled) {
			super.onBackPressed();
		}
	}

	/* Search fragment needs custom key event management (hardware search key toggles voice search) */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumeEvent;
		// While the fragment's ignoreFocusChange flag is set, every key event is consumed and none
		// reaches the views.
		if (!searchFragment.ignoreFocusChange) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_SEARCH:
					// The search key notifies the fragment, toggles voice search by the voice
					// button's selected state and is consumed; other keys fall through to normal
					// dispatch.
					searchFragment.onSearchKey();
					if (searchFragment.voiceButton.isSelected()) {
						searchFragment.stopVoiceSearch();
					} else {
						searchFragment.startVoiceSearch();
					}
					consumeEvent = true;
					break;
				default:
					consumeEvent = false;
					break;
			}
		} else {
			consumeEvent = true;
		}
		if (!consumeEvent) {
			consumeEvent = super.dispatchKeyEvent(event);
		}
		return consumeEvent;
	}
}

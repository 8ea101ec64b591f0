/*
 * Drives a TV search page on top of ContentFragment, with a text field and a microphone button.
 * Typed text starts a search once it reaches three characters, and an editor action also searches.
 * Voice input goes through a SpeechRecognizer that exists only between onResume and onPause; its
 * results are written into the field and searched. performSearch fills a URL template from the app
 * config, fetches a ListPage on a background thread and shows it on the main thread, fading an
 * error view in or out by result count. Starting voice search checks the RECORD_AUDIO permission
 * first; a start asked for while no recognizer exists is deferred to the next onResume.
 */
package com.pelvenix.android.tv.fragments;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import rx.schedulers.Schedulers;

import com.pelvenix.android.canal.R;

import unnamed.OmnitureTracker;
import unnamed.PlayerAnalytics;
import unnamed.ApiServices;
import unnamed.ConfigHolder;
import unnamed.ContentFragment;
import unnamed.DialogHelper;
import rx.Observable;
import rx.Subscriber;
import unnamed.ListPage;
import unnamed.CoverPage;
import unnamed.RxUtils;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.PassUrlBuilder;

public class TvSearchFragment extends ContentFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    /**
     * Request code 1, matched by the case in onRequestPermissionsResult.
     */
    private final int permissionRequestCode;
    /**
     * Null outside onResume to onPause; startVoiceSearch uses null to defer a start.
     */
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    public EditText searchEditText;
    public View voiceButton;
    private InputMethodManager inputMethodManager;
    /**
     * Set when voice search is asked for without a recognizer, and consumed once by onResume.
     */
    private boolean pendingVoiceStart;
    /**
     * Set by startIgnoringFocusChange and cleared by resetFocusTask 500 ms later.
     */
    public boolean ignoreFocusChange;
    /** Set when a search is started from outside the text field (a preset query). */
    public final SearchState searchState = new SearchState();
    /** The search controls (microphone and text field); collapsed until a search shows results. */
    private SearchHeader header;

    public TvSearchFragment() {
        this.permissionRequestCode = 1;
        this.pendingVoiceStart = false;
        ignoreFocusChange = false;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_browse_search;
    }

    @Override
    public final void loadPageStates() {
    }

    @Override
    public final void bindHeader(CoverPage details) {
        // Well, no header
    }

    /**
     * The controls may take focus only at offset 0, so once they are scrolled away the D-pad
     * cannot land on them.
     */
    @Override
    public final void translateHeader(int offset) {
        this.voiceButton.setTranslationY((float) offset);
        this.searchEditText.setTranslationY((float) offset);
        this.voiceButton.setFocusable(offset == 0);
        this.searchEditText.setFocusable(offset == 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass inflates getLayoutId's layout; the search controls are looked up inside
        // it.
        View page = super.onCreateView(inflater, container, savedInstanceState);

        this.voiceButton = page.findViewById(R.id.search_microphone);
        this.voiceButton.setOnClickListener(this);
        this.voiceButton.setOnFocusChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.voiceButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(),
                    R.anim.elevation));
        }

        // Gives the microphone focus just before the first draw. Returning false cancels that
        // drawing pass so the next frame shows the focus.
        this.voiceButton.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Only once
                        TvSearchFragment.this.voiceButton.getViewTreeObserver().removeOnPreDrawListener(this);
                        TvSearchFragment.this.voiceButton.requestFocus();

                        return false;
                    }
                });

        this.searchEditText = (EditText) page.findViewById(R.id.search_text);
        this.header = new SearchHeader(page.findViewById(R.id.search_header));
        this.searchEditText.setOnFocusChangeListener(this);
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                // Nothing to DO
            }

            public final void beforeTextChanged(CharSequence value, int start, int count,
                                                int after) {
                // Nothing to DO
            }

            public final void afterTextChanged(Editable value) {
                // A search value, if text length equal or hight than 3 chars
                if (value.length() >= 3) {
                    // Each edit at three or more characters starts a search, so typing "abcd"
                    // searches "abc" and then "abcd"; performSearch drops the earlier
                    // subscription.
                    TvSearchFragment.this.performSearch(value.toString());
                }
            }
        });
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                // Perform search action, using the current text
                String searhText = view.getText().toString();
                // Empty text is neither searched nor tracked, but the keyboard is still hidden.
                if (!TextUtils.isEmpty(searhText)) {
                    PlayerAnalytics.sendSearch(searhText, "text");
                    TvSearchFragment.this.performSearch(searhText);
                }

                // Hide the keyboard to display results
                TvSearchFragment.this.inputMethodManager.hideSoftInputFromWindow(
                        TvSearchFragment.this.getView().getWindowToken(), 0);

                // Action consumed. No other listener of normal keedown will be notified
                return true;
            }
        });

        // Used to hide the keyboard after an editor action
        this.inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Starts collapsed; a non-empty voice result or onSearchKey expands it.
        header.setExpanded(false);

        return page;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Build recognizer intent once
        if (recognizerIntent == null) {
            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Asks the recognizer to prefer French.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "fr");
        }

        // Create recognizer once
        if (speechRecognizer == null) {
            // Rebuilt on every resume, because onPause destroys it.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            speechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public final void onBeginningOfSpeech() {
                    // Nothing to DO
                }

                public final void onBufferReceived(byte[] buffer) {
                    // Nothing to DO
                }

                public final void onEndOfSpeech() {
                    // The microphone's selected state means listening; it is cleared when speech
                    // ends or fails.
                    voiceButton.setSelected(false);
                }

                public final void onError(int error) {
                    new StringBuilder("An error occurred during speech recognition. (Code: ").append(error).append(")");
                    // Any error code clears the listening state, so the next click starts a fresh
                    // attempt.
                    voiceButton.setSelected(false);
                }

                // Joins every recognized alternative with spaces and trims the result; ["a", "b"]
                // becomes "a b".
                public final void onResults(Bundle results) {
                    StringBuilder sb = new StringBuilder();
                    ArrayList<String> recognizedSpeechText = results.getStringArrayList(
                            SpeechRecognizer.RESULTS_RECOGNITION);
                    Iterator<String> listIt = recognizedSpeechText.iterator();

                    while (listIt.hasNext()) {
                        sb.append(String.valueOf(listIt.next())).append(" ");
                    }

                    String text = sb.toString().trim();
                    // setText itself fires afterTextChanged, which searches text of three or more
                    // characters; the explicit performSearch below then replaces that
                    // subscription.
                    searchEditText.setText(text);

                    // Perform search
                    if (!TextUtils.isEmpty(text)) {
                        header.setExpanded(true);
                        performSearch(text);
                        PlayerAnalytics.sendSearch(text, "vocal");
                    }
                }

                public final void onPartialResults(Bundle partialResults) {
                    // Nothing to DO
                }

                public final void onReadyForSpeech(Bundle params) {
                    // Nothing to DO
                }

                public final void onRmsChanged(float rmsdB) {
                    // Nothing to DO
                }

                @Override
                public void onEvent(int i, Bundle bundle) {
                    // No-op, not used
                }
            });
        }

        // Performs a voice start deferred by startVoiceSearch while no recognizer existed.
        if (pendingVoiceStart) {
            pendingVoiceStart = false;
            startVoiceSearch();
        }
    }

    @Override
    public void onPause() {
        // Kill speech recognizer
        if (speechRecognizer != null) {
            // Nulling it lets the next onResume build a new one, and makes startVoiceSearch defer
            // while paused.
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Removes a pending resetFocusTask.
        handler4.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a grant retries the start, which now passes the permission check; a denial
                // or an empty result does nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startVoiceSearch();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Keep the edit text selected while either search control has focus
        if (view.getId() == R.id.search_microphone || view.getId() == R.id.search_text) {
            // The field looks selected while either control has focus.
            searchEditText.setSelected(searchEditText.isFocused() || voiceButton.isFocused());

            if (view.getId() == R.id.search_text && hasFocus) {
                searchEditText.setHint(R.string.search_edit_text_hint);
            }

            // Moving focus off the microphone while it listens cancels recognition.
            if (view.getId() == R.id.search_microphone && !hasFocus && voiceButton.isSelected()) {
                stopVoiceSearch();
            } else if (view.getId() == R.id.search_microphone && hasFocus) {
                searchEditText.setHint(R.string.search_edit_text_hint_voice);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_microphone:// User has clicked on microphone. Start or stop voice search
                // The button's selected state acts as the toggle between stopping and starting.
                if (voiceButton.isSelected()) {
                    stopVoiceSearch();
                } else {
                    startVoiceSearch();
                }
                break;
        }
    }

    // Search request
    public final void performSearch(String searchText) {
        // An empty or missing search URL in the config disables searching entirely.
        String url = ConfigHolder.getConfig(getContext()).urls.search;

        if (!TextUtils.isEmpty(url)) {
            try {
                // URL-encodes the query, so "a b" becomes "a+b"; if encoding fails, the raw text
                // is used.
                searchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (Exception e) {
                // Nothing to DO
            }

            // Replace tokens into url
            url = url.replace("{cmsToken}", PassUrlBuilder.getSessionId(getContext()));
            // The encoded query fills the {searchkey} token.
            url = url.replace("{searchkey}", searchText);

            // Call service to retrieve programs list
            RxUtils.unsubscribeQuietly(subscription);
            // The request runs on a new thread and its results arrive on the main thread.
            final Observable observable = ApiServices.getCanalService(getActivity())
                    .getContents(url).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            // Kept in subscription so the next search, completion or error can release it.
            this.subscription = observable.subscribe(new Subscriber() {
                @Override
                public final void onNext(Object o) {
                    ListPage response = (ListPage) o;
                    TvSearchFragment.this.showContent(response);
                    OmnitureTracker.trackWithSource(getContext(), response, null);

                    // Shows the error view only for an empty result list and hides it otherwise.
                    if (response.contents.size() > 0) {
                        errorView.animate().alpha(0);
                    } else {
                        errorView.animate().alpha(1);
                    }
                }

                @Override
                public final void onCompleted() {
                    RxUtils.unsubscribeQuietly(subscription);
                }

                @Override
                public final void onError(Throwable e) {
                    RxUtils.unsubscribeQuietly(subscription);
                    // Shows the message derived from the failure.
                    showError(RxUtils.getErrorMessage(e));
                }
            });
        }
    }

    /**
     * Runs resetFocusTask for startIgnoringFocusChange; onDestroy clears it.
     */
    private Handler handler4 = new Handler();
    private Runnable resetFocusTask = new Runnable() {
        @Override
        public final void run() {
            ignoreFocusChange = false;
        }
    };

    /** The hardware search key: the search controls come back expanded. */
    public final void onSearchKey() {
        // Only expands the header; it neither searches nor starts voice input.
        header.setExpanded(true);
    }

    /**
     * Holds a single public flag, written directly or through setSearching.
     */
    public static final class SearchState {
        public boolean searching;

        public final void setSearching(boolean searching) {
            this.searching = searching;
        }
    }

    /**
     * Wraps the header view; its expanded state is stored as the view's activated state.
     */
    static final class SearchHeader {
        private final View view;

        SearchHeader(View view) {
            this.view = view;
        }

        /** The expanded header shows the controls activated (full field). */
        final void setExpanded(boolean expanded) {
            view.setActivated(expanded);
        }
    }

    //Start and stop voice search
    public final void startVoiceSearch() {
        // Without a recognizer (paused or not yet resumed), the start is deferred to onResume.
        if (speechRecognizer != null) {
            // True only when the permission is already held. If a rationale is due, a dialog is
            // shown and nothing is requested; otherwise the permission is requested, and the
            // result comes back through onRequestPermissionsResult.
            boolean isGranted = false;

            // Check record audio permission
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    // Explain why the microphone is needed
                    DialogHelper.showDialogById(getContext(), R.string.microphone_permission_title,
                            R.string.microphone_permission_text, R.string.button_ok, -1, true, null);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat
                            .requestPermissions(getActivity(), new String[]{ Manifest.permission.RECORD_AUDIO },
                                    permissionRequestCode);
                }
            } else {
                // Pemission is already granted
                isGranted = true;
            }

            if (isGranted) {
                // Marks the listening state before recognition starts.
                voiceButton.setSelected(true);
                speechRecognizer.startListening(recognizerIntent);
            }
        } else {
            pendingVoiceStart = true;
            // Also ignores focus changes for 500 ms while the start is deferred.
            startIgnoringFocusChange();
        }
    }

    /**
     * Expects a live recognizer; it is reached only when the microphone is marked selected.
     */
    public final void stopVoiceSearch() {
        voiceButton.setSelected(false);
        speechRecognizer.cancel();
    }

    // Avoid notiffy focus toward edit text
    public final void startIgnoringFocusChange() {
        // The reset is posted before the flag is set; both happen on this thread, so the flag is
        // cleared 500 ms later.
        handler4.postDelayed(resetFocusTask, 500L);
        ignoreFocusChange = true;
    }
}

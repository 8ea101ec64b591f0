/*
 * Shows a text page fetched from the URL passed in the launching intent, and asks the user to
 * accept or decline it. The text loads on a background thread and is delivered to the main thread,
 * where it fades into a markdown view, or an error view fades in if the load fails. The screen
 * slides in on its first draw and slides out before closing. The result is OK only after the yes
 * button; no and back leave it cancelled.
 */
package com.pelvenix.android.tv.inapp;

import com.pelvenix.android.canal.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvenix.android.canal.views.custom.MarkdownView;
import com.pelvenix.android.tv.activities.BaseActivity;
import com.pelvenix.android.tv.ui.TvProgressBarView;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiServices;
import rx.Observable;
import unnamed.OmnitureTracker;
import unnamed.RxUtils;
import rx.Subscriber;
import rx.Subscription;
import unnamed.TextBlock;

public class TvCgaActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TEXT_BRUT_KEY = "extra_text_brut_url";

    Subscription subscription;

    private View topView;
    private View bottomView;
    View errorView;
    TvProgressBarView progressBar;
    MarkdownView markdownView;
    private View slidingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_cga);

        findViewById(R.id.text_yes).setOnClickListener(this);
        findViewById(R.id.text_no).setOnClickListener(this);
        topView = findViewById(R.id.top);
        bottomView = findViewById(R.id.bottom);
        errorView = findViewById(R.id.error);
        progressBar = (TvProgressBarView) findViewById(R.id.progress_bar);
        markdownView = (MarkdownView) findViewById(R.id.md_view);
        slidingView = findViewById(R.id.move);
        // The view's width is only known after layout, so the start offset is read just before the
        // first draw. The listener removes itself to run once, and returning false skips that
        // frame so the unanimated start state is never drawn.
        slidingView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        slidingView.getViewTreeObserver().removeOnPreDrawListener(this);
                        topView.setAlpha(0);
                        bottomView.setAlpha(0);
                        slidingView.setTranslationX(slidingView.getWidth());

                        topView.animate().alpha(1).setDuration(400);
                        bottomView.animate().alpha(1).setDuration(400);
                        slidingView.animate().translationX(0).setDuration(400);
                        return false;
                    }
                });

        // Cancelled is the default, so no, back and a failed load all report RESULT_CANCELED
        // unless yes changes it.
        setResult(Activity.RESULT_CANCELED);

        // Expects the extra that createIntent puts under EXTRA_TEXT_BRUT_KEY.
        String url = getIntent().getExtras().getString(EXTRA_TEXT_BRUT_KEY);
        // The request runs on a new thread, but results come back on the main thread because the
        // callbacks change views.
        Observable<TextBlock> cga = ApiServices.getCanalService(this).getPageTextBrut(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = cga.subscribe(new Subscriber<TextBlock>() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                progressBar.setShown(false);
                // Starting at alpha 0 before making the view visible lets it fade in rather than
                // pop in.
                errorView.setAlpha(0);
                errorView.setVisibility(View.VISIBLE);
                errorView.animate().alpha(1);
            }

            @Override
            public void onNext(TextBlock text) {
                progressBar.setShown(false);
                markdownView.setAlpha(0);
                markdownView.setVisibility(View.VISIBLE);
                markdownView.setMarkDownText(text.text);
                markdownView.animate().alpha(1);
                // The tracker gets the loaded block only after a successful load.
                OmnitureTracker.trackPage(TvCgaActivity.this, text, null);
            }
        });
    }

    public static Intent createIntent(Context context, String cgaUrl) {
        Intent intent = new Intent(context, TvCgaActivity.class);
        intent.putExtra(EXTRA_TEXT_BRUT_KEY, cgaUrl);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops a late result from touching the views of a destroyed activity.
        RxUtils.unsubscribeQuietly(subscription);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_yes:
                // Yes falls through into the no case, so the result is set before the shared exit
                // animation runs.
                setResult(Activity.RESULT_OK);
                // don't put break here
            case R.id.text_no:
                stopRepeating();
        }
    }

    @Override
    public void onBackPressed() {
        // Not calling super replaces the immediate close with the animated exit.
        stopRepeating();
    }

    private void stopRepeating() {
        topView.animate().alpha(0).setDuration(400);
        bottomView.animate().alpha(0).setDuration(400);
        slidingView.animate().translationX(+slidingView.getWidth()).setDuration(400);

        // The 400 ms delay matches the exit animations, so finish runs after the views have slid
        // away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 400);
    }
}

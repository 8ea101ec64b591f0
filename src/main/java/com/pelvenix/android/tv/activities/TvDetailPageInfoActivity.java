/*
 * Shows a Program's extended information in a three-column grid whose first item spans the full
 * width. On open the content fades in and the list slides up, and on back both are reversed before
 * the screen finishes. The Program arrives as a Parcelable extra from createInfoIntent and is
 * handed to SeasonAdapter. Focus callbacks from the adapter scroll toward the vertical centre, and
 * episode clicks go to Navigator.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import unnamed.ContentItem;
import unnamed.Navigator;
import unnamed.Program;
import unnamed.SeasonAdapter;
import unnamed.SpacingDecoration;

public class TvDetailPageInfoActivity extends BaseActivity implements SeasonAdapter.Listener {

    private final int spanCount = 3;
    private SeasonAdapter adapter;
    private RecyclerView recyclerView;
    private TextView messageView;
    private View contentView;

    public static Intent createInfoIntent(Context context, Program program) {
        Intent intent = new Intent(context, TvDetailPageInfoActivity.class);
        intent.putExtra("extra_informations", program);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_details);
        Program program = getIntent().getExtras().getParcelable("extra_informations");
        contentView = findViewById(R.id.content);
        messageView = (TextView) findViewById(R.id.info_message);
        adapter = new SeasonAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.info_recycler_view);
        final GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingDecoration(this));
        // Position 0 takes all spanCount columns and every other item one; with 3 columns, item 0
        // fills the first row and items 1 to 3 share the next.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position) {
                    case 0: return spanCount;
                    default: return 1;
                }
            }
        });
        // Start state is fully transparent and shifted down 100 px; both animations use the
        // resource value as their delay and their duration.
        contentView.setAlpha(0);
        recyclerView.setTranslationY(100);
        int durationStart = getResources().getInteger(R.integer.extended_detail_duration_start);
        contentView.animate().alpha(1).setStartDelay(durationStart).setDuration(durationStart);
        recyclerView.animate().translationY(0).setStartDelay(durationStart).setDuration(durationStart);
        recyclerView.setAdapter(adapter);
        // Without a Program the error message fades in and the adapter gets no season.
        if (program == null) {
            String errorMessage = getString(R.string.error_reloading);
            messageView.setText(errorMessage);
            messageView.animate().alpha(1);
        }else{
            adapter.season = program;
        }
    }

    @Override
    public final void onEpisodeClicked(ContentItem contentItem) {
        Navigator.startActivityDestination(this, contentItem.onClick);
    }

    @Override
    public final void onItemFocused(View view, int position) {
        scrollToView(view, position);
    }

    @Override
    public void onPersonalityFocused(View view) {
        scrollToView(view, view.getTop());
    }

    /**
     * Scrolls by viewTop minus half the list height plus half the view height; with a list height
     * of 900, a view height of 300 and viewTop 600, the list scrolls by 300.
     */
    private void scrollToView(View view, int viewTop) {
        int recyclerCenter = recyclerView.getMeasuredHeight() / 2;
        int viewCenter = view.getMeasuredHeight() / 2;
        int delta = recyclerCenter - viewCenter;
        recyclerView.smoothScrollBy(0, viewTop - delta);
    }

    @Override
    public void onBackPressed() {
        int durationEnd = getResources().getInteger(R.integer.extended_detail_duration_end);
        contentView.animate().alpha(0).setDuration(durationEnd);
        // finish is called only from onAnimationEnd of the list slide, and super.onBackPressed is
        // not called, so the screen closes after the exit animation.
        recyclerView.animate().translationY(100).setDuration(durationEnd).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}

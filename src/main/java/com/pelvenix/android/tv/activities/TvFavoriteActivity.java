/*
 * Shows every cached channel in a four-column grid so the user can mark favorites, then saves the
 * chosen channel ids to preferences as a comma-separated string. onCreate clears each channel's
 * favorite flag in the shared CacheManager list and sets it again for every id stored in
 * AppPreferences. It then hands those same channel objects to the adapter, so the flags the grid
 * shows are the flags in the cache. The confirm button rebuilds the id string from those flags and
 * returns RESULT_OK. Cancel and back only play the exit animation and keep the RESULT_CANCELED set
 * at the end of onCreate.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.ChannelInfo2;
import unnamed.ChannelListAdapter;
import unnamed.SpacingDecoration;

public class TvFavoriteActivity extends BaseActivity implements View.OnClickListener, ChannelListAdapter.Listener {

    /**
     * Length in milliseconds of the entry and exit animations, also used as the finish delay in
     * hideAndFinish, so finish() runs as the exit animation ends.
     */
    private final int animDuration = 400;

    /**
     * The three views animated in by the pre-draw listener in onCreate and animated out again by
     * hideAndFinish.
     */
    private View backdropView;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private View confirmButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, TvFavoriteActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_favorite);

        backdropView = findViewById(R.id.overlay_favorites);
        scrollView = (ScrollView) findViewById(R.id.tv_favorite_side_menu);
        recyclerView = (RecyclerView) findViewById(R.id.tv_favorite_recycler);

        confirmButton = findViewById(R.id.button_fav_confirm);
        confirmButton.setOnClickListener(this);

        View cancelButton = findViewById(R.id.button_fav_cancel);
        cancelButton.setOnClickListener(this);

        String favChannels = AppPreferences.getFavChannels(this);
        // Every flag is reset first, so a channel whose id is no longer in the saved string does
        // not stay marked from an earlier visit.
        for (int i = 0; i < CacheManager.getInstance(this).cache.channels.size(); i++) {
            CacheManager.getInstance(this).cache.channels.get(i).favorite = false;
        }
        if (!TextUtils.isEmpty(favChannels)) {
            // For example "12,7" gives the pieces "12" and "7", and each is compared with every
            // cached channel; an id that matches no channel changes nothing, and a non-numeric
            // piece makes Integer.valueOf throw NumberFormatException.
            final String[] ids = favChannels.split(",");
            for (String id : ids) {
                for (int i = 0; i < CacheManager.getInstance(this).cache.channels.size(); i++) {
                    ChannelInfo2 channel = CacheManager.getInstance(this).cache.channels.get(i);
                    if (channel.id == Integer.valueOf(id)) {
                        channel.favorite = true;
                    }
                }
            }
        }

        ArrayList<ChannelInfo2> channels = CacheManager.getInstance(this).cache.channels;

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 fills all four columns as a full-width row, and every other position
                // takes one column, so positions 1 to 4 share the second row.
                return position == 0 ? 4 : 1;
            }
        });

        if (recyclerView != null) {
            ChannelListAdapter adapter = new ChannelListAdapter(this, this);
            // Whatever the new adapter already holds is removed and reported before the cached
            // list is added; with an empty cache the adapter stays empty.
            int size = adapter.getItemCount();
            adapter.channels.clear();
            adapter.notifyItemRangeRemoved(0, size);
            if (channels.size() > 0) {
                adapter.channels.addAll(channels);
                adapter.notifyItemRangeInserted(0, adapter.channels.size() + 1);
            }
            // A zero change duration makes item change notifications redraw at once instead of
            // cross-fading.
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new SpacingDecoration(this));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // One-shot listener: it removes itself so it runs only before the first frame, when the
        // side menu's width is known; shifting it right by its own width places it off-screen
        // before it slides in.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

                // set animation
                backdropView.setAlpha(0f);
                scrollView.setTranslationX(scrollView.getWidth());

                recyclerView.setAlpha(0f);

                backdropView.animate()
                        .alpha(1f)
                        .setDuration(animDuration);

                recyclerView.animate()
                        .alpha(1f)
                        .setDuration(animDuration);

                scrollView.animate()
                        .translationX(0)
                        .setDuration(animDuration);

                // Returning false cancels this draw pass, so the first frame actually drawn
                // already uses the start alpha and offset instead of flashing the final layout.
                return false;
            }
        });

        // send focus reaching this view back to the confirm button
        View focusLimit = findViewById(R.id.focus_forever);
        // The view must be focusable for focus to land on it at all; once focus arrives there, it
        // is handed straight to the confirm button.
        focusLimit.setFocusable(true);
        focusLimit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) confirmButton.requestFocus();
            }
        });

        // Default result, so leaving by back or cancel reports RESULT_CANCELED; only the confirm
        // branch replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        hideAndFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_fav_confirm:
                String favISO = "";
                // Ids are joined in cache order with no separator before the first one; favorites
                // 3 and 9 give "3,9", and with no favorites the empty string is saved.
                int size = CacheManager.getInstance(this).cache.channels.size();
                for (int i = 0; i < size; i++) {
                    ChannelInfo2 channel = CacheManager.getInstance(this).cache.channels.get(i);
                    if (channel.favorite) {
                        if (TextUtils.isEmpty(favISO)) {
                            favISO = favISO + channel.id;
                        } else {
                            favISO = favISO + "," + channel.id;
                        }
                    }
                }
                AppPreferences.setFavChannels(this.getApplicationContext(), favISO);
                // The result is set before hideAndFinish so that it is in place when the delayed
                // finish() runs.
                setResult(RESULT_OK);
                hideAndFinish();
                break;
            case R.id.button_fav_cancel:
                hideAndFinish();
                break;
            default:
                // do nothing
                break;
        }
    }

    private void hideAndFinish() {
        backdropView.animate()
                .alpha(0f)
                .setDuration(animDuration);

        recyclerView.animate()
                .alpha(0f)
                .setDuration(animDuration);

        scrollView.animate()
                .translationX(scrollView.getWidth())
                .setDuration(animDuration);

        // finish() is delayed by animDuration so that the exit animation can play before the
        // activity closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, animDuration);
    }

    @Override
    public void stopRepeating() {
        // Adapter callback that scrolls the focused grid item to the vertical centre. With a
        // recycler 1000 px high and an item 200 px high, scrollSpace is 400; an item whose top is
        // at 700 is scrolled by 300, which brings its top to 400. If no child has focus, nothing
        // happens.
        View focusedView = recyclerView.getFocusedChild();
        if (focusedView != null) {
            int scrollSpace = recyclerView.getMeasuredHeight() / 2 - focusedView.getMeasuredHeight() / 2;
            int scrollOffset = focusedView.getTop() - scrollSpace;
            recyclerView.smoothScrollBy(0, scrollOffset);
        }
    }
}

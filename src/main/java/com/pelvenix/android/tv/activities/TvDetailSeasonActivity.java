/*
 * Season version of the detail page: it uses a SeasonContentAdapter, plays a chosen season through
 * TvPlayerActivity, and loads a clicked episode's page into the same screen. Two flags carry state
 * across callbacks. summaryFocused makes a back press collapse the header summary instead of
 * leaving. restoreFocus makes the next perso update, at launch or after playback, put focus back
 * on the episode list.
 */
package com.pelvenix.android.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvenix.android.canal.perso.PersoService;

import unnamed.AppLink;
import unnamed.ContentAdapter2;
import unnamed.ContentItem;
import unnamed.PersoTileView;
import unnamed.PlayerAnalytics;
import unnamed.Program;
import unnamed.SeasonContentAdapter;
import unnamed.ScrollFocusController;

public class TvDetailSeasonActivity extends TvDetailPageActivity implements SeasonContentAdapter.Listener {

    private boolean summaryFocused = false;
    private boolean restoreFocus = true;

    public static Intent createSeasonIntent(Context context, AppLink pageUrl) {
        Intent intent = new Intent(context, TvDetailSeasonActivity.class);
        intent.putExtra("extra_on_click", pageUrl);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Set only by onFooterAction, so one back press after opening the summary collapses it,
        // and the next one leaves.
        if (summaryFocused) {
            summaryFocused = false;
            SeasonContentAdapter adapter = (SeasonContentAdapter) this.adapter;
            if (adapter.headerView != null) {
                ScrollFocusController headerView = adapter.headerView;
                headerView.summaryExpanded = false;
                headerView.animateSummary(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final ContentAdapter2 createAdapter() {
        SeasonContentAdapter adapter = new SeasonContentAdapter(this);
        // The adapter gets this activity both as its constructor argument and as its season
        // listener.
        adapter.listener = this;
        return adapter;
    }

    @Override
    protected final void onDetailReady() {
        SeasonContentAdapter adapter = (SeasonContentAdapter) this.adapter;
        if (adapter.headerView != null) {
            ScrollFocusController headerView = adapter.headerView;
            // Only tiles still attached to the window animate their progress.
            for (PersoTileView tile : headerView.episodeList.boundViews) {
                if (tile.isAttachedToWindow()) {
                    tile.animateProgress(true);
                }
            }
            if (restoreFocus) {
                headerView.restoreEpisodeFocus();
            }
        }
        // Cleared after the first perso update even when the header is not bound yet.
        restoreFocus = false;
    }

    @Override
    public final void onEpisodeClicked(ContentItem contentItem) {
        // Replaces the page in place; loadPageDetail cancels any load still running.
        loadPageDetail(contentItem.onClick.urlPage);
    }

    @Override
    public void onSeasonFocused(View view) {

    }

    @Override
    public final void onHeaderAction() {
        stopRepeating();
    }

    @Override
    public final void onSeasonSelected(Program season) {
        long uf = PersoService.getResumePosition(season.contentId);
        Intent playIntent = TvPlayerActivity.createVodIntent(this, pageDetail, season, uf);
        startActivity(playIntent);
        // Set after launching the player, so the perso refresh posted on resume restores episode
        // focus.
        restoreFocus = true;
    }

    @Override
    public final void onDetailsRequested() {
        super.onDetailsRequested();
    }

    @Override
    public final void onFooterAction() {
        summaryFocused = true;
        PlayerAnalytics.sendButton("Detail page", "summary");
    }
}

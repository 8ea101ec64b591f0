package com.pelvenix.android.canal.multiplayers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.activities.BaseActivity;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.pelvenix.android.canal.multiplayers.viewgroups.BaseMultiPlayersGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.MultiPlayerManager;
import unnamed.PlayersGroupFactory;

/**
 * Two to four live channels side by side (chosen in MultiPlayerChooserFragment on the phone, in
 * MultiLiveDialog on the TV): one ExoplayerFragment per channel in the players group of that count,
 * driven by MultiPlayerManager, which loads each channel's programmes, plays it, and locks a player
 * whose programme may not be shown. Only the first player has sound. Each player shows its status
 * or error message; touching a player (the remote's OK on the TV) expands it, again collapses it.
 */
public class MultiPlayerActivity extends BaseActivity implements MultiPlayerManager.PlayerListener {

    private static final String EXTRA_CHANNEL_IDS = "extra_channel_ids";
    private static final String EXTRA_TOUCH_MODE = "extra_touch_mode";

    BaseMultiPlayersGroup playersGroup;
    MultiPlayerManager manager;

    /**
     * touchMode: the phone's chooser (players are touched); false from the TV's dialog (players
     * take the remote's focus).
     */
    public static Intent createIntent(Context context, List<Integer> channelIds, boolean touchMode) {
        Intent intent = new Intent(context, MultiPlayerActivity.class);
        intent.putIntegerArrayListExtra(EXTRA_CHANNEL_IDS, new ArrayList<>(channelIds));
        intent.putExtra(EXTRA_TOUCH_MODE, touchMode);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra(EXTRA_CHANNEL_IDS);
        boolean touchMode = getIntent().getBooleanExtra(EXTRA_TOUCH_MODE, true);
        if (ids == null || ids.isEmpty()) {
            finish();
            return;
        }

        playersGroup = PlayersGroupFactory.create(this, ids.size());
        setContentView(playersGroup);
        int count = Math.min(ids.size(), playersGroup.getPlayerCount());
        int[] channelIds = new int[count];
        for (int i = 0; i < count; i++) {
            channelIds[i] = ids.get(i);
        }
        manager = new MultiPlayerManager(this, channelIds, this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < count; i++) {
            transaction.replace(playersGroup.getContainerId(i), manager.getFragment(i));
        }
        transaction.commitNow();

        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView messageView = playersGroup.getMessageView(i);
            messageView.setFocusable(!touchMode);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpanded(index);
                }
            });
            // The programmes first, then the channel from its live edge.
            manager.loadPrograms(i, true);
        }
        if (!touchMode) {
            playersGroup.getMessageView(0).requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        if (manager != null) {
            manager.handler.removeCallbacksAndMessages(null);
            MultiPlayerManager.resetPlayerFlags();
        }
        super.onDestroy();
    }

    void toggleExpanded(int index) {
        if (playersGroup.expandedIndex == index) {
            playersGroup.collapse();
        } else {
            playersGroup.expand(index);
        }
        for (int i = 0; i < manager.fragmentCount; i++) {
            manager.getFragment(i).isFullscreen = playersGroup.expandedIndex == i;
        }
    }

    // --- players ---

    @Override
    public void onPlayerStarted(int i) {
    }

    @Override
    public void onPlayerError(int i, String str) {
        playersGroup.getMessageView(i).setText(str);
    }

    /**
     * The players other than the main one play without sound.
     */
    @Override
    public void onPlayerReady(int i) {
        ExoplayerFragment fragment = manager.getFragment(i);
        if (!fragment.isMainPlayer) {
            fragment.setAudioEnabled(false);
        }
    }

    @Override
    public void onStatusChanged(int i, String str) {
        TextView messageView = playersGroup.getMessageView(i);
        if (!TextUtils.equals(messageView.getText(), str)) {
            messageView.setText(str);
        }
    }

    @Override
    public void onPlayerEnded(int i) {
    }

    @Override
    public void onPlayerStopped(int i) {
    }
}

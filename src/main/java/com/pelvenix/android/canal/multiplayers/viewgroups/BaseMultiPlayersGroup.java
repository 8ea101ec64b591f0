package com.pelvenix.android.canal.multiplayers.viewgroups;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import unnamed.ConstraintSetUpdater;
import unnamed.PlayerLayoutFactory;

/**
 * The players of the multi-player side by side: a ConstraintLayout of player cells, each holding
 * the container of an ExoplayerFragment and, over it, the player's message (status or error). Each
 * cell is laid out by the ConstraintSetUpdater of its position (PlayerLayoutFactory): all cells
 * visible, or one expanded over the group with the others hidden.
 */
public abstract class BaseMultiPlayersGroup extends ConstraintLayout {

    /**
     * Where a player sits, and how many players share the group laid out that way.
     */
    public enum PlayerPosition {
        TWO_LEFT(2),
        TWO_RIGHT(2),
        FOUR_TOP_LEFT(4),
        FOUR_TOP_RIGHT(4),
        FOUR_BOTTOM_LEFT(4),
        FOUR_BOTTOM_RIGHT(4);

        public final int playerCount;

        PlayerPosition(int playerCount) {
            this.playerCount = playerCount;
        }
    }

    private final PlayerPosition[] positions;
    private final int[] containerIds;
    private final int[] messageIds;
    /**
     * The expanded player, or -1 while all are visible.
     */
    public int expandedIndex = -1;

    BaseMultiPlayersGroup(Context context, @LayoutRes int layoutId, PlayerPosition[] positions,
                          @IdRes int[] containerIds, @IdRes int[] messageIds) {
        super(context);
        this.positions = positions;
        this.containerIds = containerIds;
        this.messageIds = messageIds;
        LayoutInflater.from(context).inflate(layoutId, this, true);
        applyLayout();
    }

    public final int getPlayerCount() {
        return positions.length;
    }

    /**
     * The view the player's ExoplayerFragment goes in.
     */
    @IdRes
    public final int getContainerId(int index) {
        return containerIds[index];
    }

    /**
     * The player's message, over its video; a click on it expands or collapses the player.
     */
    public final TextView getMessageView(int index) {
        return (TextView) findViewById(messageIds[index]);
    }

    public final void expand(int index) {
        expandedIndex = index;
        applyLayout();
    }

    public final void collapse() {
        expandedIndex = -1;
        applyLayout();
    }

    private void applyLayout() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        for (int i = 0; i < positions.length; i++) {
            ConstraintSetUpdater updater = PlayerLayoutFactory.create(positions[i]);
            if (expandedIndex == -1) {
                updater.applyVisible(set);
            } else if (expandedIndex == i) {
                updater.applyExpanded(set);
            } else {
                updater.applyHidden(set);
            }
        }
        set.applyTo(this);
        for (int i = 0; i < positions.length; i++) {
            View message = getMessageView(i);
            // A hidden player's message must not catch the clicks meant for the expanded one.
            message.setClickable(expandedIndex == -1 || expandedIndex == i);
        }
    }
}

/*
 * Builds the two-player group: index 0 is the left cell, index 1 the right.
 */
package com.pelvenix.android.canal.multiplayers.viewgroups;

import android.content.Context;

import com.pelvenix.android.canal.R;

/**
 * Two players, left and right.
 */
public class TwoPlayersGroup extends BaseMultiPlayersGroup {

    public TwoPlayersGroup(Context context) {
        // The arrays line up by index; two positions make getPlayerCount 2.
        super(context, R.layout.view_multi_players_two,
                new PlayerPosition[]{PlayerPosition.TWO_LEFT, PlayerPosition.TWO_RIGHT},
                new int[]{R.id.player_two_left_container, R.id.player_two_right_container},
                new int[]{R.id.player_two_left_message, R.id.player_two_right_message});
    }
}

/*
 * Reuses the four-player layout for three players, leaving the bottom-right cell unused.
 */
package com.pelvenix.android.canal.multiplayers.viewgroups;

import android.content.Context;

import com.pelvenix.android.canal.R;

/**
 * Three players in the four-player grid: top left, top right and bottom left.
 */
public class ThreePlayersGroup extends BaseMultiPlayersGroup {

    public ThreePlayersGroup(Context context) {
        // Only three entries are passed, so getPlayerCount is 3 and no index reaches the
        // bottom-right cell.
        super(context, R.layout.view_multi_players_four,
                new PlayerPosition[]{PlayerPosition.FOUR_TOP_LEFT, PlayerPosition.FOUR_TOP_RIGHT,
                        PlayerPosition.FOUR_BOTTOM_LEFT},
                new int[]{R.id.player_four_top_left_container, R.id.player_four_top_right_container,
                        R.id.player_four_bottom_left_container},
                new int[]{R.id.player_four_top_left_message, R.id.player_four_top_right_message,
                        R.id.player_four_bottom_left_message});
        // This runs after the base constructor has inflated and laid out the cells; the
        // bottom-right cell has no position here, so it is hidden outright.
        findViewById(R.id.player_four_bottom_right).setVisibility(GONE);
    }
}

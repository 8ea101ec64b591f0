/*
 * Builds the four-player group by handing the base class one layout and three arrays, each in the
 * order top left, top right, bottom left, bottom right.
 */
package com.pelvenix.android.canal.multiplayers.viewgroups;

import android.content.Context;

import com.pelvenix.android.canal.R;

/**
 * Four players, one in each corner.
 */
public class FourPlayersGroup extends BaseMultiPlayersGroup {

    public FourPlayersGroup(Context context) {
        // Index i in each array names the same player, so the arrays must keep one length and
        // order; four positions make getPlayerCount 4.
        super(context, R.layout.view_multi_players_four,
                new PlayerPosition[]{PlayerPosition.FOUR_TOP_LEFT, PlayerPosition.FOUR_TOP_RIGHT,
                        PlayerPosition.FOUR_BOTTOM_LEFT, PlayerPosition.FOUR_BOTTOM_RIGHT},
                new int[]{R.id.player_four_top_left_container, R.id.player_four_top_right_container,
                        R.id.player_four_bottom_left_container, R.id.player_four_bottom_right_container},
                new int[]{R.id.player_four_top_left_message, R.id.player_four_top_right_message,
                        R.id.player_four_bottom_left_message, R.id.player_four_bottom_right_message});
    }
}

/*
 * Picks the view group that lays out a multi-player screen for a given number of player fragments.
 */
package unnamed;

import android.content.Context;

import com.pelvenix.android.canal.multiplayers.viewgroups.BaseMultiPlayersGroup;
import com.pelvenix.android.canal.multiplayers.viewgroups.FourPlayersGroup;
import com.pelvenix.android.canal.multiplayers.viewgroups.ThreePlayersGroup;
import com.pelvenix.android.canal.multiplayers.viewgroups.TwoPlayersGroup;

public final class PlayersGroupFactory {
    private static final String TAG = PlayersGroupFactory.class.getSimpleName();

    public static BaseMultiPlayersGroup create(Context context, int nbFragments) {
        // Counts 2, 3 and 4 get their matching group; any other count, such as 0, 1 or 5, falls
        // back to the two-player group.
        return nbFragments == 2 ? new TwoPlayersGroup(context) : nbFragments == 3 ? new ThreePlayersGroup(context) : nbFragments == 4 ? new FourPlayersGroup(context) : new TwoPlayersGroup(context);
    }
}

package unnamed;

import android.support.annotation.Nullable;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.multiplayers.viewgroups.BaseMultiPlayersGroup;

/**
 * Factory to create {@link ConstraintSetUpdater} instances.
 */
public final class PlayerLayoutFactory {
    private static final String tag = PlayerLayoutFactory.class.getSimpleName();

    private PlayerLayoutFactory() { }

    /**
     * Creates a {@link ConstraintSetUpdater} instance.
     *
     * This instance can be used to configure a {@link android.support.constraint.ConstraintSet}
     * at runtime.
     *
     * <p>The layout type will depend on the passed {@link BaseMultiPlayersGroup.PlayerPosition}.</p>
     *
     * @param pos may be any of {@link BaseMultiPlayersGroup.PlayerPosition#TWO_LEFT},
     *            {@link BaseMultiPlayersGroup.PlayerPosition#TWO_RIGHT},
     *            {@link BaseMultiPlayersGroup.PlayerPosition#FOUR_TOP_LEFT},
     *            {@link BaseMultiPlayersGroup.PlayerPosition#FOUR_TOP_RIGHT},
     *            {@link BaseMultiPlayersGroup.PlayerPosition#FOUR_BOTTOM_LEFT},
     *            {@link BaseMultiPlayersGroup.PlayerPosition#FOUR_BOTTOM_RIGHT}.
     *            Other positions fall back to the first position of their player count.
     *
     * @return a {@link ConstraintSetUpdater} instance, or null for more than four players.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends ConstraintSetUpdater> T create(final BaseMultiPlayersGroup.PlayerPosition pos) {
        // The casts to T are unchecked, so a caller that picks a T other than the class built here
        // gets a ClassCastException at its own assignment, not inside this method.
        T rec;

        // Only a count of exactly two uses the dual layout. Any other count up to four, including
        // one or three, goes to the quad branch.
        if (pos.playerCount == 2) {
            switch (pos) {
                case TWO_LEFT:
                    // The boolean is isLeft. Each side gets its own middle guideline.
                    rec = (T) new DualPlayerLayout(R.id.guideline_two_left_middle, true);
                    break;
                case TWO_RIGHT:
                    rec = (T) new DualPlayerLayout(R.id.guideline_two_right_middle, false);
                    break;
                default:
                    // Unhandled position: use the left player layout
                    rec = (T) new DualPlayerLayout(R.id.guideline_two_left_middle, true);
                    break;
            }
        } else if (pos.playerCount <= 4) {
            // Positions other than the four corners, including those with one or three players,
            // get the top-left layout.
            switch (pos) {
                case FOUR_TOP_LEFT:
                    rec = (T) new QuadPlayerLayout(R.id.player_four_top_left,
                            R.id.hidden_guideline_four_top_left_start, true,
                            R.id.hidden_guideline_four_top_left_end, true);
                    break;
                case FOUR_TOP_RIGHT:
                    rec = (T) new QuadPlayerLayout(R.id.player_four_top_right,
                            R.id.hidden_guideline_four_top_right_start, false,
                            R.id.hidden_guideline_four_top_right_end, true);
                    break;
                case FOUR_BOTTOM_LEFT:
                    rec = (T) new QuadPlayerLayout(R.id.player_four_bottom_left,
                            R.id.hidden_guideline_four_bottom_left_start, true,
                            R.id.hidden_guideline_four_bottom_left_end, false);
                    break;
                case FOUR_BOTTOM_RIGHT:
                    rec = (T) new QuadPlayerLayout(R.id.player_four_bottom_right,
                            R.id.hidden_guideline_four_bottom_right_start, false,
                            R.id.hidden_guideline_four_bottom_right_end, false);
                    break;
                default:
                    // Unhandled position: use the top left player layout
                    rec = (T) new QuadPlayerLayout(R.id.player_four_top_left,
                            R.id.hidden_guideline_four_top_left_start, true,
                            R.id.hidden_guideline_four_top_left_end, true);
                    break;
            }
        } else {
            // Counts above four give null, so callers must handle a null result.
            rec = null;
        }

        return rec;
    }
}

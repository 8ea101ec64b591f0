package unnamed;

import android.content.Context;
import android.support.annotation.DimenRes;

/**
 * SpacingDecoration2 with its spacing read from a dimension resource: R.dimen.spacing_medium, or
 * the one given; -1 (PlayerZapFragment) gives no spacing.
 */
public class SpacingDecoration extends SpacingDecoration2 {

    public SpacingDecoration(Context context) {
        this(context, R.dimen.spacing_medium);
    }

    public SpacingDecoration(Context context, @DimenRes int spacingRes) {
        super(spacingRes == -1 ? 0 : context.getResources().getDimensionPixelSize(spacingRes));
    }
}

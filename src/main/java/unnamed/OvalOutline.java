/*
 * Describes the drawable's shape as an oval filling its current bounds, for Android 5.0 (Lollipop)
 * and later.
 */
package unnamed;

import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
final class OvalOutline extends BorderDrawable
{
    @Override
    public final void getOutline(final Outline outline)
    {
        // Re-read bounds on each call so the oval follows resizes.
        copyBounds(bounds);
        outline.setOval(bounds);
    }
}

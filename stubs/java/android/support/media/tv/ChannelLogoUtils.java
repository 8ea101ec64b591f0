// Stand-in for support-tv-provider's android.support.media.tv.ChannelLogoUtils (not served): writes the logo to the framework's TvContract channel logo URI.
package android.support.media.tv;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {

    private ChannelLogoUtils() {
    }

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            boolean result = logo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            return result;
        } catch (SQLiteException | IOException e) {
            return false;
        }
    }
}

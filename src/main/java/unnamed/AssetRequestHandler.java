package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

final class AssetRequestHandler extends dhi {
    // Length of the "file:///android_asset/" prefix.
    private static final int ASSET_PREFIX_LENGTH = 22;
    private AssetManager assets;
    private final Context context;
    private final Object assetsLock = new Object();

    public AssetRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean a(dhg request) {
        Uri uri = request.d;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public final dhi.a b(dhg request) throws IOException {
        // Double-checked lazy fetch of the AssetManager under assetsLock.
        if (this.assets == null) {
            synchronized (this.assetsLock) {
                if (this.assets == null) {
                    this.assets = this.context.getAssets();
                }
            }
        }
        return new dhi.a(this.assets.open(request.d.toString().substring(ASSET_PREFIX_LENGTH)), dhd.d.DISK);
    }
}

package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

final class AssetRequestHandler extends RequestHandler {
    // Length of the "file:///android_asset/" prefix.
    private static final int ASSET_PREFIX_LENGTH = 22;
    private AssetManager assets;
    private final Context context;
    private final Object assetsLock = new Object();

    public AssetRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public final RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        // Fetches the AssetManager once with double-checked locking, so concurrent loads do not
        // fetch it twice.
        if (this.assets == null) {
            synchronized (this.assetsLock) {
                if (this.assets == null) {
                    this.assets = this.context.getAssets();
                }
            }
        }
        return new RequestHandler.Result(this.assets.open(request.uri.toString().substring(ASSET_PREFIX_LENGTH)), Picasso.LoadedFrom.DISK);
    }
}

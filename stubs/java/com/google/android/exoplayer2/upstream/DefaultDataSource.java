// Stand-in for ExoPlayer 2.5's DefaultDataSource (exoplayer-core, not served): files and app assets itself,
// everything else through the base (network) source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike ExoPlayer's class, it drops the listener, so local reads report no transfers, and it
 * sends content URIs to the base source rather than a ContentResolver.
 */
public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final DataSource baseDataSource;
    private DataSource openedSource;
    private InputStream localStream;
    private Uri uri;

    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener, DataSource baseDataSource) {
        this.context = context.getApplicationContext();
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = dataSpec.uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            String path = dataSpec.uri.getPath();
            if (path != null && path.startsWith("/android_asset/")) {
                localStream = context.getAssets().open(path.substring("/android_asset/".length()));
                return -1;
            }
            File file = new File(path);
            localStream = new FileInputStream(file);
            return file.length();
        } else if ("asset".equals(scheme)) {
            String path = dataSpec.uri.getPath();
            localStream = context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
            return -1;
        }
        openedSource = baseDataSource;
        return baseDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return localStream != null ? localStream.read(buffer, offset, readLength)
                : openedSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (localStream != null) {
            localStream.close();
            localStream = null;
        }
        if (openedSource != null) {
            openedSource.close();
            openedSource = null;
        }
    }
}

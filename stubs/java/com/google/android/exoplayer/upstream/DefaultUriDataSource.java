// Stand-in for ExoPlayer 1.x's DefaultUriDataSource (exoplayer r1, not served): local files itself, the rest over
// HTTP.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultUriDataSource implements UriDataSource {

    private final UriDataSource httpDataSource;
    private InputStream fileStream;
    private UriDataSource opened;
    private String uri;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.httpDataSource = new DefaultHttpDataSource(userAgent);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri.toString();
        String scheme = dataSpec.uri.getScheme();
        // Every other scheme, content: and asset: included, goes to the HTTP source here; the
        // library opens those through its content and asset sources.
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            File file = new File(dataSpec.uri.getPath());
            fileStream = new FileInputStream(file);
            return file.length();
        }
        opened = httpDataSource;
        return httpDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return fileStream != null ? fileStream.read(buffer, offset, readLength)
                : opened.read(buffer, offset, readLength);
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
        if (opened != null) {
            opened.close();
            opened = null;
        }
    }
}

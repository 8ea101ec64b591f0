// Stand-in for ExoPlayer 1.x's ManifestFetcher (exoplayer r1, not served): a single load of a manifest on a worker
// thread, parsed with the given parser, the result or the error handed to the callback on the given looper.
package com.google.android.exoplayer.manifest;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {

        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUri;
    private final UriDataSource uriDataSource;
    private final UriLoadable.Parser<T> parser;

    public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.uriDataSource = uriDataSource;
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        // Each call starts its own thread and loads once, with no retry. Only an IOException
        // reaches the error callback, so any other exception ends the thread with no callback,
        // unlike ExoPlayer's Loader, which reports it as an IOException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T manifest = parser.parse(manifestUri, new ByteArrayInputStream(read()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }

    private byte[] read() throws IOException {
        try {
            uriDataSource.open(new DataSpec(Uri.parse(manifestUri)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = uriDataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            uriDataSource.close();
        }
    }
}

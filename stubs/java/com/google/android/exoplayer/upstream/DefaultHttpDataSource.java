// Stand-in for ExoPlayer 1.x's DefaultHttpDataSource (exoplayer r1, not served): a GET through HttpURLConnection.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements UriDataSource {

    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private String uri;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri.toString();
        connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        int responseCode = connection.getResponseCode();
        // A non-2xx response throws a plain IOException here, where the library throws its
        // InvalidResponseCodeException.
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new IOException("Response code: " + responseCode + " for " + uri);
        }
        inputStream = connection.getInputStream();
        return connection.getContentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (connection != null) {
            if (inputStream != null) {
                inputStream.close();
            }
            connection.disconnect();
            connection = null;
        }
    }
}

package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of a remote-control request (android-async-http): the body of a success or of a failure.
 */
public abstract class RemoteCallback extends AsyncHttpResponseHandler {

    public abstract void onSuccess(byte[] response);

    public abstract void onFailure(byte[] response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(responseBody);
    }
}

package unnamed;

import java.io.IOException;
import java.net.URI;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

/**
 * Callback contract for one HTTP exchange: controls to start, pause and cancel it, state queries,
 * and hooks for the response, status code, headers, redirects and failures.
 */
public interface ResponseListener {
  public boolean isRunning();
  public boolean isFinished();
  public void pause();
  public void start();
  public void cancel();
  public void onResponse(HttpResponse response) throws IOException;
  public void onCode(int code);
  /**
   * Receives the status code, headers and error body bytes along with the cause.
   */
  public void onFailure(int statuscode, Header[] headers, byte[] error, Throwable throwable);
  public void onRedirect(URI uri);
  public void onHeaders(Header[] headers);
}

package unnamed;

import java.io.IOException;
import java.net.URI;

public interface ResponseListener {
  public boolean isRunning();
  public boolean isFinished();
  public void pause();
  public void start();
  public void cancel();
  public void onResponse(dij response) throws IOException;
  public void onCode(int code);
  /**
   * Receives the status code, headers and raw body bytes of a failed response, with its throwable.
   */
  public void onFailure(int statuscode, dhv[] headers, byte[] error, Throwable throwable);
  public void onRedirect(URI uri);
  public void onHeaders(dhv[] headers);
}

/*
 * Decides whether the HTTP client should retry a failed request, pausing 1.5 seconds before each
 * retry. An exception that matches the retriable set, or neither set, is retried. A match only in
 * the fatal set stops retrying, as do more than five executions and a context with no request. The
 * two type sets are static and filled once.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.HttpRequestRetryHandler;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Allow to retry if an IOException has been thrown by the service.
 */
final class RetryHandler implements HttpRequestRetryHandler {

    /**
     * Matched with isInstance, so subclasses count too, and the retriable set is checked before
     * the fatal one.
     */
    private static final HashSet<Class<?>> retriableTypes = new HashSet<Class<?>>();
    private static final HashSet<Class<?>> fatalTypes = new HashSet<Class<?>>();

    static {

        // This type of exception is retriable
        retriableTypes.add(NoHttpResponseException.class);
        retriableTypes.add(UnknownHostException.class);
        retriableTypes.add(SocketException.class);

        // This type of exception cannot be handled
        fatalTypes.add(InterruptedIOException.class);
        fatalTypes.add(SSLException.class);
    }

    private final int maxRetries;
    private final int retryDelayMs;

    public RetryHandler() {
        maxRetries = 5;
        retryDelayMs = 1500;
    }

    @Override
    public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean retry = true;
        Boolean b = (Boolean) context.getAttribute("http.request_sent");
        boolean sent = (b != null && b);

        // With maxRetries at 5, the sixth failed execution returns false.
        if(executionCount > maxRetries) {
            retry = false; // limit retries surpassed
        } else if(!containsInstanceOf(retriableTypes, exception)) {
            if(containsInstanceOf(fatalTypes, exception)) {
                retry = false; // interrupted I/O and SSL errors are fatal
            }
        }

        if(retry) {
            // The request is read from the context under the http.request key.
            if ((HttpUriRequest) context.getAttribute("http.request") == null) {
                return false; // no request to retry
            }
        }

        if(retry) {
            // Blocks the calling thread for 1500 ms before the client tries again.
            SystemClock.sleep(retryDelayMs);
        } else {
            // The stack trace is printed only on this path, not on the early return for a missing
            // request.
            exception.printStackTrace();
        }

        return retry;
    }

    private static boolean containsInstanceOf(HashSet<Class<?>> types, Throwable throwable) {
        for (Class<?> type : types) {
            if (type.isInstance(throwable)) return true;
        }

        return false;
    }


}

/*
 * Wraps OkHttp with a per-instance response cache, a set of running calls and a replaceable
 * executor. A request first looks in the cache, then execute tries the call, and readBody reads
 * and closes the response, caching it on success. cancelAll swaps the executor; each queued task
 * and each posted callback checks whether the pool it started on was shut down, and stops if so.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests on OkHttp. The synchronous forms return the response body (also for an HTTP error
 * status) or null when no response came. The listener form runs the request on a worker thread:
 * onComplete there, then onSuccess on the main thread; onFailure for an HTTP error status and
 * onNetworkUnavailable when there is no network or no response, both on the main thread.
 * Responses of GET requests sent with useCache are kept until clearAll.
 */
public class HttpClient {

    public interface ResponseListener {
        void onComplete(byte[] data);

        void onSuccess(byte[] data);

        void onFailure(int statusCode, byte[] data);

        void onNetworkUnavailable();
    }

    /** When false the server is asked not to compress the response. */
    public boolean acceptGzip = true;
    /** Connection timeout, in milliseconds. */
    public int connectTimeout = 15000;
    /** Read timeout, in milliseconds. */
    public int readTimeout = 15000;

    private final SSLSocketFactory sslSocketFactory;
    /**
     * Keyed by URL alone, so it only holds answers to body-less requests; worker threads and
     * callers share it, so access synchronizes on the map.
     */
    private final Map<String, byte[]> cache = new HashMap<>();
    /**
     * Calls currently executing, kept so that cancelAll can cancel them from another thread;
     * access synchronizes on the set.
     */
    private final Set<Call> calls = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final because cancelAll swaps in a new pool; each enqueued task captures the pool it ran
     * on to tell whether it was cancelled.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public HttpClient() {
        this(null);
    }

    public HttpClient(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public byte[] sendSync(Context context, boolean useCache, String url, byte[] body, Map<String, String> headers, int retries) {
        // With no network the result is null and the cache is never consulted, so a cached answer
        // is not returned offline.
        if (!NetworkUtils.isNetworkConnected(context)) {
            return null;
        }
        byte[] cached = getCached(useCache, url, body);
        if (cached != null) {
            return cached;
        }
        Response response = execute(url, body, headers, retries);
        return response != null ? readBody(useCache, url, body, response) : null;
    }

    public byte[] sendSyncNoCache(Context context, String url, byte[] body, Map<String, String> headers, int retries) {
        return sendSync(context, false, url, body, headers, retries);
    }

    public void sendSync(final Context context, final boolean useCache, final String url, final byte[] body,
                         final Map<String, String> headers, final int retries, final ResponseListener listener) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNetworkUnavailable();
                }
            });
            return;
        }
        enqueue(useCache, url, body, headers, retries, listener);
    }

    /**
     * The listener form without the network check: no response gives onNetworkUnavailable.
     */
    public void send(boolean useCache, String url, ResponseListener listener) {
        // No body and no headers make this a GET, and one attempt means no retry.
        enqueue(useCache, url, null, null, 1, listener);
    }

    private void enqueue(final boolean useCache, final String url, final byte[] body,
                         final Map<String, String> headers, final int retries, final ResponseListener listener) {
        // Captured before the task runs so that a later cancelAll, which replaces the field, is
        // still detected through isShutdown on this pool.
        final ExecutorService requestExecutor = executor;
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] cached = getCached(useCache, url, body);
                Response response = cached == null ? execute(url, body, headers, retries) : null;
                // shutdownNow from cancelAll marks this pool shut down; the response is closed and
                // no callback is made.
                if (requestExecutor.isShutdown()) {
                    if (response != null) {
                        response.close();
                    }
                    return;
                }
                // No cached data and no response means every attempt failed, the URL did not
                // parse, or the call was cancelled.
                if (cached == null && response == null) {
                    post(requestExecutor, new Runnable() {
                        @Override
                        public void run() {
                            listener.onNetworkUnavailable();
                        }
                    });
                    return;
                }
                final byte[] data = cached != null ? cached : readBody(useCache, url, body, response);
                if (data == null) {
                    post(requestExecutor, new Runnable() {
                        @Override
                        public void run() {
                            listener.onNetworkUnavailable();
                        }
                    });
                    return;
                }
                // A cached answer counts as success, since readBody caches only successful
                // responses; onComplete runs on this worker thread before onSuccess is posted.
                if (cached != null || response.isSuccessful()) {
                    listener.onComplete(data);
                    post(requestExecutor, new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data);
                        }
                    });
                } else {
                    // Read on the worker thread; readBody has already closed the response, but its
                    // status code is still available.
                    final int statusCode = response.code();
                    post(requestExecutor, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(statusCode, data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels the requests in progress; their listeners are not called any more.
     */
    public void cancelAll() {
        executor.shutdownNow();
        executor = Executors.newCachedThreadPool();
        // Cancelling the calls makes execute see isCanceled and stop retrying.
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    /**
     * Forgets the cached responses.
     */
    public void clearAll() {
        synchronized (cache) {
            cache.clear();
        }
    }

    private void post(final ExecutorService requestExecutor, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, so a callback queued before cancelAll is
                // dropped if it runs afterwards.
                if (!requestExecutor.isShutdown()) {
                    runnable.run();
                }
            }
        });
    }

    private byte[] getCached(boolean useCache, String url, byte[] body) {
        // Requests with a body are never served from the cache, nor stored into it.
        if (!useCache || body != null) {
            return null;
        }
        synchronized (cache) {
            return cache.get(url);
        }
    }

    private byte[] readBody(boolean useCache, String url, byte[] body, Response response) {
        byte[] data;
        try {
            data = response.body().bytes();
        } catch (IOException e) {
            data = null;
        } finally {
            response.close();
        }
        // Only successful, body-less, readable answers are cached; an error page is never stored.
        if (useCache && body == null && data != null && response.isSuccessful()) {
            synchronized (cache) {
                cache.put(url, data);
            }
        }
        return data;
    }

    /**
     * Sends the request, trying again after an I/O error up to retries attempts in all. Returns
     * null when no attempt got a response, or when the URL cannot be requested.
     */
    private Response execute(String url, byte[] body, Map<String, String> headers, int retries) {
        // A null or malformed URL ends here with null, and no attempt is made.
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        MediaType mediaType = null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
                // The Content-Type header also gives the media type of the posted body; without it
                // the body is sent with no type.
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    mediaType = MediaType.parse(header.getValue());
                }
            }
        }
        if (!acceptGzip) {
            builder.header("Accept-Encoding", "identity");
        }
        if (body != null) {
            builder.post(RequestBody.create(mediaType, body));
        }
        Request request = builder.build();
        OkHttpClient client = buildClient();
        // retries is the total number of attempts, at least one: 0 or 1 gives a single try, 3
        // gives up to three.
        int attempts = Math.max(1, retries);
        for (int i = 0; i < attempts; i++) {
            Call call = client.newCall(request);
            synchronized (calls) {
                calls.add(call);
            }
            try {
                // Any response, whatever its status, ends the loop; only an IOException leads to
                // another attempt.
                return call.execute();
            } catch (IOException e) {
                ErrorUtils.logError(e);
                if (call.isCanceled()) {
                    return null;
                }
            } finally {
                // Removed whether the call succeeded or failed, so the set only holds calls still
                // running.
                synchronized (calls) {
                    calls.remove(call);
                }
            }
        }
        return null;
    }

    /**
     * Built anew for each request, so changes to the timeout fields take effect on the next call.
     */
    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (sslSocketFactory != null) {
            try {
                // OkHttp needs a trust manager alongside a custom socket factory; the platform
                // default, initialised from the system key store, is used.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            } catch (Exception e) {
                // If this fails, the error is logged and the client keeps OkHttp's default socket
                // factory.
                ErrorUtils.logError(e);
            }
        }
        return builder.build();
    }
}

/*
 * Builds Retrofit services on OkHttp clients and keeps one instance of each in a static field, so
 * later calls reuse it. getCanalService and getStaticService each get a client builder without
 * timeouts from createHttpClientBuilder. They pass it to createRetrofit with a base URL read from
 * string resources plus a trailing slash, then cache the created service. createRetrofit shares
 * one lazily made Gson converter factory across every Retrofit it builds, so the Gson taken from
 * GsonHolder on the first call is reused by all later ones.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvenix.android.canal.retrofit.services.CanalService;
import com.pelvenix.android.canal.retrofit.services.HapiService;
import com.pelvenix.android.canal.retrofit.services.KissService;
import com.pelvenix.android.canal.retrofit.services.StaticService;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds and caches the Retrofit services used by the application
 */
public final class ApiServices {

    public static CanalService canalService;

    public static KissService kissService;

    public static HapiService hapiService;

    /**
     * Cached instance
     */
    private static CanalService cachedCanalService;

    /**
     * Cached instance
     */
    private static StaticService cachedStaticService;

    /**
     * Shared converter factory, created once
     */
    private static GsonConverterFactory gsonConverterFactory;

    /**
     * Gets the Canal service
     *
     * @param context Context used for resources
     * @return the {@link CanalService}
     */
    public static CanalService getCanalService(final Context context) {

        // The first call builds and stores the service, and every later call returns that instance
        // even when given another Context. Nothing here clears the field, so a changed host string
        // is not picked up for the life of the process.
        if (cachedCanalService == null) {
            // false keeps OkHttp's default timeouts instead of the 15000 ms ones.
            OkHttpClient.Builder client = createHttpClientBuilder(context, false);
            // Retrofit rejects a base URL whose path does not end in '/', so the slash is
            // appended; a host resource ending in /api becomes /api/.
            Retrofit retrofit = createRetrofit(context, client,
                    context.getString(R.string.canal2ApiHost) + "/");
            cachedCanalService = retrofit.create(CanalService.class);
        }

        return cachedCanalService;
    }

    /**
     * Gets the static service
     *
     * @param context Context used for resources
     * @return the {@link StaticService}
     */
    public static StaticService getStaticService(final Context context) {

        // Same lazy pattern as getCanalService: built once on the static host resource, then
        // returned unchanged whatever context is passed.
        if (cachedStaticService == null) {

            OkHttpClient.Builder client = createHttpClientBuilder(context, false);
            Retrofit retrofit = createRetrofit(context, client,
                    context.getString(R.string.staticApiHost) + "/");
            cachedStaticService = retrofit.create(StaticService.class);
        }

        return cachedStaticService;
    }

    /**
     * The client is built from the given builder at this point, so changes made to that builder
     * afterwards do not reach this Retrofit. The RxJava adapter lets service methods return
     * Observables.
     */
    @NonNull
    public static Retrofit createRetrofit(final Context context, final OkHttpClient.Builder client, final String host) {
        final Retrofit.Builder builder = new Retrofit.Builder()
                .client(client.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        // The converter factory is made on first use and reused by every later Retrofit, so only
        // the Gson from the first context given to GsonHolder is ever used here.
        if (ApiServices.gsonConverterFactory == null) {
            ApiServices.gsonConverterFactory = GsonConverterFactory.create(GsonHolder.getGson(context));
        }

        return builder.addConverterFactory(ApiServices.gsonConverterFactory)
                .baseUrl(host)
                .build();
    }

    /**
     * Returns an unbuilt builder so callers can add more before building. With withTimeout true it
     * sets 15000 ms connect and read timeouts; with false it leaves OkHttp's defaults.
     */
    @NonNull
    public static OkHttpClient.Builder createHttpClientBuilder(final Context context, final boolean withTimeout) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        // logs
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE leaves the interceptor in the chain but logs nothing; raising the level here
        // turns on logging for every client made by this method.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        client.addInterceptor(httpLoggingInterceptor);

        if (withTimeout) {
            client.connectTimeout(15000, TimeUnit.MILLISECONDS);
            client.readTimeout(15000, TimeUnit.MILLISECONDS);
        }

        if ("PREPROD".equalsIgnoreCase(context.getString(R.string.apiStage))) {
            try {
                TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // do nothing
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        // do nothing
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[]{};
                    }
                }};

                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                X509TrustManager trustManager = (X509TrustManager) trustAllCerts[0];
                if (sslSocketFactory == null) {
                    throw new NullPointerException("sslSocketFactory == null");
                }
                if (trustManager == null) {
                    throw new NullPointerException("trustManager == null");
                }
                client.sslSocketFactory(sslSocketFactory, trustManager);
                client.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(final String hostname, final SSLSession session) {
                        return true;
                    }
                });
            } catch (Exception e) {
            }
        }

        return client;
    }
}

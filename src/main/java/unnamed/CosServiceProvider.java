/*
 * Lazily builds one CosService on the same host resource that ApiServices uses for CanalService,
 * and keeps it in a static field for later calls. Unlike ApiServices, it creates its own OkHttp
 * client and a converter factory with a default Gson instead of the Gson from GsonHolder.
 */
package unnamed;

import android.content.Context;

import com.pelvenix.android.canal.retrofit.services.CosService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class CosServiceProvider {
    private static CosService cosService;

    public static CosService getCosService(final Context context) {
        // The context is read only on the first call; later calls return the cached service
        // whatever argument they pass.
        if (cosService == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the logging interceptor silent.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(httpLoggingInterceptor);

            cosService = new Retrofit.Builder()
                    .client(builder.build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(context.getString(R.string.canal2ApiHost) + "/")
                    .build()
                    .create(CosService.class);
        }
        return cosService;
    }
}

package unnamed;

import android.content.Context;

import com.pelvenix.android.canal.retrofit.services.CosService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class CosServiceProvider {
    private static CosService cosService;

    public static CosService getCosService(final Context context) {
        if (cosService == null) {
            ehl httpLoggingInterceptor = new ehl();
            httpLoggingInterceptor.a(ehl.a.a);
            eey.a builder = new eey.a();
            builder.a(httpLoggingInterceptor);

            cosService = new Retrofit.Builder()
                    .client(builder.a())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(context.getString(R.string.canal2ApiHost) + "/")
                    .build()
                    .create(CosService.class);
        }
        return cosService;
    }
}

package com.pelvenix.android.canal.retrofit.services;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryName;
import rx.Observable;

/**
 * The subscription service (kiss): posts an in-app purchase, the session token as query
 * ("s_token=...").
 */
public interface KissService {

    @POST(".")
    Observable<ResponseBody> subscribeIab(@QueryName(encoded = true) String tokenSession, @Body RequestBody body);
}

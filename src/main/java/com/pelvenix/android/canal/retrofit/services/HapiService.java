package com.pelvenix.android.canal.retrofit.services;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The stream API (hapi): asks for the stream ("conso") of a content.
 */
public interface HapiService {

    @POST
    Observable<ResponseBody> getConso(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);
}

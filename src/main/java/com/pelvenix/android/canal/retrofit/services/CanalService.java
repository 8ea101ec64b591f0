package com.pelvenix.android.canal.retrofit.services;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;
import unnamed.Page;
import unnamed.PersonalContainer;
import unnamed.ProfileConfig;
import unnamed.StartConfig;
import unnamed.TextBlock;

/**
 * The CMS and configuration API. Every call takes the full URL (or one relative to the base URL).
 */
public interface CanalService {

    @GET
    Observable<ArrayList<StartConfig>> getStart(@Url String url);

    @GET
    Observable<ProfileConfig> getConfiguration(@Url String url);

    @GET
    Observable<Page> getPage(@Url String url);

    @GET
    Observable<TextBlock> getPageTextBrut(@Url String url);

    @GET
    Observable<PersonalContainer> getPerso(@Url String url);

    @GET
    Observable<Response<ResponseBody>> getPrograms(@Url String url);
}

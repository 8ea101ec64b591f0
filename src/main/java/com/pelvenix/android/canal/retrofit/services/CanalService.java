/*
 * Declares the API's Retrofit GET calls. Each takes its request URL through @Url and returns an
 * RxJava Observable of the parsed answer. Callers pick their own schedulers when they subscribe;
 * PersoService, for example, subscribes on io and observes on the main thread.
 */
package com.pelvenix.android.canal.retrofit.services;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;
import unnamed.AuthInfo;
import unnamed.CatalogPage;
import unnamed.CoverPage;
import unnamed.DetailPage;
import unnamed.DetailResponse;
import unnamed.FavoritesBanner;
import unnamed.ListPage;
import unnamed.Page;
import unnamed.PersonalContainer;
import unnamed.PopulationInfo;
import unnamed.PresentationPage;
import unnamed.ProfileConfig;
import unnamed.PromoBlock;
import unnamed.SearchFilters;
import unnamed.SlideList;
import unnamed.StartConfig;
import unnamed.TextBlock;

/**
 * The CMS and configuration API. Every call takes the full URL (or one relative to the base URL).
 */
public interface CanalService {

    /**
     * Unlike the other calls, this one answers with a list of StartConfig rather than a single
     * object.
     */
    @GET
    Observable<ArrayList<StartConfig>> getStart(@Url String url);

    @GET
    Observable<ProfileConfig> getConfiguration(@Url String url);

    @GET
    Observable<AuthInfo> getAuthenticate(@Url String url);

    @GET
    Observable<PopulationInfo> getAbTestingPopulation(@Url String url);

    @GET
    Observable<Page> getPage(@Url String url);

    @GET
    Observable<CoverPage> getPageStrates(@Url String url);

    @GET
    Observable<DetailPage> getPageDetail(@Url String url);

    @GET
    Observable<DetailResponse> getPageMedia(@Url String url);

    @GET
    Observable<ListPage> getContents(@Url String url);

    @GET
    Observable<SearchFilters> getPageRubriques(@Url String url);

    @GET
    Observable<CatalogPage> getPageChannels(@Url String url);

    @GET
    Observable<FavoritesBanner> getMultiLiveSetup(@Url String url);

    @GET
    Observable<SlideList> getPageSlides(@Url String url);

    @GET
    Observable<PromoBlock> getPageStub(@Url String url);

    @GET
    Observable<PresentationPage> getPageInappProductList(@Url String url);

    @GET
    Observable<TextBlock> getPageTextBrut(@Url String url);

    /**
     * PersoService.requestPerso fetches a detail page's perso through this call. It ignores a null
     * answer or one without personalData.
     */
    @GET
    Observable<PersonalContainer> getPerso(@Url String url);

    /**
     * Returns the raw Response with its ResponseBody rather than a parsed type, so the caller sees
     * the HTTP status and reads the body itself.
     */
    @GET
    Observable<Response<ResponseBody>> getPrograms(@Url String url);
}

package com.pelvenix.android.canal.retrofit.services;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;
import rx.Observable;
import unnamed.BoutiqueResponse;
import unnamed.ContactDirectory;
import unnamed.CountryInfo;
import unnamed.FilterResponse;

/**
 * The shops and contacts API (cos).
 */
public interface CosService {

    @GET
    Observable<CountryInfo> getGeoIp(@Url String url);

    @GET("cos/boutiques/{id}")
    Observable<BoutiqueResponse> getShopDetail(@Path("id") long id);

    @GET
    Observable<ContactDirectory> getCallCenter(@Url String url);

    @GET
    Observable<FilterResponse> getContacts(@Url String url);
}

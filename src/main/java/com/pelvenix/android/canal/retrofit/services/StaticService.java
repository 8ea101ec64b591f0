package com.pelvenix.android.canal.retrofit.services;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;
import unnamed.ZoneSettings;

/**
 * Static files of the API: the geozone list.
 */
public interface StaticService {

    @GET
    Observable<ZoneSettings> getGeozone(@Url String url);
}

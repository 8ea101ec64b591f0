/*
 * Receives the mapped AuthInfo, finds the menu entry named "A La Demande" and requests that
 * entry's page, handing the result to CoverPageSubscriber and storing that subscription on the
 * service. When the authentication stream completes or fails, the service's channelsSubscription
 * is released.
 */
package com.pelvenix.android.tv.services;

import android.util.Log;
import unnamed.AppLink;
import unnamed.ApiServices;
import unnamed.AuthInfo;
import rx.Observable;
import unnamed.RxUtils;
import rx.Subscriber;

final class AuthenticateSubscriber extends Subscriber {
    final TvChannelsService service;

    AuthenticateSubscriber(TvChannelsService service) {
        this.service = service;
    }

    @Override
    public final void onNext(Object o) {
        AppLink appLink = null;
        AuthInfo authInfo = (AuthInfo) o;
        // There is no break, so the loop visits every entry and the last match (ignoring case)
        // wins. If nothing matches, appLink stays null and no page is requested.
        for (int i = 0; i < authInfo.countArborescence(); i++) {
            appLink = authInfo.arborescence.get(i).displayName.equalsIgnoreCase("A La Demande") ? authInfo.arborescence.get(i).onClick : appLink;
        }
        if (appLink != null) {
            Observable observable2 = ApiServices.getCanalService(service).getPageStrates(appLink.urlPage);
            service.previewSubscription = observable2.subscribe(new CoverPageSubscriber(service));
        }
    }

    @Override
    public final void onCompleted() {
        RxUtils.unsubscribeQuietly(service.channelsSubscription);
    }

    @Override
    public final void onError(Throwable throwable) {
        RxUtils.unsubscribeQuietly(service.channelsSubscription);
        Log.e("AuthenticateSubscriber", "Authentication or page request failed", throwable);
    }
}

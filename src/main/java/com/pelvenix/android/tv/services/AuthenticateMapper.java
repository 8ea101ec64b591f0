/*
 * Maps each authentication response by casting it to AuthInfo and calling requireToken on it, then
 * passes the same object downstream unchanged.
 */
package com.pelvenix.android.tv.services;

import unnamed.AuthInfo;
import rx.functions.Func1;

final class AuthenticateMapper implements Func1 {
    final TvChannelsService service;

    AuthenticateMapper(TvChannelsService service) {
        this.service = service;
    }

    @Override
    public final Object call(Object o) {
        AuthInfo authInfo = (AuthInfo) o;
        authInfo.requireToken();
        return authInfo;
    }
}

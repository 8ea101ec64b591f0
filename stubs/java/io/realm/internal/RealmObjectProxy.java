// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.internal.RealmObjectProxy, what every generated proxy class implements.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {

    /** Takes the realm, row and column indices of the object being built from BaseRealm.objectContext. */
    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();
}

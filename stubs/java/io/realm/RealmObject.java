// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.RealmObject, base of the model classes.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

public abstract class RealmObject implements RealmModel {

    /**
     * An object read from a realm is valid while its row is still in the store (not deleted, realm
     * data not cleared); an object never stored is always valid.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObjectProxy) {
            Row row = ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm();
            return row != null && row.isAttached();
        }
        return true;
    }
}

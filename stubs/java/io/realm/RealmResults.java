// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.RealmResults, the objects a query found.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * The rows found when the query ran (not updated afterwards).
 */
public final class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final List<Long> rowIndices;

    RealmResults(BaseRealm realm, Class<E> clazz, List<Long> rowIndices) {
        this.realm = realm;
        this.clazz = clazz;
        this.rowIndices = rowIndices;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.get(clazz, rowIndices.get(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        return rowIndices.size();
    }

    /** Deletes the objects found from the realm; false when there were none. */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        Table table = realm.getTable(clazz);
        for (long index : rowIndices) {
            if (table.isValidRow(index)) {
                table.remove(index);
            }
        }
        return !rowIndices.isEmpty();
    }
}

// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.RealmQuery, here a scan of the class's table.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality conditions on string fields, all of which must hold; a field may be reached through a
 * link ("selectedEpisode.showID").
 */
public final class RealmQuery<E extends RealmModel> {

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<long[]> fieldPaths = new ArrayList<long[]>();
    private final List<String> values = new ArrayList<String>();

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    /**
     * Unlike the real RealmQuery, equalTo here does not check whether the realm is closed or on
     * another thread; that check first runs in findAll.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        String[] names = fieldName.split("\\.");
        long[] path = new long[names.length];
        Table current = table;
        for (int i = 0; i < names.length; i++) {
            path[i] = current == null ? -1 : current.getColumnIndex(names[i]);
            if (path[i] == -1) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
            }
            current = i < names.length - 1 ? current.getLinkTarget(path[i]) : null;
        }
        fieldPaths.add(path);
        values.add(value);
        return this;
    }

    /** The matching objects, in table order (the oldest first). */
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        List<Long> rowIndices = new ArrayList<Long>();
        for (long index = 0; index < table.size(); index++) {
            if (table.isValidRow(index) && matches(table.getUncheckedRow(index))) {
                rowIndices.add(index);
            }
        }
        return new RealmResults<E>(realm, clazz, rowIndices);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Row row) {
        for (int i = 0; i < fieldPaths.size(); i++) {
            long[] path = fieldPaths.get(i);
            Row current = row;
            for (int step = 0; step < path.length - 1; step++) {
                if (current.isNullLink(path[step])) {
                    return false;
                }
                current = current.getTable().getLinkTarget(path[step]).getUncheckedRow(current.getLink(path[step]));
            }
            String stored = current.getString(path[path.length - 1]);
            if (values.get(i) == null ? stored != null : !values.get(i).equals(stored)) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.internal.SharedRealm, here the in-process store of one realm path (its tables) instead of the file.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The tables stored under one path; every Realm opened on that path shares them, for as long as
 * the process runs.
 */
public final class SharedRealm {

    private static final Map<String, SharedRealm> stores = new HashMap<String, SharedRealm>();

    private final String path;
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private boolean inTransaction;

    private SharedRealm(String path) {
        this.path = path;
    }

    public static synchronized SharedRealm getInstance(String path) {
        SharedRealm sharedRealm = stores.get(path);
        if (sharedRealm == null) {
            sharedRealm = new SharedRealm(path);
            stores.put(path, sharedRealm);
        }
        return sharedRealm;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** The table of that name, created empty when the store has none yet. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }
}

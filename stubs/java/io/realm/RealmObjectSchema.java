// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.RealmObjectSchema, the fields of one class.
package io.realm;

import io.realm.internal.Table;

public final class RealmObjectSchema {

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /** A field of a plain type; a required one takes no null. */
    public RealmObjectSchema add(String fieldName, RealmFieldType type, boolean required) {
        table.addColumn(type, fieldName, !required);
        return this;
    }

    /** A link (OBJECT) or list of links (LIST) to objects of linkedTo. */
    public RealmObjectSchema add(String fieldName, RealmFieldType type, RealmObjectSchema linkedTo) {
        table.addColumnLink(type, fieldName, linkedTo.table);
        return this;
    }
}

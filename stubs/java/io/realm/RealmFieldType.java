// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.RealmFieldType, the column types.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    OBJECT,
    LIST
}

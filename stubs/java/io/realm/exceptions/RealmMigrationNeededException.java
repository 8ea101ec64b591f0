// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.exceptions.RealmMigrationNeededException.
package io.realm.exceptions;

/**
 * The stored schema does not match the model classes; the message names the field at fault.
 */
public final class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}

// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.RealmModel, the mark of a model class.
package io.realm;

public interface RealmModel {
}

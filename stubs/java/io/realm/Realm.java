// Stand-in for Realm 3.x (io.realm, not served; the real one needs its native library): io.realm.Realm, kept in the process instead of a file.
package io.realm;

import android.content.Context;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The default realm: one per thread, counted like the real one (each getDefaultInstance needs its
 * close). Its data lives as long as the process, shared by the instances of every thread.
 */
public final class Realm extends BaseRealm {

    private static String defaultPath;
    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<Realm>();

    private int references;

    private Realm(SharedRealm sharedRealm) {
        super(sharedRealm);
        RealmSchema schema = new RealmSchema(sharedRealm);
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            mediator.createRealmObjectSchema(clazz, schema);
        }
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            columnInfos.put(clazz, mediator.validateTable(clazz, sharedRealm, false));
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        defaultPath = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public static Realm getDefaultInstance() {
        String path;
        synchronized (Realm.class) {
            path = defaultPath;
        }
        if (path == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = threadInstance.get();
        if (realm == null || !realm.getPath().equals(path)) {
            realm = new Realm(SharedRealm.getInstance(path));
            threadInstance.set(realm);
        }
        realm.references++;
        return realm;
    }

    /** Closes this instance once every getDefaultInstance of its thread has been closed. */
    @Override
    public void close() {
        checkIfValid();
        if (--references == 0) {
            setClosed();
            threadInstance.remove();
        }
    }

    /** A managed copy of the object (and of the objects it links to). */
    public <E extends RealmModel> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkIfValid();
        return mediator.copyOrUpdate(this, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /** A new object of clazz in its table (the generated code fills its fields). */
    public <E extends RealmModel> E createObjectInternal(Class<E> clazz, boolean acceptDefaultValue, List<String> excludeFields) {
        long rowIndex = getTable(clazz).addEmptyRow();
        return get(clazz, rowIndex, acceptDefaultValue, excludeFields);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }
}

// Stand-in for the code the Realm annotation processor generates for the app (io.realm.DefaultRealmModuleMediator, not in the tree): the table, schema and proxy class of each model class.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.ContentItem3;
import unnamed.EpisodeReference;
import unnamed.PersoRealmProxy;
import unnamed.SelectedEpisodeRealmProxy;

/**
 * The app's two model classes: ContentItem3 (table "Perso", PersoRealmProxy) and EpisodeReference
 * (table "SelectedEpisode", SelectedEpisodeRealmProxy).
 */
final class DefaultRealmModuleMediator extends RealmProxyMediator {

    private static final List<Class<? extends RealmModel>> MODEL_CLASSES =
            Arrays.<Class<? extends RealmModel>>asList(ContentItem3.class, EpisodeReference.class);

    @Override
    public List<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        if (clazz.equals(ContentItem3.class)) {
            return PersoRealmProxy.createPersoSchema(realmSchema);
        } else if (clazz.equals(EpisodeReference.class)) {
            return SelectedEpisodeRealmProxy.createSelectedEpisodeSchema(realmSchema);
        }
        throw missingProxy(clazz);
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (clazz.equals(ContentItem3.class)) {
            return PersoRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(EpisodeReference.class)) {
            return SelectedEpisodeRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        }
        throw missingProxy(clazz);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        if (clazz.equals(ContentItem3.class)) {
            return PersoRealmProxy.getTableName();
        } else if (clazz.equals(EpisodeReference.class)) {
            return SelectedEpisodeRealmProxy.getTableName();
        }
        throw missingProxy(clazz);
    }

    /** A proxy of clazz over row, built with the object context its realm$injectObjectContext reads. */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, BaseRealm realm, Row row, ColumnInfo columnInfo,
                                         boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set(realm, row, columnInfo, acceptDefaultValue, excludeFields);
            if (clazz.equals(ContentItem3.class)) {
                return clazz.cast(new PersoRealmProxy());
            } else if (clazz.equals(EpisodeReference.class)) {
                return clazz.cast(new SelectedEpisodeRealmProxy());
            }
            throw missingProxy(clazz);
        } finally {
            objectContext.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Class<E> clazz = (Class<E>) (object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass());
        if (clazz.equals(ContentItem3.class)) {
            return clazz.cast(PersoRealmProxy.copyOrUpdate(realm, (ContentItem3) object, update, cache));
        } else if (clazz.equals(EpisodeReference.class)) {
            // The update flag is dropped for EpisodeReference, whereas Realm's generated mediator
            // passes update on to every proxy's copyOrUpdate.
            return clazz.cast(SelectedEpisodeRealmProxy.copyOrUpdate(realm, (EpisodeReference) object, cache));
        }
        throw missingProxy(clazz);
    }

    /**
     * Gives an IllegalArgumentException, whereas Realm's own mediator reports a class outside the
     * schema with a RealmException carrying the same message.
     */
    private static RuntimeException missingProxy(Class<?> clazz) {
        return new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
    }
}

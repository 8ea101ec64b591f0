/*
 * Binds an EpisodeReference to one row of the "class_SelectedEpisode" table, so every read and
 * write goes straight to the stored row. validateTable checks that the table exists and builds the
 * column info, which turns the three field names into column indices. The constructor takes that
 * column info, the realm and the row from the current object context. copyOrUpdate turns an
 * unmanaged EpisodeReference into a managed copy, and uses a cache so that each source object
 * yields a single copy.
 */
package unnamed;

import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmModel;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Managed proxy for the "SelectedEpisode" table (EpisodeReference, the selectedEpisode of a Perso).
 * Every getter and setter works on the row held in proxyState, like PersoRealmProxy.
 */
public final class SelectedEpisodeRealmProxy extends EpisodeReference
        implements ShowReference, RealmObjectProxy {

    /**
     * Holds the column index of each of the three fields. The indices map keeps the same values
     * under their field names.
     */
    static final class SelectedEpisodeColumnInfo extends ColumnInfo {

        long showIDIndex;
        long seasonIDIndex;
        long episodeIDIndex;

        /**
         * Resolves the indices in the order showID, seasonID, episodeID and records each one under
         * its field name; the map is sized for exactly these three entries.
         */
        SelectedEpisodeColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.showIDIndex = getValidColumnIndex(path, table, "SelectedEpisode", "showID");
            indicesMap.put("showID", showIDIndex);
            this.seasonIDIndex = getValidColumnIndex(path, table, "SelectedEpisode", "seasonID");
            indicesMap.put("seasonID", seasonIDIndex);
            this.episodeIDIndex = getValidColumnIndex(path, table, "SelectedEpisode", "episodeID");
            indicesMap.put("episodeID", episodeIDIndex);
            setIndicesMap(indicesMap);
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo rawSrc) {
            // The source must be a SelectedEpisodeColumnInfo, or the cast throws
            // ClassCastException.
            final SelectedEpisodeColumnInfo src = (SelectedEpisodeColumnInfo) rawSrc;
            this.showIDIndex = src.showIDIndex;
            this.seasonIDIndex = src.seasonIDIndex;
            this.episodeIDIndex = src.episodeIDIndex;
            setIndicesMap(src.getIndicesMap());
        }
    }

    /**
     * Both fields are set once, in realm$injectObjectContext, and every accessor goes through
     * them.
     */
    private SelectedEpisodeColumnInfo columnInfo;
    private ProxyState<EpisodeReference> proxyState;

    public SelectedEpisodeRealmProxy() {
        // Must run before setConstructionFinished, because it is what creates proxyState; until
        // then the setters follow the construction rule in setString.
        realm$injectObjectContext();
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // A second call returns here and keeps the realm and row bound by the first.
        if (this.proxyState != null) {
            return;
        }
        // The column info, realm, row, default-value flag and excluded fields all come from this
        // context, so it must describe this object when the constructor runs.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (SelectedEpisodeColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<EpisodeReference>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    private String getString(long columnIndex) {
        // Every read first checks that the realm is still valid.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnIndex);
    }

    /** Under construction, the value is written only when defaults are accepted. */
    private void setString(long columnIndex, String value) {
        final Row row = proxyState.getRow$realm();
        // During construction the write goes through the row's table and index and skips the
        // validity check.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (value == null) {
                row.getTable().setNull(columnIndex, row.getIndex());
            } else {
                row.getTable().setString(columnIndex, row.getIndex(), value);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // A null value is stored as a column null, which the schema allows for all three ids.
        if (value == null) {
            row.setNull(columnIndex);
        } else {
            row.setString(columnIndex, value);
        }
    }

    @Override
    public final String getShowId() {
        // Each getter and setter pair uses a single column index: show, season and episode ids map
        // to showIDIndex, seasonIDIndex and episodeIDIndex.
        return getString(columnInfo.showIDIndex);
    }

    @Override
    public final void setShowId(String value) {
        setString(columnInfo.showIDIndex, value);
    }

    @Override
    public final String getSeasonId() {
        return getString(columnInfo.seasonIDIndex);
    }

    @Override
    public final void setSeasonId(String value) {
        setString(columnInfo.seasonIDIndex, value);
    }

    @Override
    public final String getEpisodeId() {
        return getString(columnInfo.episodeIDIndex);
    }

    @Override
    public final void setEpisodeId(String value) {
        setString(columnInfo.episodeIDIndex, value);
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /** Returns the schema when it exists already; the three ids are nullable strings. */
    public static RealmObjectSchema createSelectedEpisodeSchema(RealmSchema realmSchema) {
        if (realmSchema.contains("SelectedEpisode")) {
            return realmSchema.get("SelectedEpisode");
        }
        final RealmObjectSchema realmObjectSchema = realmSchema.create("SelectedEpisode");
        realmObjectSchema.add("showID", RealmFieldType.STRING, false);
        realmObjectSchema.add("seasonID", RealmFieldType.STRING, false);
        realmObjectSchema.add("episodeID", RealmFieldType.STRING, false);
        return realmObjectSchema;
    }

    public static SelectedEpisodeColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The table name carries the "class_" prefix that getTableName also returns. Without the
        // table, the error carries the realm's path.
        if (!sharedRealm.hasTable("class_SelectedEpisode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'SelectedEpisode' class is missing from the schema for this Realm.");
        }
        return new SelectedEpisodeColumnInfo(sharedRealm.getPath(), sharedRealm.getTable("class_SelectedEpisode"));
    }

    public static String getTableName() {
        return "class_SelectedEpisode";
    }

    /**
     * Returns an object already managed by a realm with the same path unchanged, else the cached
     * copy, else a new managed copy.
     */
    public static EpisodeReference copyOrUpdate(Realm realm, EpisodeReference object, Map<RealmModel, RealmObjectProxy> cache) {
        // The object is returned as it is only when its proxy state has a realm with this realm's
        // path. A managed object from a realm at another path is copied like an unmanaged one.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // A source reached a second time in the same copy operation gets back the copy already
        // made.
        final RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (EpisodeReference) cachedRealmObject;
        }
        EpisodeReference realmObject = realm.createObjectInternal(EpisodeReference.class, false, Collections.<String>emptyList());
        // The new object goes into the cache before its fields are set. The casts need both
        // objects to implement ShowReference.
        cache.put(object, (RealmObjectProxy) realmObject);
        ((ShowReference) realmObject).setShowId(((ShowReference) object).getShowId());
        ((ShowReference) realmObject).setSeasonId(((ShowReference) object).getSeasonId());
        ((ShowReference) realmObject).setEpisodeId(((ShowReference) object).getEpisodeId());
        return realmObject;
    }
}

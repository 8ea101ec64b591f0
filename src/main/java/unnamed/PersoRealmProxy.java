/*
 * Maps the Perso table of a Realm file onto ContentItem3 objects: each instance is a proxy bound
 * to one table row, and its accessors read and write that row through the column indices held in
 * PersoColumnInfo. realm$injectObjectContext must run before any accessor, since it fills
 * proxyState and columnInfo from the thread's BaseRealm.objectContext. Until the constructor marks
 * construction finished, setters take a separate branch that honours the context's default-value
 * and excluded-field settings. createPersoSchema describes the class, validateTable checks an
 * existing table against the nine expected columns, and copyOrUpdate and copy copy an unmanaged
 * object graph into a Realm through an identity cache.
 */
package unnamed;

import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.internal.ColumnInfo;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ContentItem3 so that a managed row can be handed out wherever the model type is
 * expected, with every accessor redirected to the row.
 */
public final class PersoRealmProxy extends ContentItem3
        implements PersoAccessor, RealmObjectProxy {

    /**
     * Holds the column index of each of the nine Perso fields in the current table, so accessors
     * address columns by number instead of by name.
     */
    public static final class PersoColumnInfo extends ColumnInfo
            implements Cloneable {

        public long isInPlaylistIndex;
        public long userRatingIndex;
        public long isInHistoryIndex;
        public long userProgressIndex;
        public long playbackPositionIndex;
        public long episodesIndex;
        public long selectedEpisodeIndex;
        public long contentIDIndex;
        public long episodeNumberIndex;

        /**
         * Looks up each field's index by name in the given table and records the same
         * name-to-index pairs in the indices map. The path is passed on to getValidColumnIndex,
         * and the map capacity of 9 matches the nine fields.
         */
        PersoColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.isInPlaylistIndex = getValidColumnIndex(path, table, "Perso", "isInPlaylist");
            indicesMap.put("isInPlaylist", isInPlaylistIndex);
            this.userRatingIndex = getValidColumnIndex(path, table, "Perso", "userRating");
            indicesMap.put("userRating", userRatingIndex);
            this.isInHistoryIndex = getValidColumnIndex(path, table, "Perso", "isInHistory");
            indicesMap.put("isInHistory", isInHistoryIndex);
            this.userProgressIndex = getValidColumnIndex(path, table, "Perso", "userProgress");
            indicesMap.put("userProgress", userProgressIndex);
            this.playbackPositionIndex = getValidColumnIndex(path, table, "Perso", "playbackPosition");
            indicesMap.put("playbackPosition", playbackPositionIndex);
            this.episodesIndex = getValidColumnIndex(path, table, "Perso", "episodes");
            indicesMap.put("episodes", episodesIndex);
            this.selectedEpisodeIndex = getValidColumnIndex(path, table, "Perso", "selectedEpisode");
            indicesMap.put("selectedEpisode", selectedEpisodeIndex);
            this.contentIDIndex = getValidColumnIndex(path, table, "Perso", "contentID");
            indicesMap.put("contentID", contentIDIndex);
            this.episodeNumberIndex = getValidColumnIndex(path, table, "Perso", "episodeNumber");
            indicesMap.put("episodeNumber", episodeNumberIndex);

            setIndicesMap(indicesMap);
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo rawSrc) {
            // Overwrites every index and the map with those of src. src must be a PersoColumnInfo,
            // or the cast throws ClassCastException.
            final PersoColumnInfo src = (PersoColumnInfo) rawSrc;
            this.isInPlaylistIndex = src.isInPlaylistIndex;
            this.userRatingIndex = src.userRatingIndex;
            this.isInHistoryIndex = src.isInHistoryIndex;
            this.userProgressIndex = src.userProgressIndex;
            this.playbackPositionIndex = src.playbackPositionIndex;
            this.episodesIndex = src.episodesIndex;
            this.selectedEpisodeIndex = src.selectedEpisodeIndex;
            this.contentIDIndex = src.contentIDIndex;
            this.episodeNumberIndex = src.episodeNumberIndex;

            setIndicesMap(src.getIndicesMap());
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            // Narrows the result of super.clone() to PersoColumnInfo; the class declares Cloneable
            // so that cloning is permitted.
            return (PersoColumnInfo) super.clone();
        }

    }
    /**
     * Column indices for the bound table. realm$injectObjectContext sets this together with
     * proxyState, and every accessor reads it.
     */
    private PersoColumnInfo columnInfo;
    /**
     * Holds this proxy's realm, row, construction state, default-value flag and excluded fields.
     * It is null until realm$injectObjectContext runs.
     */
    private ProxyState<ContentItem3> proxyState;
    /**
     * Lazily built live list over the episodes link column. Once set, getEpisodes returns this
     * same instance on every later call.
     */
    private RealmList<ContentItem3> episodesCache;
    private static final List<String> FIELD_NAMES;
    static {
        // The nine field names in the order the schema declares them, wrapped read-only, so add or
        // remove on FIELD_NAMES throws UnsupportedOperationException.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("isInPlaylist");
        fieldNames.add("userRating");
        fieldNames.add("isInHistory");
        fieldNames.add("userProgress");
        fieldNames.add("playbackPosition");
        fieldNames.add("episodes");
        fieldNames.add("selectedEpisode");
        fieldNames.add("contentID");
        fieldNames.add("episodeNumber");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public PersoRealmProxy() {
        // Only realm$injectObjectContext assigns proxyState and the field has no initializer, so
        // that method must already have run during superclass construction or this line throws
        // NullPointerException. Marking construction finished ends the phase in which setters take
        // their isUnderConstruction branch.
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Runs at most once per proxy: a non-null proxyState means the context was already taken,
        // so a second call changes nothing.
        if (this.proxyState != null) {
            return;
        }

        // Reads the thread-local context prepared for the object being created. Its column info
        // must be a PersoColumnInfo, or the cast throws ClassCastException.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (PersoColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ContentItem3>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final boolean getIsInPlaylist() {
        // Getters call checkIfValid first, so an invalid realm fails there before any row is read;
        // the other scalar getters follow the same pattern with their own column.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.isInPlaylistIndex);
    }

    @Override
    public final void setIsInPlaylist(boolean value) {
        // While the object is under construction, a false acceptDefaultValue silently drops the
        // value, so assignments made during creation do not reach the row. Otherwise the value is
        // written through the row's table using the row's index.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isInPlaylistIndex,
                    row.getIndex(), value);
            return;
        }

        // Every getter and setter calls checkIfValid() on the realm before touching the row.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isInPlaylistIndex, value);
    }

    @Override
    public final String getUserRating() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.userRatingIndex);
    }

    @Override
    public final void setUserRating(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null rating is stored as a column null rather than as a string, in both branches;
            // validateTable requires this column to be nullable.
            if (value == null) {
                row.getTable().setNull(columnInfo.userRatingIndex,
                        row.getIndex());
            } else {
                row.getTable().setString(columnInfo.userRatingIndex,
                        row.getIndex(), value);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.userRatingIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.userRatingIndex, value);
        }
    }

    @Override
    public final boolean getIsInHistory() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.isInHistoryIndex);
    }

    @Override
    public final void setIsInHistory(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isInHistoryIndex,
                    row.getIndex(), value);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isInHistoryIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final int getUserProgress() {
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a long, and the int cast keeps only its low 32 bits, so a stored
        // 4294967303 (2^32 + 7) reads back as 7.
        return (int) proxyState.getRow$realm().getLong(columnInfo.userProgressIndex);
    }

    @Override
    public final void setUserProgress(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.userProgressIndex,
                    row.getIndex(), value);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.userProgressIndex, value);
    }

    @Override
    public final long getPlaybackPosition() {
        proxyState.getRealm$realm().checkIfValid();
        // Returned as the full long, unlike the int-typed userProgress and episodeNumber getters.
        return proxyState.getRow$realm().getLong(columnInfo.playbackPositionIndex);
    }

    @Override
    public final void setPlaybackPosition(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.playbackPositionIndex,
                    row.getIndex(), value);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.playbackPositionIndex, value);
    }

    @Override
    public final RealmList<ContentItem3> getEpisodes() {
        // The returned RealmList is backed by the row's LinkView, so changes made through it reach
        // the episodes column directly. Building it once and caching it means repeated calls share
        // one list object.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (episodesCache != null) {
            return episodesCache;
        } else {
            final LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.episodesIndex);
            episodesCache = new RealmList<ContentItem3>(ContentItem3.class, linkView, proxyState.getRealm$realm());
            return episodesCache;
        }
    }

    @Override
    public final void setEpisodes(RealmList<ContentItem3> value) {
        if (proxyState.isUnderConstruction()) {
            // During construction the call is dropped if default values are not accepted or if
            // 'episodes' is in the excluded field list.
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("episodes")) {
                return;
            }
            // copy unmanaged elements into the Realm if the list is unmanaged.
            if (value != null && !value.isManaged()) {

                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ContentItem3> list = new RealmList<ContentItem3>();
                for (ContentItem3 object : value) {
                    // Null entries and existing proxies are kept as they are. Any other element is
                    // copied into this realm with copyToRealm, and its managed copy takes its
                    // place.
                    if (object == null || object instanceof RealmObjectProxy) {
                        list.add(object);
                    } else {
                        list.add(realm.copyToRealm(object));
                    }
                }
                // The rebuilt list, now holding managed elements, then goes through the same
                // link-writing path as a call made after construction.
                value = list;
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        final LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.episodesIndex);
        // Links are cleared before any element is checked. A null value therefore leaves the list
        // empty, and an element that fails a check throws after the earlier elements have already
        // been linked.
        links.clear();
        if (value == null) {
            return;
        }
        for (ContentItem3 item : value) {
            final RealmModel linkedObject = (RealmModel) item;
            // A null element fails the instanceof test and throws here, and that includes nulls
            // kept by the construction branch above.
            if (!(linkedObject instanceof RealmObjectProxy) || !RealmObject.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Realm instances are compared by reference, so an object from a different instance of
            // the same file is rejected.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Each link stores the index of the target row within its own table.
            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public final EpisodeReference getSelectedEpisode() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link yields null. Otherwise the realm builds an EpisodeReference proxy for the
        // linked row, passing false and an empty excluded-field list.
        if (proxyState.getRow$realm().isNullLink(columnInfo.selectedEpisodeIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(EpisodeReference.class, proxyState.getRow$realm().getLink(columnInfo.selectedEpisodeIndex), false, Collections.<String>emptyList());
    }

    @Override
    public final void setSelectedEpisode(EpisodeReference value) {
        // During construction an unmanaged value is first copied into the realm, so callers may
        // pass a plain object here. After construction the same value would be rejected at the
        // instanceof check further down.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("selectedEpisode")) {
                return;
            }
            if (value != null && !(value instanceof RealmObjectProxy)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.selectedEpisodeIndex);
                return;
            }
            // Even a value that was just copied is checked for validity and for belonging to this
            // realm instance before the link is written.
            if (!RealmObject.isValid(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy)value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            final Table table = row.getTable();
            final long rowIndex = row.getIndex();
            final long targetIndex = ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex();
            // table.checkImmutable() runs before the native call, which writes the link by raw table handle,
            // row index and target row index, with the last flag set to true.
            table.checkImmutable();
            Table.nativeSetLink(table.getNativePtr(), columnInfo.selectedEpisodeIndex,
                    rowIndex, targetIndex, true);
            return;
        }

        // After construction nothing is copied: null clears the link, and any other value must
        // already be a valid managed object of this same realm instance, or
        // IllegalArgumentException is thrown.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.selectedEpisodeIndex);
        } else {
            if (!(value instanceof RealmObjectProxy) || !RealmObject.isValid(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy)value).realmGet$proxyState().getRealm$realm() !=
                    proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            proxyState.getRow$realm().setLink(columnInfo.selectedEpisodeIndex,
                    ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public final String getContentID() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.contentIDIndex);
    }

    @Override
    public final void setContentID(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // contentID is nullable like userRating, so null is written as a column null here and
            // in the normal path below.
            if (value == null) {
                row.getTable().setNull(columnInfo.contentIDIndex,
                        row.getIndex());
            } else {
                row.getTable().setString(columnInfo.contentIDIndex,
                        row.getIndex(), value);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.contentIDIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.contentIDIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public final int getEpisodeNumber() {
        // Narrows the stored long to int in the same way as getUserProgress.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.episodeNumberIndex);
    }

    @Override
    public final void setEpisodeNumber(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.episodeNumberIndex,
                    row.getIndex(), value);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.episodeNumberIndex, value);
    }

    public static RealmObjectSchema createPersoSchema(RealmSchema realmSchema) {
        // If Perso already exists in the schema it is returned unchanged, so repeated or recursive
        // calls never add the class twice.
        if (realmSchema.contains("Perso")) {
            return realmSchema.get("Perso");
        }
        final RealmObjectSchema realmObjectSchema = realmSchema.create("Perso");

        // The third argument is true for the boolean and integer fields and false for the two
        // String fields. This is the same split validateTable enforces, rejecting nullable boolean
        // and integer columns and requiring nullable String columns.
        realmObjectSchema.add("isInPlaylist", RealmFieldType.BOOLEAN, true);
        realmObjectSchema.add("userRating", RealmFieldType.STRING, false);
        realmObjectSchema.add("isInHistory", RealmFieldType.BOOLEAN, true);
        realmObjectSchema.add("userProgress", RealmFieldType.INTEGER, true);
        realmObjectSchema.add("playbackPosition", RealmFieldType.INTEGER, true);
        // episodes is a list of Perso, this same class. The check guards the recursive call, and
        // the link target is then fetched by name.
        if (!realmSchema.contains("Perso")) {
            PersoRealmProxy.createPersoSchema(realmSchema);
        }
        realmObjectSchema.add("episodes", RealmFieldType.LIST,
                realmSchema.get("Perso"));
        // selectedEpisode links to SelectedEpisode, whose schema is built first when it is absent
        // so that realmSchema.get can find it.
        if (!realmSchema.contains("SelectedEpisode")) {
            SelectedEpisodeRealmProxy.createSelectedEpisodeSchema(realmSchema);
        }
        realmObjectSchema.add("selectedEpisode", RealmFieldType.OBJECT,
                realmSchema.get("SelectedEpisode"));
        realmObjectSchema.add("contentID", RealmFieldType.STRING, false);
        realmObjectSchema.add("episodeNumber", RealmFieldType.INTEGER, true);
        return realmObjectSchema;
    }

    /**
     * Throws RealmMigrationNeededException carrying the file path on the first mismatch. Checks
     * run in field order, so a file with several problems reports only the first one.
     */
    public static PersoColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Perso")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Perso' class is missing from the schema for this Realm.");
        }
        final Table table = sharedRealm.getTable("class_Perso");
        final long columnCount = table.getColumnCount();
        // Exactly nine columns passes, and fewer always fails. More is logged at debug level and
        // accepted only when allowExtraColumns is true; for example, 10 columns throws with false
        // and continues with true.
        if (columnCount != 9) {
            if (columnCount < 9) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 9 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 9 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 9 but was " + columnCount);
            }
        }
        // Name-to-type map of every column, extra columns included, used by the presence and type
        // checks for each field.
        final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices are resolved before the field checks because the nullability and link-target
        // checks address columns by index.
        final PersoColumnInfo columnInfo = new PersoColumnInfo(sharedRealm.getPath(), table);

        // Perso has no primary key, so any primary key on the existing table counts as a mismatch.
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }
        // Each scalar field gets three checks: the column exists, it has the expected
        // RealmFieldType, and it has the expected nullability.
        if (!columnTypes.containsKey("isInPlaylist")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isInPlaylist' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isInPlaylist") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'isInPlaylist' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isInPlaylistIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isInPlaylist' does support null values in the existing Realm file. Use corresponding boxed type for field 'isInPlaylist' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("userRating")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'userRating' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userRating") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'userRating' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.userRatingIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'userRating' is required. Either set @Required to field 'userRating' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isInHistory")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isInHistory' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isInHistory") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'isInHistory' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isInHistoryIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isInHistory' does support null values in the existing Realm file. Use corresponding boxed type for field 'isInHistory' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("userProgress")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'userProgress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userProgress") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'userProgress' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.userProgressIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'userProgress' does support null values in the existing Realm file. Use corresponding boxed type for field 'userProgress' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("playbackPosition")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'playbackPosition' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("playbackPosition") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'playbackPosition' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.playbackPositionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'playbackPosition' does support null values in the existing Realm file. Use corresponding boxed type for field 'playbackPosition' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("episodes")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'episodes'");
        }
        if (columnTypes.get("episodes") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Perso' for field 'episodes'");
        }
        if (!sharedRealm.hasTable("class_Perso")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_Perso' for field 'episodes'");
        }
        // The episodes list must target a table with the same schema as class_Perso, since the
        // list holds Perso objects.
        final Table episodesTable = sharedRealm.getTable("class_Perso");
        if (!table.getLinkTarget(columnInfo.episodesIndex).hasSameSchema(episodesTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'episodes': '" + table.getLinkTarget(columnInfo.episodesIndex).getName() + "' expected - was '" + episodesTable.getName() + "'");
        }
        if (!columnTypes.containsKey("selectedEpisode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'selectedEpisode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("selectedEpisode") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'SelectedEpisode' for field 'selectedEpisode'");
        }
        if (!sharedRealm.hasTable("class_SelectedEpisode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_SelectedEpisode' for field 'selectedEpisode'");
        }
        // The selectedEpisode link must likewise target a table with the schema of
        // class_SelectedEpisode.
        final Table selectedEpisodeTable = sharedRealm.getTable("class_SelectedEpisode");
        if (!table.getLinkTarget(columnInfo.selectedEpisodeIndex).hasSameSchema(selectedEpisodeTable)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmObject for field 'selectedEpisode': '" + table.getLinkTarget(columnInfo.selectedEpisodeIndex).getName() + "' expected - was '" + selectedEpisodeTable.getName() + "'");
        }
        if (!columnTypes.containsKey("contentID")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'contentID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("contentID") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'contentID' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.contentIDIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'contentID' is required. Either set @Required to field 'contentID' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("episodeNumber")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'episodeNumber' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("episodeNumber") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'episodeNumber' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.episodeNumberIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'episodeNumber' does support null values in the existing Realm file. Use corresponding boxed type for field 'episodeNumber' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every check has passed; the caller receives the resolved column
        // indices.
        return columnInfo;
    }

    public static String getTableName() {
        // Carries the class_ prefix that validateTable also uses with hasTable and getTable.
        return "class_Perso";
    }

    /**
     * Returns a managed object for the given object, trying three shortcuts before falling back to
     * copy.
     */
    public static ContentItem3 copyOrUpdate(Realm realm, ContentItem3 object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object managed by a Realm on a different thread is refused outright, because its
        // thread id differs from this realm's.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already managed by a Realm whose file path matches is returned as it is,
        // without being copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        BaseRealm.objectContext.get();
        // The cache maps source objects to the managed copies made during the current copy
        // operation, so an object reached twice is copied only once.
        final RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ContentItem3) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Copies newObject field by field into a new row. newObject must implement PersoAccessor, or
     * the casts throw ClassCastException.
     */
    private static ContentItem3 copy(Realm realm, ContentItem3 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ContentItem3) cachedRealmObject;
        }

        ContentItem3 realmObject = realm.createObjectInternal(ContentItem3.class, false, Collections.<String>emptyList());
        // Registering the copy before following any links breaks cycles. If A's episodes contain
        // A, the inner lookup finds A in the cache and links the new row to itself instead of
        // recursing without end.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((PersoAccessor) realmObject).setIsInPlaylist(((PersoAccessor) newObject).getIsInPlaylist());
        ((PersoAccessor) realmObject).setUserRating(((PersoAccessor) newObject).getUserRating());
        ((PersoAccessor) realmObject).setIsInHistory(((PersoAccessor) newObject).getIsInHistory());
        ((PersoAccessor) realmObject).setUserProgress(((PersoAccessor) newObject).getUserProgress());
        ((PersoAccessor) realmObject).setPlaybackPosition(((PersoAccessor) newObject).getPlaybackPosition());

        // Each episodes entry is taken from the cache if present, otherwise copied recursively
        // with the same update flag and cache. The source order is kept.
        RealmList<ContentItem3> episodesList = ((PersoAccessor) newObject).getEpisodes();
        if (episodesList != null) {
            RealmList<ContentItem3> episodesRealmList = ((PersoAccessor) realmObject).getEpisodes();
            for (int i = 0; i < episodesList.size(); i++) {
                ContentItem3 episodesItem = episodesList.get(i);
                ContentItem3 cacheepisodes = (ContentItem3) cache.get(episodesItem);
                if (cacheepisodes != null) {
                    episodesRealmList.add(cacheepisodes);
                } else {
                    episodesRealmList.add(PersoRealmProxy.copyOrUpdate(realm, episodesList.get(i), update, cache));
                }
            }
        }

        // selectedEpisode goes through SelectedEpisodeRealmProxy.copyOrUpdate, which takes no
        // update flag, and a null source clears the link.
        EpisodeReference selectedEpisodeObj = ((PersoAccessor) newObject).getSelectedEpisode();
        if (selectedEpisodeObj != null) {
            EpisodeReference cacheselectedEpisode = (EpisodeReference) cache.get(selectedEpisodeObj);
            if (cacheselectedEpisode != null) {
                ((PersoAccessor) realmObject).setSelectedEpisode(cacheselectedEpisode);
            } else {
                ((PersoAccessor) realmObject).setSelectedEpisode(SelectedEpisodeRealmProxy.copyOrUpdate(realm, selectedEpisodeObj, cache));
            }
        } else {
            ((PersoAccessor) realmObject).setSelectedEpisode(null);
        }
        ((PersoAccessor) realmObject).setContentID(((PersoAccessor) newObject).getContentID());
        ((PersoAccessor) realmObject).setEpisodeNumber(((PersoAccessor) newObject).getEpisodeNumber());
        return realmObject;
    }

    @Override
    public final String toString() {
        // A proxy that fails RealmObject.isValid prints a fixed text instead of reading its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output starts like 'Perso = [{isInPlaylist:true},{userRating:null},...'. episodes shows
        // only its size, such as 'RealmList<Perso>[3]', and selectedEpisode shows only whether it
        // is set.
        StringBuilder stringBuilder = new StringBuilder("Perso = [");
        stringBuilder.append("{isInPlaylist:");
        stringBuilder.append(getIsInPlaylist());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userRating:");
        stringBuilder.append(getUserRating() != null ? getUserRating() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isInHistory:");
        stringBuilder.append(getIsInHistory());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userProgress:");
        stringBuilder.append(getUserProgress());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{playbackPosition:");
        stringBuilder.append(getPlaybackPosition());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{episodes:");
        stringBuilder.append("RealmList<Perso>[").append(getEpisodes().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedEpisode:");
        stringBuilder.append(getSelectedEpisode() != null ? "SelectedEpisode" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contentID:");
        stringBuilder.append(getContentID() != null ? getContentID() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{episodeNumber:");
        stringBuilder.append(getEpisodeNumber());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public final int hashCode() {
        // Hashes the row's identity rather than its field values, using the realm path, table name
        // and row index that equals compares. The index is folded as rowIndex ^ (rowIndex >>> 32),
        // so index 5 contributes 5, and equal proxies hash equal.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        // Two proxies are equal when they have the same class and point at the same row index, in
        // a table with the same name, in a Realm file with the same path, even across different
        // Realm instances. Field values are not compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersoRealmProxy aPerso = (PersoRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aPerso.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aPerso.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aPerso.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}

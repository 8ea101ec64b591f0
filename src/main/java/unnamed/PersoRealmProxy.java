package unnamed;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Managed proxy for the "Perso" table. Every getter and setter works on the row held in
 * proxyState, using the column indices resolved in columnInfo.
 */
public final class PersoRealmProxy extends ContentItem3
        implements PersoAccessor, eas {

    public static final class PersoColumnInfo extends eai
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
         * Resolves each field's column index by name in the "Perso" table and also records it in
         * the name-to-index map j.
         */
        PersoColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.isInPlaylistIndex = a(path, table, "Perso", "isInPlaylist");
            indicesMap.put("isInPlaylist", isInPlaylistIndex);
            this.userRatingIndex = a(path, table, "Perso", "userRating");
            indicesMap.put("userRating", userRatingIndex);
            this.isInHistoryIndex = a(path, table, "Perso", "isInHistory");
            indicesMap.put("isInHistory", isInHistoryIndex);
            this.userProgressIndex = a(path, table, "Perso", "userProgress");
            indicesMap.put("userProgress", userProgressIndex);
            this.playbackPositionIndex = a(path, table, "Perso", "playbackPosition");
            indicesMap.put("playbackPosition", playbackPositionIndex);
            this.episodesIndex = a(path, table, "Perso", "episodes");
            indicesMap.put("episodes", episodesIndex);
            this.selectedEpisodeIndex = a(path, table, "Perso", "selectedEpisode");
            indicesMap.put("selectedEpisode", selectedEpisodeIndex);
            this.contentIDIndex = a(path, table, "Perso", "contentID");
            indicesMap.put("contentID", contentIDIndex);
            this.episodeNumberIndex = a(path, table, "Perso", "episodeNumber");
            indicesMap.put("episodeNumber", episodeNumberIndex);

            j = indicesMap;
        }

        @Override
        public final void a(eai rawSrc) {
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

            j = src.j;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (PersoColumnInfo) super.a();
        }

    }
    private PersoColumnInfo columnInfo;
    private dzq<ContentItem3> proxyState;
    private dzv<ContentItem3> episodesCache;
    /**
     * Fixed, unmodifiable field order matching the schema built in createPersoSchema.
     */
    private static final List<String> FIELD_NAMES;
    static {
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
        proxyState.a();
    }

    @Override
    public final void b() {
        if (this.proxyState != null) {
            return;
        }

        final dzi.b context = (dzi.b) dzi.g.get();
        this.columnInfo = (PersoColumnInfo) context.c;
        this.proxyState = new dzq<ContentItem3>(this);
        proxyState.c = context.a;
        proxyState.b = context.b;
        proxyState.d = context.d;
        proxyState.e = context.e;
    }

    @Override
    public final boolean getIsInPlaylist() {
        proxyState.c.e();
        return proxyState.b.g(columnInfo.isInPlaylistIndex);
    }

    @Override
    public final void setIsInPlaylist(boolean value) {
        // Under construction, the write is skipped unless defaults are accepted (d). It then goes
        // through the row's table and row index instead of the row accessor; the other setters
        // follow the same pattern.
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            row.b().a(columnInfo.isInPlaylistIndex,
                    row.c(), value);
            return;
        }

        // Every getter and setter calls c.e() on the realm before touching the row.
        proxyState.c.e();
        proxyState.b.a(columnInfo.isInPlaylistIndex, value);
    }

    @Override
    public final String getUserRating() {
        proxyState.c.e();
        return proxyState.b.k(columnInfo.userRatingIndex);
    }

    @Override
    public final void setUserRating(String value) {
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            if (value == null) {
                row.b().b(columnInfo.userRatingIndex,
                        row.c());
            } else {
                row.b().b(columnInfo.userRatingIndex,
                        row.c(), value);
            }
            return;
        }

        proxyState.c.e();
        if (value == null) {
            proxyState.b.c(columnInfo.userRatingIndex);
        } else {
            proxyState.b.a(columnInfo.userRatingIndex, value);
        }
    }

    @Override
    public final boolean getIsInHistory() {
        proxyState.c.e();
        return proxyState.b.g(columnInfo.isInHistoryIndex);
    }

    @Override
    public final void setIsInHistory(boolean value) {
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            row.b().a(columnInfo.isInHistoryIndex,
                    row.c(), value);
            return;
        }

        proxyState.c.e();
        proxyState.b.a(columnInfo.isInHistoryIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final int getUserProgress() {
        proxyState.c.e();
        // The column holds a 64-bit integer and the cast keeps only the low 32 bits. A stored
        // 4294967297 reads back as 1.
        return (int) proxyState.b.f(columnInfo.userProgressIndex);
    }

    @Override
    public final void setUserProgress(int value) {
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            row.b().b(columnInfo.userProgressIndex,
                    row.c(), value);
            return;
        }

        proxyState.c.e();
        proxyState.b.a(columnInfo.userProgressIndex, value);
    }

    @Override
    public final long getPlaybackPosition() {
        proxyState.c.e();
        return proxyState.b.f(columnInfo.playbackPositionIndex);
    }

    @Override
    public final void setPlaybackPosition(long value) {
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            row.b().b(columnInfo.playbackPositionIndex,
                    row.c(), value);
            return;
        }

        proxyState.c.e();
        proxyState.b.a(columnInfo.playbackPositionIndex, value);
    }

    @Override
    public final dzv<ContentItem3> getEpisodes() {
        proxyState.c.e();
        // use the cached value if available
        if (episodesCache != null) {
            return episodesCache;
        } else {
            final LinkView linkView = proxyState.b.n(columnInfo.episodesIndex);
            episodesCache = new dzv<ContentItem3>(ContentItem3.class, linkView, proxyState.c);
            return episodesCache;
        }
    }

    @Override
    public final void setEpisodes(dzv<ContentItem3> value) {
        if (proxyState.a) {
            // Under construction, the field is left alone when defaults are not accepted or when
            // "episodes" is in the excluded fields list.
            if (!proxyState.d || proxyState.e.contains("episodes")) {
                return;
            }
            // copy unmanaged elements into the Realm if the list is unmanaged.
            if (!value.a()) {

                final dzr realm = (dzr) proxyState.c;
                final dzv<ContentItem3> list = new dzv<ContentItem3>();
                for (ContentItem3 object : value) {
                    if (object == null || object instanceof eas) {
                        list.a(object);
                    } else {
                        list.a(realm.a(object));
                    }
                }
                value = list;
            }
        }

        proxyState.c.e();
        final LinkView links = proxyState.b.n(columnInfo.episodesIndex);
        // The list is cleared before any element is checked. If a later element fails a check, the
        // list keeps the elements added before it.
        links.a();
        for (ContentItem3 item : value) {
            final dzx linkedObject = (dzx) item;
            // A null element gets through the copy step above unchanged, but it fails here and
            // throws.
            if (!(linkedObject instanceof eas) || !dzy.a(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((eas)linkedObject).B_().c != proxyState.c) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.a(((eas) linkedObject).B_().b.c());
        }
    }

    @Override
    public final EpisodeReference getSelectedEpisode() {
        proxyState.c.e();
        // A null link yields null. Otherwise the object is looked up by the target row index.
        if (proxyState.b.a(columnInfo.selectedEpisodeIndex)) {
            return null;
        }
        return proxyState.c.a(EpisodeReference.class, proxyState.b.m(columnInfo.selectedEpisodeIndex), false, Collections.<String>emptyList());
    }

    @Override
    public final void setSelectedEpisode(EpisodeReference value) {
        if (proxyState.a) {
            if (!proxyState.d || proxyState.e.contains("selectedEpisode")) {
                return;
            }
            // Under construction, an unmanaged value is copied into the realm. Outside
            // construction it is rejected instead.
            if (value != null && !(value instanceof eas)) {
                value = ((dzr) proxyState.c).a(value);
            }

            final eau row = proxyState.b;
            if (value == null) {
                row.o(columnInfo.selectedEpisodeIndex);
                return;
            }
            if (!dzy.a(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((eas)value).B_().c != proxyState.c) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            final Table table = row.b();
            final long rowIndex = row.c();
            final long targetIndex = ((eas) value).B_().b.c();
            // table.e() runs before the native call, which writes the link by raw table handle,
            // row index and target row index, with the last flag set to true.
            table.e();
            Table.nativeSetLink(table.b, columnInfo.selectedEpisodeIndex,
                    rowIndex, targetIndex, true);
            return;
        }

        // Outside construction, null clears the link. Any other value must be a valid proxy from
        // this same realm.
        proxyState.c.e();
        if (value == null) {
            proxyState.b.o(columnInfo.selectedEpisodeIndex);
        } else {
            if (!(value instanceof eas) || !dzy.a(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((eas)value).B_().c !=
                    proxyState.c) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            proxyState.b.b(columnInfo.selectedEpisodeIndex,
                    ((eas) value).B_().b.c());
        }
    }

    @Override
    public final String getContentID() {
        proxyState.c.e();
        return proxyState.b.k(columnInfo.contentIDIndex);
    }

    @Override
    public final void setContentID(String value) {
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            if (value == null) {
                row.b().b(columnInfo.contentIDIndex,
                        row.c());
            } else {
                row.b().b(columnInfo.contentIDIndex,
                        row.c(), value);
            }
            return;
        }

        proxyState.c.e();
        if (value == null) {
            proxyState.b.c(columnInfo.contentIDIndex);
        } else {
            proxyState.b.a(columnInfo.contentIDIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public final int getEpisodeNumber() {
        proxyState.c.e();
        // Same truncation as getUserProgress: only the low 32 bits of the stored value are
        // returned.
        return (int) proxyState.b.f(columnInfo.episodeNumberIndex);
    }

    @Override
    public final void setEpisodeNumber(int value) {
        if (proxyState.a) {
            if (!proxyState.d) {
                return;
            }
            final eau row = proxyState.b;
            row.b().b(columnInfo.episodeNumberIndex,
                    row.c(), value);
            return;
        }

        proxyState.c.e();
        proxyState.b.a(columnInfo.episodeNumberIndex, value);
    }

    public static dzz createPersoSchema(eab realmSchema) {
        // If the schema already exists it is returned as it is. Otherwise fields are added in the
        // same order as FIELD_NAMES.
        if (realmSchema.c("Perso")) {
            return realmSchema.a("Perso");
        }
        final dzz realmObjectSchema = realmSchema.b("Perso");

        // The third argument is true for the boolean and integer fields and false for the strings.
        // This is the same nullability split that validateTable enforces.
        realmObjectSchema.a("isInPlaylist", RealmFieldType.BOOLEAN, true);
        realmObjectSchema.a("userRating", RealmFieldType.STRING, false);
        realmObjectSchema.a("isInHistory", RealmFieldType.BOOLEAN, true);
        realmObjectSchema.a("userProgress", RealmFieldType.INTEGER, true);
        realmObjectSchema.a("playbackPosition", RealmFieldType.INTEGER, true);
        if (!realmSchema.c("Perso")) {
            PersoRealmProxy.createPersoSchema(realmSchema);
        }
        realmObjectSchema.a("episodes", RealmFieldType.LIST,
                realmSchema.a("Perso"));
        // The target schema must exist before a link field can refer to it, so it is created first
        // when missing.
        if (!realmSchema.c("SelectedEpisode")) {
            SelectedEpisodeRealmProxy.createSelectedEpisodeSchema(realmSchema);
        }
        realmObjectSchema.a("selectedEpisode", RealmFieldType.OBJECT,
                realmSchema.a("SelectedEpisode"));
        realmObjectSchema.a("contentID", RealmFieldType.STRING, false);
        realmObjectSchema.a("episodeNumber", RealmFieldType.INTEGER, true);
        return realmObjectSchema;
    }

    /**
     * Checks the existing table against this class and returns the resolved column indices. Any
     * mismatch throws RealmMigrationNeededException.
     */
    public static PersoColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_Perso")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "The 'Perso' class is missing from the schema for this Realm.");
        }
        final Table table = sharedRealm.b("class_Perso");
        final long columnCount = table.a();
        // Fewer than 9 columns always fails. More than 9 is only logged when allowExtraColumns is
        // true, and otherwise throws.
        if (columnCount != 9) {
            if (columnCount < 9) {
                throw new RealmMigrationNeededException(sharedRealm.f.d, "Field count is less than expected - expected 9 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 9 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.f.d, "Field count is more than expected - expected 9 but was " + columnCount);
            }
        }
        final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Indices are looked up by column name, so column order in the file does not matter.
        final PersoColumnInfo columnInfo = new PersoColumnInfo(sharedRealm.f.d, table);

        // This class has no primary key, so a table that has one fails.
        if (table.c()) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Primary Key defined for field " + table.b(table.b()) + " was removed.");
        }
        if (!columnTypes.containsKey("isInPlaylist")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'isInPlaylist' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isInPlaylist") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'boolean' for field 'isInPlaylist' in existing Realm file.");
        }
        // Booleans and ints must be non-nullable columns, while userRating and contentID must be
        // nullable.
        if (table.a(columnInfo.isInPlaylistIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'isInPlaylist' does support null values in the existing Realm file. Use corresponding boxed type for field 'isInPlaylist' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("userRating")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'userRating' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userRating") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'String' for field 'userRating' in existing Realm file.");
        }
        if (!table.a(columnInfo.userRatingIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'userRating' is required. Either set @Required to field 'userRating' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isInHistory")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'isInHistory' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isInHistory") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'boolean' for field 'isInHistory' in existing Realm file.");
        }
        if (table.a(columnInfo.isInHistoryIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'isInHistory' does support null values in the existing Realm file. Use corresponding boxed type for field 'isInHistory' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("userProgress")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'userProgress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userProgress") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'int' for field 'userProgress' in existing Realm file.");
        }
        if (table.a(columnInfo.userProgressIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'userProgress' does support null values in the existing Realm file. Use corresponding boxed type for field 'userProgress' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("playbackPosition")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'playbackPosition' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("playbackPosition") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'long' for field 'playbackPosition' in existing Realm file.");
        }
        if (table.a(columnInfo.playbackPositionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'playbackPosition' does support null values in the existing Realm file. Use corresponding boxed type for field 'playbackPosition' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("episodes")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'episodes'");
        }
        if (columnTypes.get("episodes") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'Perso' for field 'episodes'");
        }
        if (!sharedRealm.a("class_Perso")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing class 'class_Perso' for field 'episodes'");
        }
        final Table episodesTable = sharedRealm.b("class_Perso");
        // "episodes" must link to the Perso table itself, and "selectedEpisode" must link to
        // SelectedEpisode.
        if (!table.d(columnInfo.episodesIndex).a(episodesTable)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid RealmList type for field 'episodes': '" + table.d(columnInfo.episodesIndex).f() + "' expected - was '" + episodesTable.f() + "'");
        }
        if (!columnTypes.containsKey("selectedEpisode")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'selectedEpisode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("selectedEpisode") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'SelectedEpisode' for field 'selectedEpisode'");
        }
        if (!sharedRealm.a("class_SelectedEpisode")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing class 'class_SelectedEpisode' for field 'selectedEpisode'");
        }
        final Table selectedEpisodeTable = sharedRealm.b("class_SelectedEpisode");
        if (!table.d(columnInfo.selectedEpisodeIndex).a(selectedEpisodeTable)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid RealmObject for field 'selectedEpisode': '" + table.d(columnInfo.selectedEpisodeIndex).f() + "' expected - was '" + selectedEpisodeTable.f() + "'");
        }
        if (!columnTypes.containsKey("contentID")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'contentID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("contentID") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'String' for field 'contentID' in existing Realm file.");
        }
        if (!table.a(columnInfo.contentIDIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'contentID' is required. Either set @Required to field 'contentID' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("episodeNumber")) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Missing field 'episodeNumber' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("episodeNumber") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Invalid type 'int' for field 'episodeNumber' in existing Realm file.");
        }
        if (table.a(columnInfo.episodeNumberIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.f.d, "Field 'episodeNumber' does support null values in the existing Realm file. Use corresponding boxed type for field 'episodeNumber' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Perso";
    }

    /**
     * Rejects an object from a realm whose c differs from this realm's c. Returns an object
     * already managed by a realm with the same path unchanged, and otherwise returns the cached
     * copy if one exists.
     */
    public static ContentItem3 copyOrUpdate(dzr realm, ContentItem3 object, boolean update, Map<dzx, eas> cache) {
        if (object instanceof eas && ((eas)object).B_().c != null && ((eas)object).B_().c.c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof eas && ((eas)object).B_().c != null && ((eas)object).B_().c.f().equals(realm.f())) {
            return object;
        }
        dzi.g.get();
        final eas cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ContentItem3) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    private static ContentItem3 copy(dzr realm, ContentItem3 newObject, boolean update, Map<dzx, eas> cache) {
        eas cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ContentItem3) cachedRealmObject;
        }

        // Copies an object that is not yet in this realm. Nested objects already in the cache are
        // reused, so an object reached twice is copied only once.
        ContentItem3 realmObject = realm.a(ContentItem3.class, false, Collections.<String>emptyList());
        // The new object is cached before its fields are copied. An "episodes" list that leads
        // back to this object then finds it in the cache instead of recursing forever.
        cache.put(newObject, (eas) realmObject);
        ((PersoAccessor) realmObject).setIsInPlaylist(((PersoAccessor) newObject).getIsInPlaylist());
        ((PersoAccessor) realmObject).setUserRating(((PersoAccessor) newObject).getUserRating());
        ((PersoAccessor) realmObject).setIsInHistory(((PersoAccessor) newObject).getIsInHistory());
        ((PersoAccessor) realmObject).setUserProgress(((PersoAccessor) newObject).getUserProgress());
        ((PersoAccessor) realmObject).setPlaybackPosition(((PersoAccessor) newObject).getPlaybackPosition());

        dzv<ContentItem3> episodesList = ((PersoAccessor) newObject).getEpisodes();
        if (episodesList != null) {
            dzv<ContentItem3> episodesRealmList = ((PersoAccessor) realmObject).getEpisodes();
            for (int i = 0; i < episodesList.size(); i++) {
                ContentItem3 episodesItem = episodesList.b(i);
                ContentItem3 cacheepisodes = (ContentItem3) cache.get(episodesItem);
                if (cacheepisodes != null) {
                    episodesRealmList.a(cacheepisodes);
                } else {
                    episodesRealmList.a(PersoRealmProxy.copyOrUpdate(realm, episodesList.b(i), update, cache));
                }
            }
        }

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
        // A proxy that fails dzy.a prints a fixed text instead of reading its row.
        if (!dzy.a(this)) {
            return "Invalid object";
        }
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
        // The list is shown by its size only, and the linked object only by its class name.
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
        // Two proxies are equal when they point at the same realm path, table name and row index.
        // Field values are not compared, so this matches hashCode.
        return stringBuilder.toString();
    }

    @Override
    public final dzq<?> B_() {
        return proxyState;
    }

    @Override
    public final int hashCode() {
        // The hash combines realm path, table name and row index, with 17 as the seed and 31 as
        // the multiplier. The long row index is folded to an int by XOR-ing its high and low
        // halves, so row 5 contributes 5.
        String realmName = proxyState.c.f();
        String tableName = proxyState.b.b().f();
        long rowIndex = proxyState.b.c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersoRealmProxy aPerso = (PersoRealmProxy)o;

        String path = proxyState.c.f();
        String otherPath = aPerso.proxyState.c.f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.b().f();
        String otherTableName = aPerso.proxyState.b.b().f();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b.c() != aPerso.proxyState.b.c()) return false;

        return true;
    }

}

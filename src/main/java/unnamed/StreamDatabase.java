/*
 * Keeps a SQLite table of downloadable streams, one row per contentId, in a database file copied
 * from the app's assets into a writable cache directory. The constructor picks the directory,
 * starts a background worker thread and opens the database synchronously, adding missing columns
 * or recopying the file if it lacks a usable streams table. Writes and most reads are queued as
 * Message codes on workerHandler, so they run one at a time in send order on that thread. Results
 * go back to registered list, item or selection listeners, which are always called on the main
 * thread together with the caller's requestId. loadStream and hasPlaybackProgress instead query
 * directly on the calling thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class StreamDatabase {
    /**
     * Static, so every instance draws request ids from the same sequence.
     */
    private static int counter = -1000000000;

    /**
     * Returns the next id in a cycle over [-1000000000, 1000000000]; the first call returns
     * -999999999, and callers pass the id with a request so they can match the listener callback
     * that carries it back.
     */
    public static int nextRequestId() {
        counter += 1;
        // Wraps around: when counter is 1000000000 the increment makes it 1000000001, which resets
        // it to -1000000000, the value returned on that call.
        if (counter > 1000000000) counter = -1000000000;

        return counter;
    }

    /**
     * Used only as the worker thread's name.
     */
    private final String dbName = "D2GDB";
    /**
     * Serves both as the asset name to copy from and as the file name inside dbDirectory.
     */
    private final String dbFileName = "d2g.db";
    /**
     * Bound to the main looper; every listener callback is posted through it, so listeners run on
     * the main thread and not on the worker.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handles the numeric message codes in MessageHandler; code that sends to it directly must use
     * those codes and put the object type each case casts message.obj to.
     */
    public Handler workerHandler;
    /**
     * Null until openDatabase succeeds, and again after close2; every query and write first checks
     * it is non-null and open, and silently does nothing otherwise.
     */
    private SQLiteDatabase db;

    /**
     * Each listener list is guarded by its own monitor in the add, remove and snapshot methods.
     */
    private ArrayList<ListListener> listListeners = new ArrayList<>();
    private ArrayList<ItemListener> itemListeners = new ArrayList<>();
    private ArrayList<SelectionListener> selectionListeners = new ArrayList<>();

    /**
     * A copy of a listener list taken under its lock, for the worker thread to walk while the main
     * thread adds or removes listeners.
     */
    private static <T> ArrayList<T> snapshot(ArrayList<T> listeners) {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Chosen in the constructor and always ends with File.separator, so the file name can be
     * appended directly.
     */
    private String dbDirectory;

    /**
     * Does all setup on the calling thread: the worker starts before the database opens, but
     * messages only touch db once they are handled, and each case checks that db is open.
     */
    public StreamDatabase(Context context) {
        final HandlerThread thread = new HandlerThread(dbName);
        // A daemon thread does not keep the JVM alive on its own, and minimum priority keeps
        // database work behind other threads.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        // Created from the started thread's looper, so every message sent to workerHandler is
        // handled on that thread in send order.
        workerHandler = new MessageHandler(thread.getLooper());

        if (db == null) {
            boolean sdCard = false;
            try {
                // Walks the external cache directories in order and keeps the first writable one;
                // a null entry for unavailable storage throws inside the loop, and the catch
                // treats that as no usable card.
                File[] sdCards = ContextCompat.getExternalCacheDirs(context);
                for (File path : sdCards) {
                    dbDirectory = path.getAbsolutePath() + File.separator;
                    File directory = new File(dbDirectory);
                    // An unwritable directory is skipped, but dbDirectory stays set to it until a
                    // later entry succeeds or the fallback below replaces it.
                    if (!directory.canWrite()) continue;
                    sdCard = true;
                    break;
                }
            } catch (Exception e) {
                sdCard = false;
            }

            // Falls back to the internal cache directory when no external one was writable or the
            // scan threw, so dbDirectory is always set before opening.
            if (!sdCard) dbDirectory = context.getCacheDir().getAbsolutePath() + File.separator;

            openDatabase(context);
        }
    }

    /**
     * Loops until the opened file has a streams table with a contentId column: copies the asset
     * when the file is absent, opens it read-write with write-ahead logging, adds the vodPlatform
     * and playSet columns if missing, then returns. If contentId is absent, the file is deleted
     * and the next pass copies a fresh one. An unwritable or missing file shows a toast and
     * returns with db left null.
     */
    private void openDatabase(Context context) {
        while (true) {
            // This local File named db hides the SQLiteDatabase field, which is why the field is
            // written as this.db in the rest of the loop.
            File db = new File(dbDirectory, dbFileName);
            if (!db.exists()) {
                // Copies only when the file is absent, so an existing database, with its rows, is
                // reused across launches.
                try (InputStream input = context.getAssets().open(dbFileName);
                     OutputStream output = new FileOutputStream(dbDirectory + dbFileName)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }

                    input.close();
                    output.close();
                } catch (Exception e) {
                    // On a failed copy the file may not exist, so the canWrite check below then
                    // fails and the method returns without opening anything.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // canWrite is also false for a file that does not exist, which covers a failed copy.
            if (!db.canWrite()) {
                Toast.makeText(context, context.getString(R.string.d2g_cantAccessD2gDb), Toast.LENGTH_LONG).show();
                return;
            }

            // Opens the existing file without creating it; NO_LOCALIZED_COLLATORS skips setting up
            // the locale collator, and write-ahead logging lets the calling thread's reads run
            // while the worker writes.
            this.db = SQLiteDatabase.openDatabase(dbDirectory + dbFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            this.db.enableWriteAheadLogging();

            // Schema upgrades for databases copied before these columns existed; a failed ALTER is
            // ignored, and the reads then treat the column as absent.
            if (!hasVodPlatformColumn() && this.db != null && this.db.isOpen()) {
                try {
                    this.db.execSQL("ALTER TABLE streams ADD COLUMN vodPlatform TEXT");
                } catch (Exception e) {

                }
            }

            if (!hasPlaySetColumn() && this.db != null && this.db.isOpen()) {
                try {
                    this.db.execSQL("ALTER TABLE streams ADD COLUMN playSet TEXT");
                } catch (Exception e) {

                }
            }

            // The contentId column is the test for a usable streams table; a missing table also
            // lands here, because the check returns false when its query throws.
            if (hasContentIdColumn()) return;

            // The copied database has no usable streams table: drop it and copy it again
            this.db.close();
            // File.delete on the local variable, removing the database file so the next pass
            // copies the asset again.
            db.delete();
        }
    }

    /**
     * Checks the column by reading the table's column names; returns false when the database is
     * closed, the table is missing or the query throws.
     */
    private boolean hasVodPlatformColumn() {
        Cursor cursor = null;

        try {
            if (db == null || !db.isOpen()) return false;

            // LIMIT 0 returns no rows but still exposes the column names, which is all
            // getColumnIndex needs.
            cursor = db.rawQuery("SELECT * FROM streams LIMIT 0", null);
            if (cursor.getColumnIndex("vodPlatform") != -1) return true;
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return false;
    }

    /**
     * Same check as hasVodPlatformColumn, for the playSet column.
     */
    private boolean hasPlaySetColumn() {
        Cursor cursor = null;

        try {
            if (db == null || !db.isOpen()) return false;

            cursor = db.rawQuery("SELECT * FROM streams LIMIT 0", null);
            if (cursor.getColumnIndex("playSet") != -1) return true;
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return false;
    }

    /**
     * Same check for contentId; openDatabase relies on it to tell a usable file from one to
     * recopy.
     */
    private boolean hasContentIdColumn() {
        Cursor cursor = null;

        try {
            if (db == null || !db.isOpen()) return false;

            cursor = db.rawQuery("SELECT * FROM streams LIMIT 0", null);
            if (cursor.getColumnIndex("contentId") != -1) return true;
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return false;
    }

    /**
     * False before a successful open, after a failed one and after close2.
     */
    public final boolean isOpen() {
        return (db != null && db.isOpen());
    }

    /**
     * Closes the connection and clears the field, so every later query and queued write becomes a
     * no-op; messages still waiting on the worker are handled but skip their database work.
     */
    public final void close2() {
        if (db != null && db.isOpen()) {
            db.close();
        }

        db = null;
    }

    /**
     * Each set method wraps its arguments in a DownloadItem and queues one message code, returning
     * at once; the update runs later on the worker, matched by contentId, and a missing row
     * updates nothing.
     */
    public final void setBitmap34(String contentId, byte[] bitmap34) {
        Message m = new Message();
        m.what = 19;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.bitmap34 = bitmap34;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Queues code 20, which writes only the bitmap169 column.
     */
    public final void setBitmap169(String contentId, byte[] bitmap169) {
        Message m = new Message();
        m.what = 20;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.bitmap169 = bitmap169;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * The only setter whose message also notifies listeners: after the write, the worker reloads
     * the row and calls onItemUpdated with this requestId.
     */
    public final void setDownloadProgress(String contentId, float progress, boolean readyToPlay, int requestId) {
        Message m = new Message();
        m.what = 21;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.progress = progress;
        r.readyToPlay = readyToPlay;
        r.requestId = requestId;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Queues code 22, which writes only locationEndDate.
     */
    public final void setLocationEndDate(String contentId, String endDate) {
        Message m = new Message();
        m.what = 22;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.locationEndDate = endDate;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * The date is stored as its decimal string, so loadStream returns it in keySetIdDate as a
     * String.
     */
    public final void setKeySetId(String contentId, String keySetId, long keySetIdLoadedDate) {
        Message m = new Message();
        m.what = 23;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.keySetId = keySetId;
        r.keySetIdDate = String.valueOf(keySetIdLoadedDate);
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Queues code 24, which writes only locationTime.
     */
    public final void setLocationTime(String contentId, int locationTime) {
        Message m = new Message();
        m.what = 24;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.locationTime = locationTime;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Queues code 25, which writes only videoBitrate.
     */
    public final void setBitrate(String contentId, int videoBitrate) {
        Message m = new Message();
        m.what = 25;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.videoBitrate = videoBitrate;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Queues code 26, which writes only duration.
     */
    public final void setDuration(String contentId, int duration) {
        Message m = new Message();
        m.what = 26;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.duration = duration;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * No listener hears about this write; hasPlaybackProgress or a later load shows the new value.
     */
    public final void setPlaybackProgress(String contentId, float playbackProgress) {
        Message m = new Message();
        m.what = 27;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.playbackProgress = playbackProgress;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Code 4 loads both the full list and the row for contentId, and delivers them together to
     * selection listeners.
     */
    public final void requestListUpdate(String contentId, int requestId) {
        Message m = new Message();
        m.what = 4;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.requestId = requestId;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Code 1 loads every row and delivers the list to list listeners; the item carries only
     * requestId.
     */
    public final void requestRefresh(int requestId) {
        Message m = new Message();
        m.what = 1;
        DownloadItem r = new DownloadItem();
        r.requestId = requestId;
        m.obj = r;

        workerHandler.sendMessage(m);
    }

    /**
     * Reads every row of streams into a new DownloadItem each, in the order the query returns
     * them.
     */
    private ArrayList<DownloadItem> loadAllStreams() {
        ArrayList<DownloadItem> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // An unopened database gives an empty list rather than null.
            if (db == null || !db.isOpen()) return list;

            // Columns are looked up by name, so the order in this list does not matter, and the
            // three columns map to fields with different names: manifest to url, storagePath to
            // basePath and vodPlatform to type.
            cursor = db.rawQuery("SELECT contentId, productId, mediaPackId, optionId, manifest, title, subtitle, summary, realisators, actors, episode, season, vost, csa, downloadProgress, playbackProgress, locationEndDate, locationTime, bitmap34, bitmap169, quality, videoBitrate, duration, keySetId, keySetIdDate, storagePath, vodPlatform, playSet, readyToPlay FROM streams", null);
            if (cursor.moveToFirst()) {
                do {
                    DownloadItem r = new DownloadItem();
                    r.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                    r.productId = cursor.getString(cursor.getColumnIndex("productId"));
                    r.mediaPackId = cursor.getString(cursor.getColumnIndex("mediaPackId"));
                    r.optionId = cursor.getString(cursor.getColumnIndex("optionId"));
                    r.url = cursor.getString(cursor.getColumnIndex("manifest"));
                    r.title = cursor.getString(cursor.getColumnIndex("title"));
                    r.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                    r.summary = cursor.getString(cursor.getColumnIndex("summary"));
                    r.realisators = cursor.getString(cursor.getColumnIndex("realisators"));
                    r.actors = cursor.getString(cursor.getColumnIndex("actors"));
                    r.episode = cursor.getInt(cursor.getColumnIndex("episode"));
                    r.season = cursor.getInt(cursor.getColumnIndex("season"));
                    // Booleans are stored as integers; only exactly 1 reads as true.
                    r.vost = cursor.getInt(cursor.getColumnIndex("vost")) == 1;
                    r.csa = cursor.getInt(cursor.getColumnIndex("csa"));
                    r.progress = cursor.getFloat(cursor.getColumnIndex("downloadProgress"));
                    r.playbackProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress"));
                    r.locationEndDate = cursor.getString(cursor.getColumnIndex("locationEndDate"));
                    r.locationTime = cursor.getInt(cursor.getColumnIndex("locationTime"));
                    r.bitmap34 = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
                    r.bitmap169 = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
                    r.quality = cursor.getInt(cursor.getColumnIndex("quality"));
                    r.videoBitrate = cursor.getInt(cursor.getColumnIndex("videoBitrate"));
                    r.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    r.keySetId = cursor.getString(cursor.getColumnIndex("keySetId"));
                    r.keySetIdDate = cursor.getString(cursor.getColumnIndex("keySetIdDate"));
                    r.basePath = cursor.getString(cursor.getColumnIndex("storagePath"));
                    r.type = cursor.getString(cursor.getColumnIndex("vodPlatform"));
                    r.playSet = cursor.getString(cursor.getColumnIndex("playSet"));
                    r.readyToPlay = cursor.getInt(cursor.getColumnIndex("readyToPlay")) == 1;
                    list.add(r);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        // Because rows are added inside the try, an exception partway through still returns the
        // rows read before it.
        return list;
    }

    /**
     * Code 2 reloads the row and calls onItemUpdated on each item listener with this requestId;
     * the item is null if no row matches.
     */
    public final void requestItemUpdate(String contentId, int requestId) {
        Message m = new Message();
        m.what = 2;
        DownloadItem r = new DownloadItem();
        r.contentId = contentId;
        r.requestId = requestId;
        m.obj = r;
        workerHandler.sendMessage(m);
    }

    /**
     * Runs synchronously on the calling thread, unlike the set methods, and is also called by the
     * worker. Returns null when the database is not open, no row has this contentId or the query
     * throws.
     */
    public final DownloadItem loadStream(String contentId) {
        DownloadItem r = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT contentId, productId, mediaPackId, optionId, manifest, title, subtitle, summary, realisators, actors, episode, season, vost, csa, downloadProgress, playbackProgress, locationEndDate, locationTime, bitmap34, bitmap169, quality, videoBitrate, duration, keySetId, keySetIdDate, storagePath, vodPlatform, playSet, readyToPlay FROM streams WHERE contentId = ?", new String[]{contentId});
                // If several rows share the contentId, each overwrites r, so the last row read is
                // returned.
                if (cursor.moveToFirst()) {
                    do {
                        r = new DownloadItem();
                        r.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                        r.productId = cursor.getString(cursor.getColumnIndex("productId"));
                        r.mediaPackId = cursor.getString(cursor.getColumnIndex("mediaPackId"));
                        r.optionId = cursor.getString(cursor.getColumnIndex("optionId"));
                        r.url = cursor.getString(cursor.getColumnIndex("manifest"));
                        r.title = cursor.getString(cursor.getColumnIndex("title"));
                        r.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                        r.summary = cursor.getString(cursor.getColumnIndex("summary"));
                        r.realisators = cursor.getString(cursor.getColumnIndex("realisators"));
                        r.actors = cursor.getString(cursor.getColumnIndex("actors"));
                        r.episode = cursor.getInt(cursor.getColumnIndex("episode"));
                        r.season = cursor.getInt(cursor.getColumnIndex("season"));
                        r.vost = cursor.getInt(cursor.getColumnIndex("vost")) == 1;
                        r.csa = cursor.getInt(cursor.getColumnIndex("csa"));
                        r.progress = cursor.getFloat(cursor.getColumnIndex("downloadProgress"));
                        r.playbackProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress"));
                        r.locationEndDate = cursor.getString(cursor.getColumnIndex("locationEndDate"));
                        r.locationTime = cursor.getInt(cursor.getColumnIndex("locationTime"));
                        r.bitmap34 = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
                        r.bitmap169 = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
                        r.quality = cursor.getInt(cursor.getColumnIndex("quality"));
                        r.videoBitrate = cursor.getInt(cursor.getColumnIndex("videoBitrate"));
                        r.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        r.keySetId = cursor.getString(cursor.getColumnIndex("keySetId"));
                        r.keySetIdDate = cursor.getString(cursor.getColumnIndex("keySetIdDate"));
                        r.basePath = cursor.getString(cursor.getColumnIndex("storagePath"));
                        r.type = cursor.getString(cursor.getColumnIndex("vodPlatform"));
                        r.playSet = cursor.getString(cursor.getColumnIndex("playSet"));
                        r.readyToPlay = cursor.getInt(cursor.getColumnIndex("readyToPlay")) == 1;
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }

        return r;
    }

    /**
     * Finds one row whose download has not finished; returns null when none is pending, the
     * database is closed or the query throws.
     */
    private DownloadItem loadNextPending() {
        DownloadItem r = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                // A progress below 1, or no progress written yet, counts as pending; LIMIT 1 means
                // the loop below runs at most once, and which row comes first is left to SQLite.
                cursor = db.rawQuery("SELECT contentId, productId, mediaPackId, optionId, manifest, title, subtitle, summary, realisators, actors, episode, season, vost, csa, downloadProgress, playbackProgress, locationEndDate, locationTime, bitmap34, bitmap169, quality, videoBitrate, duration, keySetId, keySetIdDate, storagePath, vodPlatform, playSet, readyToPlay FROM streams WHERE downloadProgress < 1 OR downloadProgress is NULL LIMIT 1", null);
                if (cursor.moveToFirst()) {
                    do {
                        r = new DownloadItem();
                        r.contentId = cursor.getString(cursor.getColumnIndex("contentId"));
                        r.productId = cursor.getString(cursor.getColumnIndex("productId"));
                        r.mediaPackId = cursor.getString(cursor.getColumnIndex("mediaPackId"));
                        r.optionId = cursor.getString(cursor.getColumnIndex("optionId"));
                        r.url = cursor.getString(cursor.getColumnIndex("manifest"));
                        r.title = cursor.getString(cursor.getColumnIndex("title"));
                        r.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                        r.summary = cursor.getString(cursor.getColumnIndex("summary"));
                        r.realisators = cursor.getString(cursor.getColumnIndex("realisators"));
                        r.actors = cursor.getString(cursor.getColumnIndex("actors"));
                        r.episode = cursor.getInt(cursor.getColumnIndex("episode"));
                        r.season = cursor.getInt(cursor.getColumnIndex("season"));
                        r.vost = cursor.getInt(cursor.getColumnIndex("vost")) == 1;
                        r.csa = cursor.getInt(cursor.getColumnIndex("csa"));
                        r.progress = cursor.getFloat(cursor.getColumnIndex("downloadProgress"));
                        r.playbackProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress"));
                        r.locationEndDate = cursor.getString(cursor.getColumnIndex("locationEndDate"));
                        r.locationTime = cursor.getInt(cursor.getColumnIndex("locationTime"));
                        r.bitmap34 = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
                        r.bitmap169 = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
                        r.quality = cursor.getInt(cursor.getColumnIndex("quality"));
                        r.videoBitrate = cursor.getInt(cursor.getColumnIndex("videoBitrate"));
                        r.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        r.keySetId = cursor.getString(cursor.getColumnIndex("keySetId"));
                        r.keySetIdDate = cursor.getString(cursor.getColumnIndex("keySetIdDate"));
                        r.basePath = cursor.getString(cursor.getColumnIndex("storagePath"));
                        r.type = cursor.getString(cursor.getColumnIndex("vodPlatform"));
                        r.playSet = cursor.getString(cursor.getColumnIndex("playSet"));
                        r.readyToPlay = cursor.getInt(cursor.getColumnIndex("readyToPlay")) == 1;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }

        return r;
    }

    /**
     * Synchronous like loadStream; returns true only when the matching row's playbackProgress is
     * above 0, and false for no row, a closed database or a failed query.
     */
    public final boolean hasPlaybackProgress(String contentId) {
        boolean result = false;

        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT playbackProgress FROM streams WHERE contentId = ?", new String[]{contentId});
                if (cursor.moveToFirst()) {
                    do {
                        // With several matching rows, the last one read decides the result.
                        result = cursor.getFloat(cursor.getColumnIndex("playbackProgress")) > 0;
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }

        return result;
    }

    /**
     * Runs on the worker thread. Codes 1 to 4 and 21 read and notify listeners; codes 10 to 27
     * write to streams. Every case except 12 expects a DownloadItem in message.obj, and an unknown
     * code does nothing.
     */
    final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * The outer catch swallows anything a case throws, such as a wrong obj type, so one bad
         * message never stops the worker from handling later ones.
         */
        @Override
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                    // The list is loaded once and the same instance is handed to every listener.
                    case 1: {
                        DownloadItem r = (DownloadItem) message.obj;
                        final ArrayList<DownloadItem> list = loadAllStreams();

                        // Iterates over a copy so listeners added or removed on the main thread
                        // while this runs do not disturb the loop.
                        final ArrayList<ListListener> listeners = snapshot(listListeners);
                        int count = listeners.size();

                        for (int i = 0; i < count; ++i) {
                            final ListListener listener = listeners.get(i);
                            // Each callback is posted to the main thread rather than called here,
                            // so it runs after this case has finished.
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onListLoaded(list, r.requestId);
                                }
                            });
                        }
                        break;
                    }
                    // Answers requestItemUpdate with the row for contentId, or null if no row
                    // matches.
                    case 2: {
                        DownloadItem r = (DownloadItem) message.obj;
                        final DownloadItem item = loadStream(r.contentId);
                        final ArrayList<ItemListener> listeners = snapshot(itemListeners);
                        int count = listeners.size();

                        for (int i = 0; i < count; ++i) {
                            final ItemListener listener = listeners.get(i);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onItemUpdated(item, r.requestId);
                                }
                            });
                        }
                        break;
                    }
                    // Looks up the next unfinished download and reports it through onItemRemoved;
                    // item is null when nothing is pending.
                    case 3: {
                        DownloadItem r = (DownloadItem) message.obj;
                        final DownloadItem item = loadNextPending();
                        final ArrayList<ItemListener> listeners = snapshot(itemListeners);
                        int count = listeners.size();
                        for (int i = 0; i < count; ++i) {
                            final ItemListener listener = listeners.get(i);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onItemRemoved(item, r.requestId);
                                }
                            });
                        }
                        break;
                    }
                    // The list and the item come from two separate queries, both run on this
                    // thread, so writes queued after this message are reflected in neither.
                    case 4: {
                        DownloadItem r = (DownloadItem) message.obj;
                        final ArrayList<DownloadItem> list = loadAllStreams();
                        final DownloadItem item = loadStream(r.contentId);
                        final ArrayList<SelectionListener> listeners = snapshot(selectionListeners);
                        int count = listeners.size();
                        for (int i = 0; i < count; ++i) {
                            final SelectionListener listener = listeners.get(i);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onSelectionLoaded(list, item, r.requestId);
                                }
                            });
                        }
                        break;
                    }
                    // Inserts a row built from the whole DownloadItem; downloadProgress is not
                    // set, and loadNextPending counts a NULL progress as pending.
                    case 10: {
                        //insert stream
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();

                                values.put("contentId", r.contentId);
                                values.put("productId", r.productId);
                                values.put("mediaPackId", r.mediaPackId);
                                values.put("optionId", r.optionId);
                                values.put("title", r.title);
                                values.put("subtitle", r.subtitle);
                                values.put("summary", r.summary);
                                values.put("vost", r.vost ? 1 : 0);
                                values.put("realisators", r.realisators);
                                values.put("actors", r.actors);
                                values.put("episode", r.episode);
                                // A new row always starts with no playback progress, whatever the
                                // item holds.
                                values.put("playbackProgress", 0);
                                values.put("season", r.season);
                                values.put("csa", r.csa);
                                values.put("manifest", r.url);
                                values.put("quality", r.quality);
                                values.put("storagePath", r.basePath);
                                values.put("vodPlatform", r.type);
                                values.put("playSet", r.playSet);

                                // insert reports failure by return value, not by throwing, so a
                                // rejected row (for example a duplicate key, if the table has one)
                                // is dropped without notice.
                                db.insert("streams", null, values);
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Unlike code 10, this insert also writes duration.
                    case 11: {
                        //insert stream without media pack, option and quality
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("contentId", r.contentId);
                                values.put("productId", r.productId);
                                // mediaPackId, optionId and quality are written as 0 rather than
                                // taken from the item.
                                values.put("mediaPackId", 0);
                                values.put("optionId", 0);
                                values.put("title", r.title);
                                values.put("subtitle", r.subtitle);
                                values.put("summary", r.summary);
                                values.put("vost", r.vost ? 1 : 0);
                                values.put("realisators", r.realisators);
                                values.put("actors", r.actors);
                                values.put("episode", r.episode);
                                values.put("playbackProgress", 0);
                                values.put("season", r.season);
                                values.put("csa", r.csa);
                                values.put("manifest", r.url);
                                values.put("quality", 0);
                                values.put("duration", r.duration);
                                values.put("storagePath", r.basePath);
                                values.put("vodPlatform", r.type);
                                values.put("playSet", r.playSet);

                                db.insert("streams", null, values);
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // The only code whose message.obj is a plain String, the contentId, not a
                    // DownloadItem.
                    case 12: {
                        //delete
                        String contentId = (String) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                db.delete("streams", "contentId = ?", new String[]{contentId});

                                // VACUUM rebuilds the file to give back the space the deleted row
                                // held, which can be large because rows carry image blobs.
                                db.execSQL("VACUUM");
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Codes 13 to 18 each write a single column from the item to the row matching
                    // its contentId, and notify no listener.
                    case 13: {
                        //setVodPlatform
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("vodPlatform", r.type);

                                // Updating a contentId that has no row changes nothing and raises
                                // no error.
                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    case 14: {
                        //setPlaySet
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("playSet", r.playSet);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Writes only productId.
                    case 15: {
                        //setProductId
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("productId", r.productId);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Writes only mediaPackId.
                    case 16: {
                        //setMediaPackId
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("mediaPackId", r.mediaPackId);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Writes only optionId.
                    case 17: {
                        //setOptionId
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("optionId", r.optionId);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Writes only the manifest column, from the item's url field.
                    case 18: {
                        //setManifest
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("manifest", r.url);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Codes 19 to 27 are sent by the public set methods; each updates the row
                    // matching contentId.
                    case 19: {
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("bitmap34", r.bitmap34);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    case 20: {
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("bitmap169", r.bitmap169);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Writes progress and readyToPlay together, then notifies.
                    case 21: {
                        DownloadItem r = (DownloadItem) message.obj;
                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("downloadProgress", r.progress);
                                // The boolean is stored as an integer, which the load methods read
                                // back with getInt() == 1.
                                values.put("readyToPlay", r.readyToPlay);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }

                        // Reloaded after the update so listeners get the row as stored; if the
                        // update failed or no row matched, they get the old row or null.
                        final DownloadItem item = loadStream(r.contentId);
                        final ArrayList<ItemListener> listeners = snapshot(itemListeners);
                        int count = listeners.size();
                        for (int i = 0; i < count; ++i) {
                            final ItemListener listener = listeners.get(i);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onItemUpdated(item, r.requestId);
                                }
                            });
                        }
                        break;
                    }
                    case 22: {
                        DownloadItem r = (DownloadItem) message.obj;

                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("locationEndDate", r.locationEndDate);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // keySetIdDate arrives already converted to a String by setKeySetId.
                    case 23: {
                        DownloadItem r = (DownloadItem) message.obj;

                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("keySetId", r.keySetId);
                                values.put("keySetIdDate", r.keySetIdDate);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    case 24: {
                        DownloadItem r = (DownloadItem) message.obj;

                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("locationTime", r.locationTime);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    case 25: {
                        DownloadItem r = (DownloadItem) message.obj;

                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("videoBitrate", r.videoBitrate);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    case 26: {
                        DownloadItem r = (DownloadItem) message.obj;

                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("duration", r.duration);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Written without notifying listeners, unlike download progress.
                    case 27: {
                        DownloadItem r = (DownloadItem) message.obj;

                        if (db != null && db.isOpen()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("playbackProgress", r.playbackProgress);

                                db.update("streams", values, "contentId = ?", new String[]{r.contentId});
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Receives the result of requestListUpdate: the whole table plus the selected row, which is
     * null if no row has that contentId.
     */
    public interface SelectionListener {
        void onSelectionLoaded(ArrayList<DownloadItem> list, DownloadItem item, int requestId);
    }

    /**
     * Adding a listener twice has no effect; equality follows the listener's equals.
     */
    public final void addSelectionListener(SelectionListener listener) {
        synchronized (selectionListeners) {
            if (!selectionListeners.contains(listener)) {
                selectionListeners.add(listener);
            }
        }
    }

    /**
     * Removing an unregistered listener does nothing.
     */
    public final void removeSelectionListener(SelectionListener listener) {
        synchronized (selectionListeners) {
            if (selectionListeners.contains(listener)) {
                selectionListeners.remove(listener);
            }
        }
    }

    /**
     * onItemUpdated answers messages 2 and 21, and onItemRemoved the next pending item (3). In both, item
     * may be null.
     */
    public interface ItemListener {
        void onItemUpdated(DownloadItem item, int requestId);

        void onItemRemoved(DownloadItem item, int requestId);
    }

    /**
     * Duplicates are ignored, so each listener is called once per item message.
     */
    public final void addItemListener(ItemListener listener) {
        synchronized (itemListeners) {
            if (!itemListeners.contains(listener)) {
                itemListeners.add(listener);
            }
        }
    }

    /**
     * Removal takes effect for messages handled after it; a callback already posted to the main
     * thread can still arrive.
     */
    public final void removeItemListener(ItemListener listener) {
        synchronized (itemListeners) {
            if (itemListeners.contains(listener)) {
                itemListeners.remove(listener);
            }
        }
    }

    /**
     * Receives the whole table for requestRefresh; the list may be empty but is never null.
     */
    public interface ListListener {
        void onListLoaded(ArrayList<DownloadItem> list, int requestId);
    }

    /**
     * Duplicates are ignored, so each listener gets one callback per refresh.
     */
    public final void addListListener(ListListener listener) {
        synchronized (listListeners) {
            if (!listListeners.contains(listener)) {
                listListeners.add(listener);
            }
        }
    }

    /**
     * Removal under the same lock the worker's snapshot takes, so a refresh already being handled
     * may still call this listener.
     */
    public final void removeListListener(ListListener listener) {
        synchronized (listListeners) {
            if (listListeners.contains(listener)) {
                listListeners.remove(listener);
            }
        }
    }
}

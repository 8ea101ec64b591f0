/*
 * Keeps TV provider rows in memory, with one insertion-ordered map per table, named by the first
 * path segment of the URI. Rows are keyed by ids from one counter shared by all tables. The app
 * writes through the synchronized insert, update and delete, and tests read a copy of a table
 * through rows. query and getType return null.
 */
package com.pelvenix.android.tv.services;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system TV provider (authority android.media.tv) that the launcher reads: keeps
 * the channel, preview program and watch-next rows the app inserts, updates and deletes, by table
 * ("channel", "preview_program", "watch_next_program") and row id. As the system provider does, it
 * refuses a preview program of a channel it does not have and deletes a channel's programs with it.
 */
public class TvProviderStandIn extends ContentProvider {
    /**
     * The outer map is insertion-ordered too, so tables and their rows keep the order of their
     * first insert. Package-visible so tests in this package can reach it.
     */
    final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
    /**
     * Ids start at 1 and are never handed out twice, across tables or after deletes. For example,
     * a channel gets 1 and its first program gets 2.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns a new list, which is empty for a table that was never written to. The list holds the
     * stored row objects themselves.
     */
    synchronized List<ContentValues> rows(String table) {
        Map<Long, ContentValues> rows = tables.get(table);
        return rows == null ? new ArrayList<ContentValues>() : new ArrayList<>(rows.values());
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // For example, TvContract.Channels.CONTENT_URI gives "channel" and
        // PreviewPrograms.CONTENT_URI gives "preview_program".
        String table = uri.getPathSegments().get(0);
        // A preview program with a missing or unknown channel id is refused before an id is taken,
        // so a refused insert leaves the counter unchanged.
        if (table.equals("preview_program") && !has("channel", values.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) {
            throw new IllegalArgumentException("No channel for " + values);
        }
        long id = nextId++;
        if (!tables.containsKey(table)) {
            tables.put(table, new LinkedHashMap<Long, ContentValues>());
        }
        // The row is a new ContentValues built from the caller's, with the _id column added.
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        tables.get(table).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Selection and its arguments are ignored, so only a URI that ends in a row id can match.
        // A missing table or row returns 0.
        Map<Long, ContentValues> rows = tables.get(uri.getPathSegments().get(0));
        ContentValues row = rows == null ? null : rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        // putAll overwrites the columns given and keeps every other column of the row.
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        long id = ContentUris.parseId(uri);
        Map<Long, ContentValues> rows = tables.get(table);
        // A missing table or id returns 0 and removes no programs.
        if (rows == null || rows.remove(id) == null) {
            return 0;
        }
        // Deleting a channel removes every preview program whose channel id equals the deleted id.
        if (table.equals("channel") && tables.containsKey("preview_program")) {
            Iterator<ContentValues> programs = tables.get("preview_program").values().iterator();
            while (programs.hasNext()) {
                if (programs.next().getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == id) {
                    // Rows are removed through the iterator, so the map can be changed while its
                    // values are walked.
                    programs.remove();
                }
            }
        }
        return 1;
    }

    /**
     * A null id, an unknown table or an unknown row all count as absent.
     */
    private boolean has(String table, Long id) {
        return id != null && tables.containsKey(table) && tables.get(table).containsKey(id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

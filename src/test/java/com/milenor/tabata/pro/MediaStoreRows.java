/*
 * Serves audio rows from the platform media store to Robolectric tests. install registers this
 * provider under the media store authority and starts an empty row list. add creates an empty file
 * on external storage and records its audio columns. query answers only the external audio URI,
 * copying each stored row into a MatrixCursor for the requested projection. Rows live in one
 * static list shared by every instance, so install must run before each test to drop rows left by
 * the previous one.
 */
package com.milenor.tabata.pro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media store as a test supplies it: audio rows for files that exist on the (Robolectric) storage. */
public class MediaStoreRows extends ContentProvider {

    /**
     * Written by the static add calls and read by the registered provider instance. query returns
     * rows in insertion order, and ids are derived from the list's size.
     */
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    /** Puts a file at storage/folder/name and its audio row into the store; returns the file. */
    static File add(String folder, String name, String title, String artist, long durationMs) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // The file is created empty. A test can delete it afterwards and keep its row, leaving a
        // row with no file behind.
        file.createNewFile();
        Map<String, Object> row = new HashMap<>();
        // Ids start at 1 and follow insertion order, so the second add gets id 2. Ids start again
        // from 1 after install clears the list.
        row.put(MediaStore.Audio.Media._ID, rows.size() + 1);
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        rows.add(row);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any other URI gets null. Selection, args and order are ignored, so every row comes back
        // in insertion order.
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            // A projected column that the row does not hold comes back as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Writes are no-ops (insert gives null, delete and update report zero rows), so the store
     * changes only through add.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

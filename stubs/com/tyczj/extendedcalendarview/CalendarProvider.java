/*
 * Stand-in for CalendarProvider of the ExtendedCalendarView library (com.tyczj.extendedcalendarview):
 * a ContentProvider over one SQLite table of calendar entries, with the columns CalendarClass writes
 * (mTimer included), at content://<Authority.CONTENT_AUTHORITY>/events.
 */
package com.tyczj.extendedcalendarview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.app.data.Authority;

public class CalendarProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://" + Authority.CONTENT_AUTHORITY + "/events");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, description TEXT,"
                        + " location TEXT, color INTEGER, mTimer TEXT, start INTEGER, start_day INTEGER, \"end\" INTEGER, end_day INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow("events", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("events", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("events", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

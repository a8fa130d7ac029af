/*
 * Keeps download tasks in downloads.db behind a content provider. The UriMatcher recognizes the
 * collection form, the row-id form and the headers form of both prefixes. whereFor turns a row-id
 * URI into an _id condition joined with the caller's selection, and query, update and delete all
 * go through it. A successful insert, and any update or delete that touches rows, calls
 * notifyChanged. The helper is created in onCreate, which the system runs before any query or
 * write.
 */
package com.syrimex.market.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The downloads table (authority com.syrimex.market.downloads) that DownloadManager2 writes
 * tasks into and DownloadService/DownloadThread run: my_downloads and all_downloads, each with a
 * row form .../id. Every change is announced on both URIs and wakes the download service.
 */
public final class DownloadProvider extends ContentProvider {
    static final String AUTHORITY = "com.syrimex.market.downloads";
    private static final String TABLE = "downloads";

    /**
     * Match codes. The my_ and all_ prefixes read and write the same table and differ only in
     * whether a row id follows.
     */
    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final int ALL_DOWNLOADS = 3;
    private static final int ALL_DOWNLOADS_ID = 4;
    private static final int REQUEST_HEADERS = 5;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "my_downloads", MY_DOWNLOADS);
        matcher.addURI(AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
        matcher.addURI(AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        matcher.addURI(AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
        // Both prefixes share one code. Only query answers it, from request_headers, and insert
        // rejects it.
        matcher.addURI(AUTHORITY, "my_downloads/#/headers", REQUEST_HEADERS);
        matcher.addURI(AUTHORITY, "all_downloads/#/headers", REQUEST_HEADERS);
    }

    private SQLiteOpenHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 1 with an empty onUpgrade, so raising the version number alone adds
            // no columns to an existing database.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An insert only needs the columns it cares about; the rest take these defaults, such
            // as current_bytes 0 and total_bytes -1.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, method INTEGER DEFAULT 0,"
                    + " no_integrity BOOLEAN, hint TEXT, _data TEXT, mimetype TEXT, destination INTEGER DEFAULT 0,"
                    + " visibility INTEGER DEFAULT 0, control INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
                    + " numfailed INTEGER DEFAULT 0, lastmod BIGINT, notificationpackage TEXT, notificationclass TEXT,"
                    + " notificationextras TEXT, cookiedata TEXT, useragent TEXT, referer TEXT,"
                    + " total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, etag TEXT, title TEXT,"
                    + " description TEXT, scanned BOOLEAN DEFAULT 0, deleted BOOLEAN NOT NULL DEFAULT 0,"
                    + " mediaprovider_uri TEXT, allowed_network_types INTEGER NOT NULL DEFAULT -1,"
                    + " allow_roaming INTEGER NOT NULL DEFAULT 1, bypass_recommended_size_limit INTEGER NOT NULL DEFAULT 0,"
                    + " download_speed TEXT, download_time INTEGER DEFAULT 0, download_wrong_times INTEGER DEFAULT 0,"
                    + " download_start_page TEXT, auto_download_in_wifi INTEGER DEFAULT 0, wifi_subscribe INTEGER DEFAULT 0,"
                    + " download_app_id INTEGER DEFAULT 0, public_hash_key TEXT, download_apk_url TEXT,"
                    + " download_apk_url_host TEXT, download_apk_md5 TEXT, download_urls TEXT);");
            // Headers live in their own table keyed by download_id with no REFERENCES clause, so
            // deleting a download row leaves its header rows in place.
            db.execSQL("CREATE TABLE request_headers (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " download_id INTEGER NOT NULL, header TEXT NOT NULL, value TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * For example, my_downloads/7 with selection "status=200" gives "_id = 7 AND (status=200)".
     * The parentheses stop an OR in the selection from escaping the id condition. Collection and
     * headers URIs pass the selection through unchanged, and a null selection means all rows.
     */
    private static String whereFor(Uri uri, String selection) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID) {
            String idWhere = "_id = " + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Path segments are [prefix, id, "headers"], so index 1 holds the download id.
        if (matcher.match(uri) == REQUEST_HEADERS) {
            // The extra request headers stored for one download (uri .../id/headers).
            return helper.getReadableDatabase().query("request_headers", new String[]{"header", "value"},
                    "download_id=?", new String[]{uri.getPathSegments().get(1)}, null, null, null);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, whereFor(uri, selection),
                selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Registers the cursor on the queried URI, so the notifications from notifyChanged let
            // observers re-query.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // An unknown URI gets the dir type here instead of an exception.
        int match = matcher.match(uri);
        return match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID
                ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        // Copying means adding lastmod does not change the caller's ContentValues.
        ContentValues row = new ContentValues(values);
        row.put("lastmod", System.currentTimeMillis());
        long rowId = helper.getWritableDatabase().insert(TABLE, null, row);
        // -1 means the insert failed; null is returned and no one is notified.
        if (rowId == -1) {
            return null;
        }
        notifyChanged();
        // The returned URI always uses the my_downloads form, even when the row was inserted
        // through all_downloads.
        return ContentUris.withAppendedId(DownloadProviderRecord.myDownloadsUri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // There is no separate URI check here; whereFor throws for an unknown URI before anything
        // is written.
        int count = helper.getWritableDatabase().update(TABLE, values, whereFor(uri, selection), selectionArgs);
        // Notifying only when rows changed keeps no-op writes from waking observers and the
        // service.
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, whereFor(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private void notifyChanged() {
        Context context = getContext();
        // Both collection URIs are notified because observers may be registered on either form.
        context.getContentResolver().notifyChange(DownloadProviderRecord.myDownloadsUri, null);
        context.getContentResolver().notifyChange(DownloadProviderRecord.allDownloadsUri, null);
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (Exception e) {
            // Not allowed from the background on newer systems; the running service's observer
            // still sees the change.
            e.printStackTrace();
        }
    }
}

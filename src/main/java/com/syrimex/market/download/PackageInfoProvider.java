/*
 * Exposes two tables of packages.db through a content provider without a UriMatcher. tableOf takes
 * the first path segment and accepts only the two known tables, throwing IllegalArgumentException
 * for anything else. whereOf adds an _id condition when a second segment exists. Writes notify the
 * table's collection URI, even when a row URI was used.
 */
package com.syrimex.market.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * packages.db (PackagesDbHelper) as a provider: CONTENT_URI/table_local (installed apps and their
 * updates) and CONTENT_URI/table_downloaded_record (finished downloads), each with a row form
 * .../table/id. Changes are announced on the table's URI.
 */
public final class PackageInfoProvider extends ContentProvider {
    static final String AUTHORITY = "com.syrimex.market.packages";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private PackagesDbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new PackagesDbHelper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.isEmpty() ? null : segments.get(0);
        if (!"table_local".equals(table) && !"table_downloaded_record".equals(table)) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return table;
    }

    private static String whereOf(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // For example, table_local/12 gives "_id = 12". parseId reads the last segment, so a
        // non-numeric last segment throws NumberFormatException.
        String idWhere = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        // Observers registered on the table URI see changes made through row URIs as well.
        getContext().getContentResolver().notifyChange(Uri.withAppendedPath(CONTENT_URI, tableOf(uri)), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(tableOf(uri), projection, whereOf(uri, selection),
                selectionArgs, null, null, sortOrder);
        // The cursor is registered on the exact URI that was queried.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Whether the type is dir or item depends only on the segment count.
        return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE, a row that collides on a unique or primary key replaces the old
        // row, so inserting it again overwrites instead of failing.
        long rowId = helper.getWritableDatabase().insertWithOnConflict(tableOf(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        // The result is the table's URI with the new row id appended.
        return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, tableOf(uri)), rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri), values, whereOf(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(tableOf(uri), whereOf(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}

/*
 * Runs a ContentResolver query built from the public fields a caller sets, then turns the
 * resulting cursor into mapped objects. The private query(Context) makes a CursorWrapper, and
 * queryList, querySingle and count each take it, read it and close it in a finally block.
 * queryAll, query(Context, SqlRowMapper) and queryOne only route to these methods, through adapt
 * where needed. Missing inputs and empty results both give null or 0, and callers cannot tell
 * these apart.
 */
package com.syrimex.market.sql;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public final class SqlQuerier {
    private Uri uri;
    /**
     * null asks for all columns, as ContentResolver.query allows.
     */
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    /**
     * The same selection under the names some callers set; used when selection is not set.
     */
    public String where;
    public String[] whereArgs;
    public String sortOrder;

    public SqlQuerier(Uri uri) {
        this.uri = uri;
    }

    private CursorWrapper query(Context context) {
        if (uri == null) {
            Log.e("SqlQuerier", "uri is null");
            return null;
        }

        if (context == null) {
            Log.e("SqlQuerier", String.format("context is null. %s", describe()));
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("SqlQuerier", String.format("can't get contentResolver. %s", describe()));
            return null;
        }

        // selection wins over where, and selectionArgs wins over whereArgs, each chosen on its
        // own. For example, with selection "a = ?", selectionArgs null and whereArgs {"1"}, the
        // query runs "a = ?" with {"1"}.
        Cursor cursor = contentResolver.query(uri, projection, selection != null ? selection : where,
                selectionArgs != null ? selectionArgs : whereArgs, sortOrder);
        if (cursor != null) {
            return new CursorWrapper(cursor);
        }

        return null;
    }

    public <T> ArrayList<T> queryList(Context context, RowMapper<T> rowMapper) {
        CursorWrapper cursor = query(context);
        if (cursor == null) {
            return null;
        }

        if (cursor.isClosed()) {
            Log.e("SqlQuerier", String.format("cursor closed. %s", describe()));
            return null;
        }

        // No rows gives null rather than an empty list, which is the same result as a query that
        // could not run.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        ArrayList<T> objectList = null;
        try {
            // The list is sized to the row count, but rows the mapper turns into null are left
            // out, so the list can be shorter.
            objectList = new ArrayList<>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                T object = rowMapper.mapRow(cursor);
                if (object != null) {
                    objectList.add(object);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return objectList;
    }

    public <T> T querySingle(Context context, RowMapper<T> rowMapper) {
        CursorWrapper cursor = query(context);
        if (cursor == null) {
            return null;
        }

        if (cursor.isClosed()) {
            Log.e("SqlQuerier", String.format("cursor closed. %s", describe()));
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        T object = null;
        try {
            // Only the first row is mapped, and any further rows are ignored.
            if (cursor.moveToFirst()) {
                object = rowMapper.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return object;
    }

    public int count(Context context) {
        CursorWrapper cursor = query(context);
        if (cursor == null) {
            return 0;
        }

        if (cursor.isClosed()) {
            Log.e("SqlQuerier", String.format("cursor closed. %s", describe()));
            return 0;
        }

        try {
            // The whole result is fetched only to read its size. 0 is also returned when the query
            // could not run.
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return 0;
    }

    private String describe() {
        return String.format("%s, where(%s), whereArgs(%s)", uri, selection, Arrays.toString(selectionArgs));
    }

    /**
     * The mapper reads the current row only. Moving the cursor inside mapRow would make queryList
     * skip or repeat rows, because the loop advances it after each call.
     */
    public interface RowMapper<T> {
        T mapRow(CursorWrapper cursor);
    }

    /**
     * A row mapper under the other form callers implement; the same rules as RowMapper.
     */
    public interface SqlRowMapper<T> {
        T toLocalApp(CursorWrapper cursor);
    }

    /**
     * Wraps a SqlRowMapper as a RowMapper, so the SqlRowMapper entry points reuse the same loops
     * and cursor handling.
     */
    private static <T> RowMapper<T> adapt(final SqlRowMapper<T> mapper) {
        return new RowMapper<T>() {
            @Override
            public T mapRow(CursorWrapper cursor) {
                return mapper.toLocalApp(cursor);
            }
        };
    }

    /**
     * All rows, as queryList.
     */
    public <T> ArrayList<T> queryAll(Context context, SqlRowMapper<T> mapper) {
        return queryList(context, adapt(mapper));
    }

    /**
     * The first row, as querySingle.
     */
    public <T> T query(Context context, SqlRowMapper<T> mapper) {
        return querySingle(context, adapt(mapper));
    }

    public <T> T queryOne(Context context, RowMapper<T> rowMapper) {
        return querySingle(context, rowMapper);
    }
}

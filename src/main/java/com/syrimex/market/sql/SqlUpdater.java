/*
 * Gathers new column values through chained put calls and applies them with ContentResolver.update
 * to the rows the where clause selects at the given uri. update returns the provider's count of
 * changed rows. It returns 0 after logging when the uri, the values, the context or its resolver
 * is missing, so 0 can mean either a failed check or no matching row. execute is the same call
 * under another name.
 */
package com.syrimex.market.sql;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

public final class SqlUpdater {
    private Uri uri;
    private ContentValues values;

    public String where;
    public String[] whereArgs;
    /**
     * The same selection under the names some callers set; used when where is not set.
     */
    public String selection;
    public String[] selectionArgs;

    public SqlUpdater(Uri uri) {
        this.uri = uri;
    }

    private void ensureValues() {
        if (values == null) {
            values = new ContentValues();
        }
    }

    public SqlUpdater put(String key, String value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public SqlUpdater put(String key, Integer value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public SqlUpdater put(String key, Long value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public int update(Context context) {
        if (uri == null) {
            Log.e("SqlUpdater", "uri is null");
            return 0;
        }

        if (values == null || values.size() == 0) {
            Log.e("SqlUpdater", String.format("values is empty. %s", describe()));
            return 0;
        }

        if (context == null) {
            Log.e("SqlUpdater", String.format("context is null. %s", describe()));
            return 0;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("SqlUpdater", String.format("can't get contentResolver. %s", describe()));
            return 0;
        }

        // Here where wins over selection, and whereArgs wins over selectionArgs, the reverse of
        // SqlQuerier, each chosen on its own. For example, with where null, selection "id = ?" and
        // whereArgs {"5"}, the update uses "id = ?" with {"5"}.
        return contentResolver.update(uri, values, where != null ? where : selection,
                whereArgs != null ? whereArgs : selectionArgs);
    }

    private String describe() {
        return String.format("%s, where(%s), whereArgs(%s), values(%s)",
                uri, where, Arrays.toString(whereArgs), values == null ? "[]" : values);
    }

    public int execute(Context context) {
        return update(context);
    }
}

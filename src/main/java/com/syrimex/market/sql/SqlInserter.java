/*
 * Gathers column values through chained put calls and inserts them as one row at the given uri
 * through the ContentResolver. The ContentValues are created on the first put, so an inserter that
 * never received a value is treated the same as an empty one. insert logs and returns null when
 * the uri, the values, the context or its resolver is missing.
 */
package com.syrimex.market.sql;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public final class SqlInserter {
    private Uri uri;
    private ContentValues values;

    public SqlInserter(Uri uri) {
        this.uri = uri;
    }

    private void ensureValues() {
        if (values == null) {
            values = new ContentValues();
        }
    }

    public SqlInserter put(String key, String value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public SqlInserter put(String key, Integer value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public SqlInserter put(String key, Long value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public SqlInserter put(String key, Boolean value) {
        ensureValues();
        values.put(key, value);
        return this;
    }

    public Uri insert(Context context) {
        if (uri == null) {
            Log.e("SqlInserter", "uri is null");
            return null;
        }

        if (values == null || values.size() == 0) {
            Log.e("SqlInserter", String.format("values is empty. %s", describe()));
            return null;
        }

        if (context == null) {
            Log.e("SqlInserter", String.format("context is null. %s", describe()));
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("SqlInserter", String.format("can't get contentResolver. %s", describe()));
            return null;
        }

        // Returns the uri of the new row as the provider gives it, and that may itself be null. So
        // null here does not always mean that a check above failed.
        return contentResolver.insert(uri, values);
    }

    private String describe() {
        return String.format("%s, values(%s)", uri, values == null ? "[]" : values);
    }
}

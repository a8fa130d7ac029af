/*
 * A content provider whose query returns a one-row cursor with a single column "channel" holding
 * AppInitializer.getChannel for the provider's context. The uri, projection, selection and sort
 * arguments are ignored, so every query returns the same shape. Insert, delete and update all
 * throw UnsupportedOperationException, so the provider can only be read.
 */
package com.syrimex.market.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.syrimex.market.AppInitializer;

public class YYHProvider extends ContentProvider{

    @Override
    public boolean onCreate() {
        // Returns true with no setup, because query reads the channel from the context on each
        // call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] {"channel"});
        c.addRow(new Object[] {AppInitializer.getChannel(getContext())});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("不支持外部插入");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("不支持外部删除");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("不支持外部更新");
    }
}

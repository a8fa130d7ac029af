/*
 * Wraps an Android Cursor and forwards nearly every Cursor call to it unchanged, so it can stand
 * wherever a Cursor is expected. Two calls depend on the platform level: getNotificationUri
 * returns null below KitKat and setExtras does nothing below Marshmallow, because those Cursor
 * methods are not available there. It also adds lookups by column name that read the current row
 * and return null or 0 when the name is unknown. SqlQuerier builds these wrappers around its query
 * results and passes them to row mappers.
 */
package com.syrimex.market.sql;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public final class CursorWrapper implements Cursor {
    /**
     * The wrapped cursor holds the rows and the position, and the wrapper keeps no state of its
     * own. Moving or closing either object therefore affects both.
     */
    private Cursor cursor;

    public CursorWrapper(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public int getPosition() {
        return cursor.getPosition();
    }

    @Override
    public boolean move(int offset) {
        return cursor.move(offset);
    }

    @Override
    public boolean moveToPosition(int position) {
        return cursor.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return cursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public boolean moveToPrevious() {
        return cursor.moveToPrevious();
    }

    @Override
    public boolean isFirst() {
        return cursor.isFirst();
    }

    @Override
    public boolean isLast() {
        return cursor.isLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return cursor.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    /**
     * Follows the Cursor contract of returning -1 for an unknown name, and the by-column helpers
     * below test for exactly that value.
     */
    @Override
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return cursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return cursor.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        cursor.copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return cursor.getBlob(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return cursor.getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return cursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return cursor.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return cursor.getDouble(columnIndex);
    }

    /**
     * Returns one of the Cursor FIELD_TYPE constants, so a caller can check for null or for the
     * stored type before choosing a getter.
     */
    @Override
    public int getType(int columnIndex) {
        return cursor.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return cursor.isNull(columnIndex);
    }

    @Override
    public void deactivate() {
        cursor.deactivate();
    }

    @Override
    public boolean requery() {
        return cursor.requery();
    }

    /**
     * Closes the wrapped cursor itself, and SqlQuerier calls this in its finally blocks to release
     * each query result.
     */
    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        cursor.registerContentObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        cursor.unregisterContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        cursor.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        cursor.unregisterDataSetObserver(observer);
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        cursor.setNotificationUri(cr, uri);
    }

    @Override
    public Uri getNotificationUri() {
        // Cursor.getNotificationUri first exists in KitKat, so older devices get null, the same
        // value a cursor without a notification uri returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return cursor.getNotificationUri();
        }
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public Bundle getExtras() {
        return cursor.getExtras();
    }

    @Override
    public void setExtras(Bundle extras) {
        // Cursor.setExtras first exists in Marshmallow. Below that the extras are dropped without
        // any error, so getExtras will not return them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cursor.setExtras(extras);
        }
    }

    @Override
    public Bundle respond(Bundle extras) {
        return cursor.respond(extras);
    }

    // Returns null when the column does not exist
    public String getStringByColumn(String columnName) {
        // The lookup goes through getColumnIndex, which forwards to the wrapped cursor, so the
        // name must match a column in the query's projection.
        int index = getColumnIndex(columnName);
        if (index == -1) {
            return null;
        }
        return cursor.getString(index);
    }

    public int getIntByColumn(String columnName) {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            return 0;
        }
        // A missing column also gives 0, so the result alone cannot tell a missing column from a
        // stored 0.
        return cursor.getInt(index);
    }

    public long getLongByColumn(String columnName) {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            // As with getIntByColumn, 0 stands for a missing column as well as for a stored zero.
            return 0;
        }
        return cursor.getLong(index);
    }
}

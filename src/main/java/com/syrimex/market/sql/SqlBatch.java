/*
 * Collects ContentProviderOperation objects and applies them in one ContentResolver.applyBatch
 * call for a single authority. add builds the list lazily and ignores null operations. execute
 * checks the authority, the list, the context and its resolver in turn, and logs and returns null
 * at the first one that is missing. The list is not cleared after execute, so calling it again
 * applies the same operations once more.
 */
package com.syrimex.market.sql;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public final class SqlBatch {
    private String authority;
    private ArrayList<ContentProviderOperation> operations;

    public SqlBatch(String authority) {
        this.authority = authority;
    }

    public SqlBatch add(ContentProviderOperation operation) {
        if (operation == null) {
            return this;
        }

        if (operations == null) {
            operations = new ArrayList<>();
        }
        operations.add(operation);

        return this;
    }

    public ContentProviderResult[] execute(Context context) {
        if (TextUtils.isEmpty(authority)) {
            Log.e("SqlBatch", "authority is null or empty");
            return null;
        }

        if (operations == null || operations.size() == 0) {
            Log.e("SqlBatch", String.format("operationList is empty. %s", describe()));
            return null;
        }

        if (context == null) {
            Log.e("SqlBatch", String.format("context is null. %s", describe()));
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("SqlBatch", String.format("can't get contentResolver. %s", describe()));
            return null;
        }

        try {
            // Returns one result per operation, in order. A RemoteException or a failed operation
            // is printed, and the method then returns null.
            return contentResolver.applyBatch(authority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String describe() {
        return String.format("%s, operationList(%s)", authority, operations == null ? "[]" : operations);
    }
}

/*
 * Holds a uri together with a where clause and its arguments, and describe formats all three for
 * log messages.
 */
package com.syrimex.market.sql;

import android.net.Uri;

import java.util.Arrays;

public final class UriSelection {
    public Uri uri;
    public String where;
    public String[] whereArgs;

    public UriSelection(Uri uri) {
        this.uri = uri;
    }

    public String describe() {
        return String.format("%s, where(%s), whereArgs(%s)", uri, where, Arrays.toString(whereArgs));
    }
}

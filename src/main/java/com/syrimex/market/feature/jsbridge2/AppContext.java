/*
 * Holds an Android Context in a public field for code that takes a TagLoadCallback.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.Context;

import com.syrimex.market.feature.jsbridge.api.TagLoadCallback;

public final class AppContext implements TagLoadCallback {

    public Context context;

    public AppContext(Context context) {
        this.context = context;
    }

}

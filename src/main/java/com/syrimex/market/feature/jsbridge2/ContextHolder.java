/*
 * Holds an Android Context in a public field for code that takes a TagFilterCallback.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.Context;

import com.syrimex.market.feature.jsbridge.api.TagFilterCallback;

public final class ContextHolder implements TagFilterCallback {

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}

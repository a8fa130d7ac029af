/*
 * Wraps a required action type; the constructor throws IllegalArgumentException naming the
 * parameter on null or empty input, and otherwise stores it.
 */
package com.syrimex.market.eventbus;

import android.text.TextUtils;

public class ActionInfo {
    public String actionType;

    public ActionInfo(String actionType) {
        if (TextUtils.isEmpty(actionType)) {
            String message = !TextUtils.isEmpty("actionType") ? String.format("%s is null or empty",
                    "actionType") : null;
            throw new IllegalArgumentException(message);
        }
        this.actionType = actionType;
    }
}

/*
 * Callback interface that receives a single string value.
 */
package com.syrimex.market.util;

public interface StringCallback {
    void onValue(String value);
}

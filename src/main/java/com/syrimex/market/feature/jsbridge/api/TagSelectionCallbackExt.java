/*
 * Extends TagSelectionCallback, and through it TagCallback, adding no methods.
 */
package com.syrimex.market.feature.jsbridge.api;

public interface TagSelectionCallbackExt extends TagSelectionCallback {
}

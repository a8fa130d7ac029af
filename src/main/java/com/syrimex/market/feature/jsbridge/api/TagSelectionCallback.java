/*
 * Empty TagCallback subtype; TagSelectionCallbackExt extends it in turn below.
 */
package com.syrimex.market.feature.jsbridge.api;

public interface TagSelectionCallback extends TagCallback {
}

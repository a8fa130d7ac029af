/*
 * Extends TagCallback and declares no methods, acting only as a marker.
 */
package com.syrimex.market.feature.jsbridge.api;

public interface TagStateCallback extends TagCallback {
}

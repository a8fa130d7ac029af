/*
 * Empty interface with no methods, the base type the other tag callbacks extend.
 */
package com.syrimex.market.feature.jsbridge.api;

public interface TagCallback {
}

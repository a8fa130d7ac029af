/*
 * Single-method callback interface taking no arguments and returning nothing.
 */
package com.syrimex.market.feature.imagepicker;

public interface SelectionListener {
    void onSelectionChanged2();
}

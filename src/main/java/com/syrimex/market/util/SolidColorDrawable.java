/*
 * ColorDrawable subclass that adds no behaviour, offering a default constructor and a color
 * constructor.
 */
package com.syrimex.market.util;

import android.graphics.drawable.ColorDrawable;

public final class SolidColorDrawable extends ColorDrawable {

    public SolidColorDrawable() {
    }

    public SolidColorDrawable(int color) {
        super(color);
    }

}

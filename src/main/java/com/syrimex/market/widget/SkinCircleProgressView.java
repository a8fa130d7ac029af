/*
 * A CircleProgressView whose bar colour is set to the skin's primary colour. The colour is read
 * once, in the constructor.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.syrimex.market.skin.SkinManager;

public class SkinCircleProgressView extends CircleProgressView {

    public SkinCircleProgressView(Context context) {
        this(context, null);
    }

    public SkinCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBarColor(SkinManager.get(context).getPrimaryColor());
    }
}

/*
 * Styles a TextView as a tab at construction: it takes the GradientDrawable from ShapeBuilder's
 * withSkinColor().buildGradient() chain, adds it as the only default entry of a StateListBuilder,
 * uses the result as the background and sets white text.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrimex.market.util.ShapeBuilder;

public class SkinColorViewTab extends TextView {

    public SkinColorViewTab(Context context) {
        super(context);
        applyStyle(context);
    }

    public SkinColorViewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    /**
     * Runs only from the constructors, so a later skin change does not restyle an existing tab.
     */
    private void applyStyle(Context context){
        ShapeBuilder shapeBuilder = new ShapeBuilder(context);
        GradientDrawable drawable = shapeBuilder.withSkinColor().buildGradient();

        StateListBuilder stateListBuilder = new StateListBuilder();
        stateListBuilder.addDefault(drawable);

        setBackgroundDrawable(stateListBuilder.build());
        setTextColor(Color.WHITE);
    }

}

/*
 * A button whose background follows its state: a grey shape when disabled, a lightened
 * ShapeBuilder shape when pressed, and a darkened one otherwise, all with a corner radius of 4.
 * The text colours come from a colour selector resource, and the text is centred.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.syrimex.market.R;
import com.syrimex.market.util.ShapeBuilder;

public class SkinButton extends Button {

    public SkinButton(Context context) {
        super(context);
        init(context);
    }

    public SkinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        GradientDrawable drawable = new ShapeBuilder(context)
                .solidColor(getResources().getColor(R.color.selrovan_gray))
                .cornerRadius(4f)
                .build();
        GradientDrawable drawable2 = new ShapeBuilder(context).lightened().cornerRadius(4f).build();
        GradientDrawable drawable3 = new ShapeBuilder(context).darkened().cornerRadius(4f).build();

        // StateListDrawable uses the first entry that matches, so a disabled button stays grey
        // even while pressed. The default entry must stay last.
        StateListDrawable states = new StateListBuilder()
                .addDisabled(drawable)
                .addPressed(drawable2)
                .addDefault(drawable3)
                .build();
        setBackgroundDrawable(states);
        setTextColor(context.getResources().getColorStateList(R.color.selector_btn_skin));
        setGravity(Gravity.CENTER);
    }
}

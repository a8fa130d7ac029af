/*
 * Text view whose text color is fixed at construction from the skin's primary color, with a
 * separate disabled-state color, combined through ColorStateListBuilder.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;

public class SkinTextView extends TextView {

    public SkinTextView(Context context) {
        super(context);
        applyTextColor(context);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    private void applyTextColor(Context context){
        SkinManager skinManager = SkinManager.getInstance(context);
        int primaryColor = skinManager.getPrimaryColor();
        // A primary color of 0 counts as unset and is replaced by the black resource; 0 is also
        // fully transparent black, so that exact value can never be applied.
        if (primaryColor == 0){
            primaryColor = getResources().getColor(R.color.black);
        }

        ColorStateListBuilder colorStateListBuilder = new ColorStateListBuilder();
        colorStateListBuilder.addDisabledColor(context.getResources().getColor(R.color.text_disabled));
        colorStateListBuilder.addDefaultColor(primaryColor);
        setTextColor(colorStateListBuilder.build());
    }

}

/*
 * Checkbox drawn purely as a skinned toggle. The on and off images are tinted through color
 * filters, the checked one with the skin's primary color and the unchecked one with a gray
 * resource, and both go into a state list used as the background while the usual check mark is
 * blanked out. Every constructor runs this styling once.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ColorUtil2;

public class SkinToggleButton extends CheckBox {

    public SkinToggleButton(Context context) {
        super(context);
        applyToggleStyle();
    }

    public SkinToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyToggleStyle();
    }

    public SkinToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyToggleStyle();
    }

    private void applyToggleStyle(){
        StateListBuilder stateListBuilder = new StateListBuilder();
        Drawable checkedDrawable = getResources().getDrawable(R.drawable.toggle_on);
        // Unlike SkinTextView, no fallback is applied here when the primary color is 0.
        ColorFilter checkedColorMatrixFilter = ColorUtil2.colorMatrixFilter(SkinManager.getInstance(getContext()).getPrimaryColor());
        stateListBuilder.addChecked(checkedDrawable, checkedColorMatrixFilter);

        Drawable uncheckedDrawable = getResources().getDrawable(R.drawable.toggle_off);
        ColorFilter uncheckedColorMatrixFilter = ColorUtil2.colorMatrixFilter(getResources().getColor(R.color.selrovan_gray));
        stateListBuilder.addDefault(uncheckedDrawable, uncheckedColorMatrixFilter);

        setBackgroundDrawable(stateListBuilder.build());

        // A transparent button drawable plus zeroed minimum size and padding leave the background
        // as the only visible part.
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        setMinimumWidth(0);
        setMinimumHeight(0);
        setPadding(0, 0, 0, 0);
    }

}

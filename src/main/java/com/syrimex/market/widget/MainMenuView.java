/*
 * A menu row with a font icon, a title, an optional expand area and a trailing indicator that is
 * either a red dot (with a number) or an arrow. Icon, title and icon color can come from XML
 * attributes. Every change to the number, the red-dot flag or the disabled state goes through
 * updateState. updateState recomputes which of the dot, arrow, expand area and disabled label are
 * visible.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;

public class MainMenuView extends FrameLayout {
    private FontIconImageView iconView;
    private TextView titleView;
    private BigRedDotView redDotView;
    private View arrowView;
    private View disableFlagView;
    private ViewGroup expandsGroup;
    private boolean disabled;

    public MainMenuView(Context context) {
        super(context);
        init(context, null);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_main_menu_item, this);

        iconView = (FontIconImageView) findViewById(R.id.iconImage_mainMenuItemView_icon);
        titleView = (TextView) findViewById(R.id.text_mainMenuItemView_title);
        redDotView = (BigRedDotView) findViewById(R.id.bigRedDot_mainMenuItemView);
        arrowView = findViewById(R.id.arrow_mainMenuItemView);
        disableFlagView = findViewById(R.id.text_mainMenuItemView_disableFlag);
        expandsGroup = (ViewGroup) findViewById(R.id.layout_mainMenuItemView_expands);

        if (attrs != null) {
            // Attribute indexes used below: 0 is the icon id, 1 the icon color, 2 the title.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.MainMenuView);
            String title = typedArray.getString(2);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            int iconId = typedArray.getInt(0, 0);
            // Ids of 0 or less mean no icon attribute, which leaves the layout's icon as it is.
            if (iconId > 0) {
                setIcon(FontDrawable.Icon.valueOfId(iconId));
            }

            // Opaque white acts as the "not set" value, so the icon color changes only for any
            // other color.
            int color = typedArray.getColor(1, Color.parseColor("#ffffffff"));
            if (color != Color.parseColor("#ffffffff")) {
                setIconColor(color);
            }
            typedArray.recycle();
        }

        // Skipped in the layout editor.
        if (!isInEditMode()) {
            updateState();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIcon(FontDrawable.Icon icon) {
        iconView.setIcon(icon);
    }

    public void setIconColor(int iconColor) {
        iconView.setIconColor(iconColor);
    }

    public int getNumber() {
        return redDotView.getNumber();
    }

    public void setNumber(int number) {
        redDotView.setNumber(number);
        updateState();
    }

    public void setShowRedDot(boolean showRedDot) {
        redDotView.setShowRedDot(showRedDot);
        updateState();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        updateState();
    }

    private void updateState() {
        if (disabled) {
            // INVISIBLE keeps the expand area's space so the row does not shift. The dot and arrow
            // are removed from layout, and the disabled label takes their place.
            expandsGroup.setVisibility(INVISIBLE);
            redDotView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            disableFlagView.setVisibility(VISIBLE);
        } else {
            expandsGroup.setVisibility(VISIBLE);
            // For example, number 3 shows the dot, while number 0 with showRedDot false shows the
            // arrow instead.
            if (getNumber() > 0 || redDotView.showRedDot) {
                // 有数字或有红点，显示红点，隐藏箭头
                redDotView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
            } else {
                // 否则，隐藏红点，显示箭头
                redDotView.setVisibility(GONE);
                arrowView.setVisibility(VISIBLE);
            }
            disableFlagView.setVisibility(GONE);
        }
    }

    public ViewGroup getExpandsViewGroup() {
        return expandsGroup;
    }

    /**
     * A non-null view is appended to whatever the group already holds; passing null removes every
     * child.
     */
    public void setExpandView(View view) {
        if (view != null) {
            expandsGroup.addView(view);
        } else {
            expandsGroup.removeAllViews();
        }
    }
}

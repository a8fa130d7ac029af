/*
 * Tab item built from a font icon, a name label and a red-dot badge inflated from a layout.
 * setIconAndName and setColors write the icon's fields directly. setChecked sets the icon's
 * checked state and the label's selected state, and the label's color list keys on that selected
 * state.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;

/**
 * 带字体图标、名称和红点的标签视图.
 */
public final class FontTabView extends FrameLayout {
    
    private CompoundFontIconImageView icon;
    private TextView nameView;
    private RedDotView redDot;
    
    /**
     * 构造函数.
     * 
     * @param context      Context
     */
    public FontTabView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_font_tab, this);
        
        icon = (CompoundFontIconImageView) findViewById(R.id.fontIcon_fontTabView_icon);
        nameView = (TextView) findViewById(R.id.text_fontTabView_name);
        redDot = (RedDotView) findViewById(R.id.redDot_fontTabView_number);
    }
    
    /**
     * 设置未选中和选中状态下的图标和名称.
     * 
     * @param name          名称
     * @param defaultIcon   未选中状态下的图标
     * @param checkedIcon   选中状态下的图标
     */
    public void setIconAndName(String name, FontDrawable.Icon defaultIcon, FontDrawable.Icon checkedIcon) {
        icon.defaultIcon = defaultIcon;
        icon.checkedIcon = checkedIcon;
        // The drawable is rebuilt from the icon fields just assigned, so they must be set before
        // this call.
        icon.setImageDrawable(icon.createDrawable());
        nameView.setText(name);
    }
    
    /**
     * 设置未选中和选中状态下的颜色.
     * 
     * @param defaultColor  未选中的颜色
     * @param checkedColor  选中的颜色
     */
    public void setColors(int defaultColor, int checkedColor) {
        icon.defaultColor = defaultColor;
        icon.checkedColor = checkedColor;
        // Drawables not yet built are skipped here.
        if (icon.defaultDrawable != null) {
            icon.defaultDrawable.setColor(defaultColor);
        }
        if (icon.checkedDrawable != null) {
            icon.checkedDrawable.setColor(icon.checkedColor);
        }
        ColorStateListBuilder builder = new ColorStateListBuilder();
        // Selected goes before the default because the first matching state wins, and the
        // default's empty set matches anything.
        ColorStateList colors = builder.addSelectedColor(checkedColor)
            .addDefaultColor(defaultColor).build();
        nameView.setTextColor(colors);
    }
    
    /**
     * 设置是否选中.
     * 
     * @param isChecked  true：选中；false：不选中
     */
    public void setChecked(boolean isChecked) {
        if (icon != null) {
            icon.setChecked(isChecked);
        }
        if (nameView != null) {
            // The name uses selected rather than checked, matching the state_selected entry in its
            // color list.
            nameView.setSelected(isChecked);
        }
    }
    
    public RedDotView getRedDotView() {
        return redDot;
    }
}

/*
 * Builds a settings row with an icon, a name, an optional sub-name, a tag, a red dot and an arrow,
 * all read from XML attributes. init inflates the layout, finds the children, hides the red dot,
 * then applies the attributes. After that, the setters can show the sub-name, swap the arrow for
 * the red dot, or show the tag in place of the arrow.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.AppAttrs.StyleableAttrs;

public class SettingLayout extends RelativeLayout {

    private TextView nameText;
    private TextView tagText;
    private TextView subNameText;
    private ImageView iconImage;
    private ImageView redDotImage;
    private ImageView arrowImage;


    public SettingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_setting, this, true);

        nameText = (TextView) view.findViewById(R.id.setting_name);
        tagText = (TextView) view.findViewById(R.id.setting_tag);
        subNameText = (TextView) view.findViewById(R.id.setting_sub_name);
        iconImage = (ImageView) view.findViewById(R.id.setting_icon);
        redDotImage = (ImageView) view.findViewById(R.id.image_setting_redDot);
        // The red dot always starts hidden, whatever the layout file says; setDisplayRedDot is the
        // only way to show it.
        redDotImage.setVisibility(View.GONE);
        arrowImage = (ImageView) view.findViewById(R.id.setting_arrow);

        applyAttributes(context,attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingLayout);
        // With no icon attribute the id is 0, and setBackgroundResource(0) leaves the icon view
        // with no background.
        int iconId = typedArray.getResourceId(0, 0);
        iconImage.setBackgroundResource(iconId);

        String name = typedArray.getString(1);
        // An empty or missing name keeps the text the layout file gives.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
        String subName = typedArray.getString(2);
        // The sub-name is made visible only when the attribute has text. Otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(subName)) {
            subNameText.setText(subName);
            subNameText.setVisibility(View.VISIBLE);
        }

        typedArray.recycle();
    }

    public void setTvSubName(String subName) {
        // Empty input returns early, so this method cannot hide a sub-name that is already shown
        // or clear its text.
        if (TextUtils.isEmpty(subName)) {
            return;
        }
        subNameText.setText(subName);
        subNameText.setVisibility(View.VISIBLE);
    }

    public void setDisplayRedDot(boolean isDisplay){
        // The red dot and the arrow are kept mutually exclusive: one is VISIBLE, the other GONE.
        if(isDisplay){
            redDotImage.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.GONE);
        }else{
            redDotImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
        }
    }

    public final void setTagVisible(boolean visible) {
        // Only true does anything. false leaves the tag and the arrow as they are.
        if (visible) {
            tagText.setVisibility(View.VISIBLE);
            // Setting a click listener makes the tag clickable, so taps on it are handled by this
            // empty listener instead of reaching the row.
            tagText.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(android.view.View view) {

                }

            });
            arrowImage.setVisibility(View.GONE);
        }
    }
}

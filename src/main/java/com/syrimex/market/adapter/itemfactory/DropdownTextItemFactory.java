/*
 * Renders each String row of a dropdown as a text line with a delete icon and a divider, and
 * reports taps to a listener. Tapping the text reports a selection and tapping the icon reports a
 * deletion, both with the row's current string. The colour string given to the factory is parsed
 * once per holder during configuration to tint the delete icon.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 下拉文本条目
 */
public final class DropdownTextItemFactory extends ListItemFactory {
    /**
     * Colour in the format Color.parseColor accepts, such as "#FF0000". A null or empty value
     * falls back to font_icon_grey.
     */
    String textColor;
    /**
     * Null-checked on each tap, so a null listener turns both taps into no-ops.
     */
    DropdownTextListener listener;

    public interface DropdownTextListener {
        void onItemDelete(String data);
        void onItemSelect(String data);
    }

    public DropdownTextItemFactory(DropdownTextListener listener, String textColor) {
        this.listener = listener;
        this.textColor = textColor;
    }

    @Override
    public boolean accepts(Object object) {
        // The row data is the displayed string itself, and the same string is handed back to the
        // listener.
        return object instanceof String;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new DropdownTextHolder(parent);
    }

    public final class DropdownTextHolder extends ListItemHolder {
        private TextView textView;
        private ImageView deleteIcon;
        private View dividerView;

        public DropdownTextHolder(ViewGroup parent) {
            super(R.layout.list_item_simple_dropdown_1line_btn, parent);
        }

        @Override
        public void onFindViews() {
            deleteIcon = (ImageView) findViewById(R.id.iv_delete);
            textView = (TextView) findViewById(R.id.tv_login_name);
            dividerView = findViewById(R.id.line_v);
        }


        @Override
        public void onConfigViews(Context context) {
            int textColorInt;
            // A non-empty string that Color.parseColor cannot read makes it throw
            // IllegalArgumentException while the holder is being configured.
            if (!TextUtils.isEmpty(textColor)) {
                textColorInt = Color.parseColor(textColor);
            } else {
                textColorInt = context.getResources().getColor(R.color.font_icon_grey);
            }
            // The tint is fixed when the holder is configured. A later change to textColor only
            // reaches holders configured afterwards.
            TextDrawable deleteDrawable = new FontDrawable(deleteIcon.getContext(), FontDrawable.Icon.CANCEL_SMALL).setTextColor(textColorInt);
            deleteDrawable.setTextSize(14.0F);
            deleteIcon.setImageDrawable(deleteDrawable);

            deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // itemData is read at tap time, so a recycled holder reports the string it
                        // currently shows rather than the one it first held.
                        listener.onItemDelete((String) itemData);
                    }
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelect((String) itemData);
                    }
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
            String username = (String) data;
            // The divider is made visible on every bind, whatever its state in a reused row.
            dividerView.setVisibility(View.VISIBLE);
            textView.setText(username);
        }
    }
}

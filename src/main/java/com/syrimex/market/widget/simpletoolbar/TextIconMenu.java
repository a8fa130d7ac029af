/*
 * A child entry shown in a SimpleMenu drop-down, holding text, an icon and a selected flag. Values
 * live in fields and refresh pushes them to the views; refresh runs after createView and on every
 * select or deselect. select tells the parent SimpleMenu, which deselects the previously selected
 * child. A tap on an unselected entry calls the listener with the parent and this item, then
 * dismisses the popup the parent assigned while the drop-down was showing.
 */
package com.syrimex.market.widget.simpletoolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.widget.FontDrawable;

public final class TextIconMenu implements ToolbarItem {

    private Context context;

    MenuClickListener clickListener;
    SimpleMenu parent;

    private String text;
    private Drawable icon;
    private int textColor;
    private ColorStateList textColorList;
    private Typeface typeface;
    private boolean visible = true;
    boolean selected;

    /**
     * Assigned by SimpleMenu while its drop-down is showing and cleared when the drop-down is
     * dismissed.
     */
    PopupWindow popup;

    private View itemView;
    private ImageView iconView;
    private TextView titleView;

    public TextIconMenu(Context context) {
        this.context = context;
    }

    /**
     * The selected flag is copied onto the view, so state-based text colors can reflect the
     * selection.
     */
    private TextIconMenu setText(String text) {
        this.text = text;
        if (titleView != null) {
            if (!TextUtils.isEmpty(this.text)) {
                if (textColorList != null) {
                    titleView.setTextColor(textColorList);
                } else if (textColor != 0) {
                    titleView.setTextColor(textColor);
                }
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                }
                titleView.setSelected(selected);
                titleView.setText(this.text);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(null);
                titleView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public final TextIconMenu setTextRes(int textResId) {
        return this.setText(context.getResources().getString(textResId));
    }

    private TextIconMenu setIconDrawable(Drawable icon) {
        this.icon = icon;
        if (iconView != null) {
            if (this.icon != null) {
                iconView.setImageDrawable(this.icon);
                iconView.setSelected(selected);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageDrawable(null);
                iconView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public final TextIconMenu setIcon(FontDrawable.Icon icon) {
        return setIconDrawable(SkinDrawables.createChildMenuIcon(context, icon));
    }

    public final TextIconMenu setClickListener(MenuClickListener clickListener) {
        this.clickListener = clickListener;
        if (itemView != null) {
            // A handler is installed even with a null listener, so a tap still closes the popup.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the entry that is already selected only closes the popup. The
                    // listener does not select the item itself; callers call select for that.
                    if (!selected && TextIconMenu.this.clickListener != null) {
                        TextIconMenu.this.clickListener.onMenuClick(TextIconMenu.this.parent, TextIconMenu.this);
                    }
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            });
        }
        return this;
    }

    private TextIconMenu setVisible(boolean isVisible) {
        this.visible = isVisible;
        if (itemView != null) {
            itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * The flag is set before parent.select, because the parent records the item only when its flag
     * is true.
     */
    public final TextIconMenu select() {
        selected = true;
        if (parent != null) {
            parent.select(this);
        }
        this.refresh();
        return this;
    }

    public final void setParent(SimpleMenu parent) {
        this.parent = parent;
        // An item selected before it had a parent announces its selection to the new parent.
        if (selected) {
            this.select();
        }
    }

    /**
     * Called by the parent. It does not call back to the parent, which has already moved its
     * selection.
     */
    final void deselect() {
        selected = false;
        this.refresh();
    }

    @Override
    public final View createView(SimpleToolbar toolbar, ViewGroup viewGroup) {
        // Runs again each time the parent opens its drop-down, replacing the view fields. The
        // toolbar argument is not used.
        itemView = LayoutInflater.from(context).inflate(R.layout.stb_child_simple_menu,
                viewGroup, false);
        iconView = (ImageView) itemView.findViewById(R.id.stb_image_childSimpleMenu_icon);
        titleView = (TextView) itemView.findViewById(R.id.stb_text_childSimpleMenu_title);

        // The default child colors come before refresh, so any stored textColor or color list
        // overrides them.
        titleView.setTextColor(SkinDrawables.createChildMenuColors(context));

        this.refresh();
        return itemView;
    }

    @Override
    public final void setColor(int color) {
        // Stored so that a later refresh applies the same color again through setText.
        this.textColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (icon != null) {
            DrawableTintUtil.tint(icon, color);
        }
    }

    /**
     * Reapplies text, icon, click handler and visibility; the views are null before createView,
     * and then only the fields matter.
     */
    private void refresh() {
        this.setText(this.text);
        this.setIconDrawable(this.icon);
        this.setClickListener(this.clickListener);
        this.setVisible(this.visible);
    }

    public interface MenuClickListener {
        void onMenuClick(SimpleMenu parent, TextIconMenu menuItem);
    }
}

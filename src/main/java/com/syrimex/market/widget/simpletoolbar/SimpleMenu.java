/*
 * A toolbar menu entry with an optional icon, title, number badge and red dot, which may own a
 * list of TextIconMenu children. Each setter stores its value and, once createView has inflated
 * the views, applies it at once; createView replays every stored value, so setters work before or
 * after it. Tapping the entry shows the children in a PopupWindow anchored under it, then calls
 * the click listener. A child reports its selection through select, which deselects the previously
 * selected child.
 */
package com.syrimex.market.widget.simpletoolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import java.util.LinkedList;
import java.util.List;

public final class SimpleMenu implements ToolbarItem {

    private Context context;

    private boolean enabled = true;
    /**
     * Read only by createView to fill the badge.
     */
    private int count;
    private boolean showRedDot;

    private String text;
    private Drawable icon;
    private int textColor;
    private ColorStateList textColorList;
    private Typeface typeface;
    public boolean visible = true;

    ItemClickListener clickListener;
    View itemView;
    private ImageView iconView;
    public TextView titleView;
    private TextView countView;
    private ImageView redDotView;
    /**
     * Null until the first addItem; a non-empty list makes a tap open the drop-down.
     */
    List<TextIconMenu> items;
    /**
     * The child recorded as selected, or null when none is selected.
     */
    private TextIconMenu selectedItem;

    private SimpleToolbar toolbar;

    public SimpleMenu(Context context) {
        this.context = context;
    }

    /**
     * Null or empty text hides the title. Otherwise the color list is used first, then the int
     * color. With neither set, the title keeps the color createView gave it.
     */
    public final SimpleMenu setText(String text) {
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
                titleView.setText(this.text);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(null);
                titleView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public final SimpleMenu setTextColor(int textColor) {
        this.textColor = textColor;
        // Clears the list so later setText calls use this int color instead of the list.
        this.textColorList = null;
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        return this;
    }

    public final SimpleMenu setIconDrawable(Drawable icon) {
        this.icon = icon;
        if (iconView != null) {
            if (this.icon != null) {
                // Only TextDrawable icons are recolored; other drawables keep their own colors.
                // Before createView the toolbar is null, so the color is applied when createView
                // replays this setter.
                if (this.icon instanceof TextDrawable && toolbar != null) {
                    ((TextDrawable) this.icon).setTextColor(toolbar.isTransparent()
                            ? Color.WHITE
                            : SkinManager.getSkin(context).getToolbarTextColor(context));
                }
                iconView.setImageDrawable(this.icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageDrawable(null);
                iconView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public final SimpleMenu setIcon(FontDrawable.Icon icon) {
        return this.setIconDrawable(SkinDrawables.createToolbarIcon(context, icon));
    }

    public final SimpleMenu setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
        if (itemView != null) {
            // Whether to install a handler is decided at this call. If children are added later
            // with no listener set, setClickListener must be called again to make taps open the
            // popup. Without a listener or children, any earlier handler is removed.
            if (clickListener != null || (items != null && items.size() > 0)) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // items is read when the tap happens, so children added after the handler
                        // was installed still appear.
                        if (items != null && items.size() > 0) {
                            // 弹出子菜单
                            final DropMenu dropMenu = new DropMenu(v.getContext(), items);
                            View anchor = itemView;
                            LayoutInflater inflater = LayoutInflater.from(dropMenu.context);
                            final ViewGroup menuGroup = (ViewGroup) inflater.inflate(R.layout.stb_drop_menu, null, false);
                            for (TextIconMenu item : dropMenu.items) {
                                // A divider goes before every item except the first: three items
                                // give item, divider, item, divider, item. Inflating with
                                // menuGroup as root attaches the divider directly.
                                if (menuGroup.getChildCount() > 0) {
                                    inflater.inflate(R.layout.stb_drop_menu_divider, menuGroup);
                                }
                                // Each child inflates fresh views on every tap, and its view
                                // fields now point at these.
                                menuGroup.addView(item.createView(dropMenu.toolbar, menuGroup));
                            }
                            // With UNSPECIFIED on both axes the group reports its natural size,
                            // which then sets the popup's exact width and height.
                            menuGroup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            PopupWindow popupWindow = new PopupWindow(dropMenu.context);
                            // A non-null background lets outside touches dismiss the popup on
                            // older platform versions.
                            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            popupWindow.setContentView(menuGroup);
                            popupWindow.setWidth(menuGroup.getMeasuredWidth());
                            popupWindow.setHeight(menuGroup.getMeasuredHeight());
                            // With focus the popup receives the Back key, and together with
                            // outside touch either one closes it.
                            popupWindow.setFocusable(true);
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Removing the views detaches the child views from this group.
                                    // Clearing each child's popup stops it from dismissing a
                                    // window that is already gone.
                                    menuGroup.removeAllViews();
                                    for (TextIconMenu item : dropMenu.items) {
                                        item.popup = null;
                                    }
                                }
                            });
                            popupWindow.showAsDropDown(anchor);
                            // Each child gets the window so that a tap on it can dismiss the
                            // drop-down.
                            for (TextIconMenu item : dropMenu.items) {
                                item.popup = popupWindow;
                            }
                        }
                        // Runs after the popup is shown when there are children, and alone when
                        // there are none.
                        if (SimpleMenu.this.clickListener != null) {
                            SimpleMenu.this.clickListener.onClick(SimpleMenu.this);
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
        return this;
    }

    @Override
    public final View createView(SimpleToolbar toolbar, ViewGroup viewGroup) {
        // Stored first, because the replayed setters read the toolbar to pick icon colors.
        this.toolbar = toolbar;
        itemView = LayoutInflater.from(context)
                .inflate(R.layout.stb_simple_menu, viewGroup, false);
        iconView = (ImageView) itemView.findViewById(R.id.stb_image_simpleMenu_icon);
        titleView = (TextView) itemView.findViewById(R.id.stb_text_simpleMenu_title);
        countView = (TextView) itemView.findViewById(R.id.stb_text_simpleMenu_number);
        redDotView = (ImageView) itemView.findViewById(R.id.stb_image_simpleMenu_redDot);

        Skin skin = SkinManager.getSkin(context);
        // Unless the caller set a color, initial text color follows the toolbar: white when
        // transparent, the skin color otherwise.
        if (textColorList == null && textColor == 0 && titleView != null) {
            titleView.setTextColor(toolbar.isTransparent() ? Color.WHITE : skin.getToolbarTextColor(context));
        }
        // Replays all stored state into the new views. Text comes after the default color, so a
        // color the caller set still wins.
        this.setText(text);
        this.setIconDrawable(icon);
        this.setClickListener(this.clickListener);
        this.setVisible(visible);

        if (itemView != null) {
            itemView.setEnabled(enabled);
        }

        // Same badge rule as the download item: 0 or less hidden, 42 shown as "42", 100 shown as
        // "99+".
        if (countView != null) {
            if (count <= 0) {
                countView.setText(null);
                countView.setVisibility(View.GONE);
            } else if (count > 99) {
                countView.setText("99+");
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            }
        }

        if (redDotView != null) {
            redDotView.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
        }

        return itemView;
    }

    @Override
    public final void setColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (icon != null) {
            DrawableTintUtil.tint(icon, color);
        }
    }

    /**
     * A LinkedList keeps insertion order, which is the order shown in the popup.
     */
    public final SimpleMenu addItem(TextIconMenu menuItem) {
        if (items == null) {
            items = new LinkedList<>();
        }

        // setParent comes before the add so that a child already marked selected registers with
        // this menu right away.
        menuItem.setParent(this);
        items.add(menuItem);

        return this;
    }

    /**
     * Called from TextIconMenu.select. The same child again returns at once; otherwise the old
     * child is deselected, and the new one is recorded only if its flag is set. The argument must
     * not be null.
     */
    final void select(TextIconMenu selectedItem) {
        if (this.selectedItem == selectedItem) {
            return;
        }

        if (this.selectedItem != null) {
            this.selectedItem.deselect();
        }
        if (selectedItem.selected) {
            this.selectedItem = selectedItem;
        } else {
            this.selectedItem = null;
        }
    }

    public final SimpleMenu setTextRes(int textResId) {
        return this.setText(context.getResources().getString(textResId));
    }

    /**
     * Callers also use these names for setClickListener, setText and setTextRes.
     */
    public final SimpleMenu setItemClickListener(ItemClickListener clickListener) {
        return setClickListener(clickListener);
    }

    public final SimpleMenu setOnItemClickListener(ItemClickListener clickListener) {
        return setClickListener(clickListener);
    }

    /**
     * Despite the name, this replaces the click listener and adds no child.
     */
    public final SimpleMenu addItem(ItemClickListener clickListener) {
        return setClickListener(clickListener);
    }

    public final SimpleMenu setTitle(String text) {
        return setText(text);
    }

    public final SimpleMenu setTitle(int textResId) {
        return setTextRes(textResId);
    }

    /**
     * Hidden uses GONE, so the entry takes no space in the toolbar.
     */
    public final SimpleMenu setVisible(boolean visible) {
        this.visible = visible;
        if (itemView != null) {
            itemView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public interface ItemClickListener {
        void onClick(SimpleMenu menuItem);
    }
}

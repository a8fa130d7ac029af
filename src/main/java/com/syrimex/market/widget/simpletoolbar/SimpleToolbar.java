/*
 * A horizontal toolbar built from a back button, a title, a menu container and an upper container,
 * with the inflated layout's children moved straight into this LinearLayout. bindActivity chooses
 * the skin type, which decides transparent or skin colors, then sets the title and back icon and
 * wires the back button to the activity's onBackPressed. isTransparent reads that skin type, so
 * bindActivity is expected before menu items are added. addMenuItem creates each ToolbarItem's
 * view in the menu container and keeps the item so applyColors can recolor them all later.
 * setBigMode grows or shrinks the height and top padding by the status bar height.
 */
package com.syrimex.market.widget.simpletoolbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.StatusBarUtils;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.widget.FontDrawable;

import java.util.LinkedList;
import java.util.List;

public class SimpleToolbar extends LinearLayout {

    /**
     * Receives the opaque or transparent state chosen in bindActivity.
     */
    private ToolbarWrapper callback;

    private boolean bigMode;
    private SkinType skinType;

    private ImageView backButton;
    private TextView titleView;
    private ViewGroup menuContainer;
    private ViewGroup upContainer;

    /**
     * Null until the first addMenuItem; holds the items in the order they were added.
     */
    private List<ToolbarItem> menuItems;

    public SimpleToolbar(Context context) {
        super(context);
        initView(context);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        setMinimumHeight((int) context.getResources().getDimension(R.dimen.stb_toolbar_height));

        // Inflated without attaching, so only its children are kept and the root's own attributes
        // are dropped.
        ViewGroup toolbarLayout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.stb_simple_toolbar, this, false);
        if (toolbarLayout.getChildCount() > 0) {
            // The children are copied first because removing them shifts the remaining indexes.
            List<View> childList = new LinkedList<>();
            int childCount = toolbarLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                childList.add(toolbarLayout.getChildAt(i));
            }
            // A view that still has a parent cannot be added to another parent, so they are all
            // detached before being moved.
            toolbarLayout.removeAllViews();
            for (View child : childList) {
                this.addView(child);
            }
        }

        // These lookups find the moved children, which are now direct children of this view.
        backButton = (ImageView) findViewById(R.id.stb_image_simpleToolbar_back);
        titleView = (TextView) findViewById(R.id.stb_text_simpleToolbar_title);
        menuContainer = (ViewGroup) findViewById(R.id.stb_linear_simpleToolbar_menus);
        upContainer = (ViewGroup) findViewById(R.id.stb_linear_simpleToolbar_up);

        // In the layout editor the back button is hidden, so the preview shows the title with 16dp
        // of left padding.
        if (isInEditMode()) {
            setEnableBackButton(false);
        }
    }

    /**
     * Skin type precedence: the argument, then the activity's SkinConfig annotation, then NORMAL.
     * For example, a null argument with an activity annotated TRANSPARENT gives a clear
     * background, a white title and setOpaque(false).
     */
    public final void bindActivity(final ToolbarWrapper callback, final Activity activity, SkinType skinType) {
        this.callback = callback;
        SkinConfig skinConfig = activity.getClass().getAnnotation(SkinConfig.class);
        if (skinType == null) {
            if (skinConfig != null) {
                skinType = skinConfig.type();
            } else {
                skinType = SkinType.NORMAL;
            }
        }
        this.skinType = skinType;

        Skin skin = SkinManager.getSkin(getContext());
        if (isTransparent()) {
            setBackgroundColor(Color.TRANSPARENT);
            setTitleTextColor(Color.WHITE);
            callback.setOpaque(false);
        } else {
            setBackgroundColor(skin.getToolbarBackgroundColor(getContext()));
            setTitleTextColor(skin.getToolbarTextColor(getContext()));
            callback.setOpaque(true);
        }

        setTitle(activity.getTitle());
        setEnableBackButton(true);
        // Runs after skinType is set, because the icon style depends on isTransparent.
        setBackIcon(FontDrawable.Icon.BACK);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Returns early when nothing changes, so each increase is matched by exactly one decrease.
     * Expects layout params with an exact pixel height. For example, with a height of 168px and a
     * 72px status bar, turning it on gives 240px and adds 72px to the top padding; turning it off
     * undoes both.
     */
    public void setBigMode(boolean bigMode) {
        if (this.bigMode == bigMode) {
            return;
        }

        this.bigMode = bigMode;
        if (this.bigMode) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getResources());

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = layoutParams.height + statusBarHeight;
            setLayoutParams(layoutParams);

            setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight,
                    getPaddingRight(), getPaddingBottom());
        } else {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getResources());

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = layoutParams.height - statusBarHeight;
            setLayoutParams(layoutParams);

            setPadding(getPaddingLeft(), getPaddingTop() - statusBarHeight,
                    getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * 启用或者禁用返回按钮
     *
     * @param enable true:显示，false：隐藏
     */
    public void setEnableBackButton(boolean enable) {
        // A visible back button gives the title 0 left padding; a hidden one gives 16dp, so the
        // title is not flush with the edge. The other paddings are kept.
        backButton.setVisibility(enable ? VISIBLE : GONE);

        Context context = getContext();
        if (backButton.getVisibility() == VISIBLE) {
            titleView.setPadding(0,
                    titleView.getPaddingTop(),
                    titleView.getPaddingRight(),
                    titleView.getPaddingBottom());
        } else {
            titleView.setPadding(DensityUtil.dpToPx(context, 16),
                    titleView.getPaddingTop(),
                    titleView.getPaddingRight(),
                    titleView.getPaddingBottom());
        }
    }

    /**
     * 获取活动上的返回按钮
     *
     * @return 返回按钮
     */
    public ImageView getBackImageView() {
        return backButton;
    }

    /**
     * 获取标题文本控件
     *
     * @return 标题文本控件
     */
    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * 获取菜单视图组
     */
    public ViewGroup getMenuViewGroup() {
        return menuContainer;
    }

    /**
     * 获取上方视图组
     */
    public ViewGroup getUpViewGroup() {
        return upContainer;
    }

    /**
     * 设置活动的标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 设置活动的标题
     *
     * @param resId 标题资源ID
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * 设置标题的颜色
     *
     * @param color 颜色
     */
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 设置返回图标
     *
     * @param icon 图标
     */
    public void setBackIcon(Drawable icon) {
        backButton.setImageDrawable(icon);
    }

    /**
     * False until bindActivity sets skinType, since null never equals TRANSPARENT.
     */
    public final boolean isTransparent() {
        return skinType == SkinType.TRANSPARENT;
    }

    /**
     * 设置返回图标
     *
     * @param icon 图标
     */
    public void setBackIcon(FontDrawable.Icon icon) {
        // Transparent toolbars use the menu icon style, others the toolbar icon style.
        if (isTransparent()) {
            setBackIcon(SkinDrawables.createMenuIcon(getContext(), icon));
        } else {
            setBackIcon(SkinDrawables.createToolbarIcon(getContext(), icon));
        }
    }

    /**
     * 设置返回图标
     *
     * @param resId 图标资源
     */
    public void setBackIcon(int resId) {
        backButton.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * 添加菜单
     */
    public final void addMenuItem(ToolbarItem menuItem) {
        // A null item is ignored. The item receives this toolbar in createView, so it can read
        // isTransparent.
        if (menuItem != null) {
            if (menuItems == null) {
                menuItems = new LinkedList<ToolbarItem>();
            }
            menuItems.add(menuItem);
            menuContainer.addView(menuItem.createView(this, menuContainer));
        }
    }

    /**
     * Callers also use these names for addMenuItem.
     */
    public final void addMenu(ToolbarItem menuItem) {
        addMenuItem(menuItem);
    }

    public final void addItem(ToolbarItem menuItem) {
        addMenuItem(menuItem);
    }

    public void setBackIconColor(int color) {
        Drawable icon = backButton.getDrawable();
        if (icon != null) {
            DrawableTintUtil.tint(icon, color);
        }
    }

    /**
     * 应用颜色，包括菜单和图标文字颜色
     *
     * @param color 提供的主题色
     * @param textColor 提供的文字颜色
     */
    public final void applyColors(int color, int textColor) {
        setBackIconColor(color);
        // A textColor of -1 means the title uses color as well. Because Color.WHITE is also -1 as
        // an int, applyColors(red, Color.WHITE) shows a red title.
        setTitleTextColor(textColor != -1 ? textColor : color);
        if (menuItems != null) {
            // Each item decides what to tint: SimpleMenu tints its title and icon, DownloadMenu
            // only its icon.
            for (ToolbarItem item : menuItems) {
                item.setColor(color);
            }
        }
    }
}

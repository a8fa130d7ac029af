package com.syrimex.market.widget.simpletoolbar;

import android.view.View;
import android.view.ViewGroup;

/**
 * Toolbar上的菜单，在{@link SimpleToolbar}中使用
 */
public interface ToolbarItem {

    /**
     * 创建菜单视图
     *
     * @param toolbar 所属Toolbar
     * @param viewGroup {@link #createView(SimpleToolbar, android.view.ViewGroup)}生成的视图会被添加到这个参数提供的视图中
     */
    View createView(SimpleToolbar toolbar, ViewGroup viewGroup);

    /**
     * Recolors text and icon. SimpleToolbar.applyColors calls this for every added item.
     */
    void setColor(int color);
}

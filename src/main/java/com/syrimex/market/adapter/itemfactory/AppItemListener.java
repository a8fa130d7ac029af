package com.syrimex.market.adapter.itemfactory;

import com.syrimex.market.model.AppInfo;

/**
 * (列表中的)应用监听器
 *
 */
public interface AppItemListener {
    /**
     * Both horizontal click listeners in this package leave this empty.
     */
    void onAppItemAction(int groupPosition, int itemPosition, final AppInfo app);

    /**
     * 当(列表中的)应用被点击时触发
     *
     * @param groupPosition 位置
     * @param info           被点击的应用
     */
    void onAppClick(int groupPosition, AppInfo info);
}

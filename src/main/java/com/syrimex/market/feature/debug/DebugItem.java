/*
 * Base type for every debug menu row: subclasses must supply a title and a description, and may
 * override the not-conflicted default and the absent hint.
 */
package com.syrimex.market.feature.debug;

/**
 * 调试工具菜单项
 */
public abstract class DebugItem {

    /**
     * 获取标题
     */
    public abstract String getTitle();

    /**
     * 是否不可用，默认是可用的
     */
    public boolean isConflicted() {
        return false;
    }

    /**
     * 说明
     */
    public abstract CharSequence getDescription();

    /**
     * 提示
     */
    public CharSequence getHint() {
        return null;
    }
}

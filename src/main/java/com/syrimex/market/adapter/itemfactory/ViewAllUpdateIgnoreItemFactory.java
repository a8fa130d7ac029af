/*
 * Supplies one clickable row that is selected by an empty marker item. A ViewAllUpdateIgnoreItem
 * carries no data and only matches accepts. A tap anywhere on the row calls
 * OnUpdateIgnoreListener.onIgnoreClick with no arguments.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

/**
 * 查看全部已忽略更新的条目工厂
 */
public final class ViewAllUpdateIgnoreItemFactory extends me.evdanor.adapter.ListItemFactory {

    OnUpdateIgnoreListener listener;

    /**
     * @param listener 更新忽略监听器
     */
    public ViewAllUpdateIgnoreItemFactory(OnUpdateIgnoreListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        return data instanceof ViewAllUpdateIgnoreItem;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new ViewAllUpdateIgnoreViewHolder(parent);
    }


    /**
     * Empty marker type; a caller adds an instance to the data list to make this factory produce
     * its row.
     */
    public static final class ViewAllUpdateIgnoreItem {

    }

    /**
     * 更新忽略监听器
     */
    public interface OnUpdateIgnoreListener {
        void onIgnoreClick();
    }


    final class ViewAllUpdateIgnoreViewHolder extends me.evdanor.adapter.ListItemHolder<Object> {

        ViewAllUpdateIgnoreViewHolder(ViewGroup parent) {
            super(R.layout.list_item_view_all_update_ignore, parent);
        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param data     数据
         */
        @Override
        public void onSetData(int position, Object data) {

        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {

        }

        /**
         * 配置view属性和参数
         */
        @Override
        public void onConfigViews(Context context) {
            // The whole row is clickable, and the callback carries no data, so the receiver never
            // needs the bound item.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIgnoreClick();
                    }
                }
            });
        }
    }
}

/*
 * Wraps one pre-built View as a recycler row. createHolder wraps that same view on each call,
 * accepts returns false for any data, and the holder's callbacks do nothing, so the row shows
 * whatever the caller put into the view.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 使用固定View的条目工厂
 */
public final class EmptyItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    private View itemView;

    public EmptyItemFactory(View emptyItemView) {
        this.itemView = emptyItemView;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        // Each call wraps the same View instance, and an Android view can have only one parent at
        // a time.
        return new EmptyViewHolder(itemView);
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        // Returning false means accepts never matches any data item to this factory.
        return false;
    }


    public final class EmptyViewHolder extends me.evdanor.adapter.RecyclerItemHolder<Object> {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {

        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param object   数据
         */
        @Override
        public void onSetData(int position, Object object) {

        }

        /**
         * 配置view属性和参数
         */
        @Override
        public void onConfigViews(Context context) {

        }
    }
}

/*
 * Supplies a footer row with a view-more link. accepts returns true for any item, so it matches
 * whatever it is asked about. The holder binds no data and only wires the link's clicks to the
 * OnViewMoreListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;

/**
 * 用户动态底部查看更多条目工厂
 */
public final class UserNewsFooterItemFactory extends me.evdanor.adapter.ListItemFactory {

    OnViewMoreListener listener;

    /**
     * @param listener 查看更多监听器
     */
    public UserNewsFooterItemFactory(OnViewMoreListener listener) {
        this.listener = listener;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new UserNewsFooterViewHolder(parent);
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        // Even null is accepted, since no type test is made.
        return true;
    }


    /**
     * 查看更多监听器
     */
    public interface OnViewMoreListener {
        void onViewMoreClick();
    }


    /**
     * Declared with the raw ListItemHolder type, so onSetData takes a plain Object.
     */
    final class UserNewsFooterViewHolder extends me.evdanor.adapter.ListItemHolder {

        UserNewsFooterViewHolder(ViewGroup parent) {
            super(R.layout.list_item_user_news_footer, parent);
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
            // Only the link view gets the listener, not the whole row; it is looked up here
            // because onFindViews keeps no fields.
            findViewById(R.id.text_userNewsFooterItem_viewMoreLink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewMoreClick();
                    }
                }
            });
        }
    }
}

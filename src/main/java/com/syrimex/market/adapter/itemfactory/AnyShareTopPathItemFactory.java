/*
 * Supplies recycler rows for NamePair path segments. Each row shows the pair's key and reports
 * taps, together with the row's adapter position, to the OnTopPathClickListener given at
 * construction; with a null listener the rows only display.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.NamePair;

/**
 * AnyShare 顶部路径条目工厂
 */
public final class AnyShareTopPathItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    OnTopPathClickListener listener;

    /**
     * @param listener 顶部路径点击监听器
     */
    public AnyShareTopPathItemFactory(OnTopPathClickListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        return data instanceof NamePair;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AnyShareTopPathViewHolder(parent);
    }


    /**
     * 顶部路径点击监听器
     */
    public interface OnTopPathClickListener {
        /**
         * Receives the adapter position read at click time together with the NamePair bound to
         * that row.
         */
        void onPathClick(int position, NamePair namePair);
    }


    public final class AnyShareTopPathViewHolder extends me.evdanor.adapter.RecyclerItemHolder<NamePair> {

        private TextView nameText;

        public AnyShareTopPathViewHolder(ViewGroup parent) {
            super(R.layout.list_item_anyshare_top_path, parent);
        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {
            nameText = (TextView) findViewById(R.id.text_file_selector_name);
        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param namePair   数据
         */
        @Override
        public void onSetData(int position, NamePair namePair) {
            nameText.setText(namePair.key);
        }

        /**
         * 配置view属性和参数
         */
        @Override
        public void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getRowAdapterPosition() is queried on each click rather than stored at
                        // bind time, so the reported position follows the row's current place in
                        // the adapter.
                        listener.onPathClick(getRowAdapterPosition(), itemData);
                    }
                }
            });
        }
    }
}

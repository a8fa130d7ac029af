/*
 * Renders a collect toggle button for a Boolean item: true shows the collected icon and false the
 * uncollected one. Taps on the button, not on the whole row, are forwarded with the button view to
 * the OnCollectionClickListener. Each holder builds its two icon drawables once from font glyphs
 * in onConfigViews and swaps between them on each bind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

/**
 * 收藏条目工厂
 */
public final class CollectionItemFactory extends me.evdanor.adapter.ListItemFactory {

    OnCollectionClickListener listener;

    /**
     * @param listener 收藏点击监听器
     */
    public CollectionItemFactory(OnCollectionClickListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        // Every Boolean matches, so in a mixed adapter any Boolean item becomes this row, and its
        // value is read as the collected state.
        return data instanceof Boolean;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new CollectionViewHolder(parent);
    }


    /**
     * 收藏条目点击监听器
     */
    public interface OnCollectionClickListener {
        /**
         * Receives the tapped button view rather than the bound Boolean.
         */
        void onCollectionClick(View button);
    }


    final class CollectionViewHolder extends me.evdanor.adapter.ListItemHolder<Boolean> {

        private TextView collectionButton;
        /**
         * Kept per holder and reused on every bind instead of being rebuilt for each item.
         */
        private Drawable collectedIcon;
        private Drawable uncollectedIcon;

        CollectionViewHolder(ViewGroup parent) {
            super(R.layout.list_item_appset_my_collection, parent);
        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {
            collectionButton = (TextView) findViewById(R.id.button_app_detail_collection);
        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param isCollected   数据
         */
        @Override
        public void onSetData(int position, Boolean isCollected) {
            if (isCollected) {
                // Both icons are created in onConfigViews(Context). If binding ran first, they
                // would still be null and the button would show no left icon.
                collectionButton.setCompoundDrawablesWithIntrinsicBounds(collectedIcon, null, null, null);
            } else {
                // Both branches pass the icon on the left and null for the other three sides, so a
                // rebind fully replaces the icon set by the previous bind.
                collectionButton.setCompoundDrawablesWithIntrinsicBounds(uncollectedIcon, null, null, null);
            }
        }

        /**
         * 配置view属性和参数
         */
        @Override
        public void onConfigViews(Context context) {
            // Only the button gets the listener, so taps elsewhere in the row trigger nothing
            // here.
            collectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCollectionClick(v);
                    }
                }
            });
            // Both icons use text size 20. Collected is drawn in selrovan_red, uncollected in
            // text_title color.
            TextDrawable collectedDrawable = new FontDrawable(context, FontDrawable.Icon.COLLECTED);
            collectedDrawable.setTextSize(20.0F);
            collectedIcon = collectedDrawable.setTextColor(collectionButton.getResources()
                    .getColor(R.color.selrovan_red));

            TextDrawable uncollectedDrawable = new FontDrawable(context, FontDrawable.Icon.COLLECT);
            uncollectedDrawable.setTextSize(20.0F);
            uncollectedIcon = uncollectedDrawable.setTextColor(collectionButton.getResources()
                    .getColor(R.color.text_title));
        }
    }
}

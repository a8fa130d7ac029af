/*
 * Makes grid cells that show each AppCategory name and report cell clicks to the listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppCategory;

/**
 * 图书分类栏目
 */
public final class BookCategoryItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * May be null; clicks are then ignored.
     */
    BookCategoryListener listener;

    public BookCategoryItemFactory(BookCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof AppCategory;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new BookCategoryHolder(parent);
    }

    /**
     * 图书分类
     */
    public final class BookCategoryHolder extends me.evdanor.adapter.ListItemHolder {

        TextView titleView;

        public BookCategoryHolder(ViewGroup parent) {
            super(R.layout.grid_item_book_category, parent);
        }

        @Override
        public final void onFindViews() {
            this.titleView = (TextView) findViewById(R.id.text_bookCategoryItem_title);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The click listener is attached once per holder. It reads itemData at click time, so
            // a recycled cell reports the category bound to it last.
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onCategoryClick((AppCategory) itemData);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object objectCategory) {
            AppCategory category = (AppCategory) objectCategory;

            this.titleView.setText(category.name);
        }
    }

    /**
     * 监听器
     */
    public interface BookCategoryListener {

        /**
         * 条目点击了
         */
        void onCategoryClick(AppCategory category);
    }
}

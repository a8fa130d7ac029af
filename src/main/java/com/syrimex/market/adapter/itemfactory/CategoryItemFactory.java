/*
 * Binds category rows. Each row has a head category and six child slots, taken from a HomeLayout's
 * home, games, apps, topics, rankings, editorPicks and banners fields. bindTextView fills each
 * slot; when a slot's category is null, it clears the text and makes the view INVISIBLE so the
 * grid keeps its cells. Click handlers read the holder's itemData when the tap happens. They
 * report four things to the listener: the head category, the tapped child's info.id, the row
 * position, and a slot number from 0 to 6.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Category;
import com.syrimex.market.model.HomeLayout;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class CategoryItemFactory extends ListItemFactory {
    OnCategoryClickListener listener;

    public CategoryItemFactory(OnCategoryClickListener onCategoryClickListener) {
        this.listener = onCategoryClickListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof HomeLayout;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new CategoryViewHolder(viewGroup);
    }

    public interface OnCategoryClickListener {
        /**
         * slot is 0 for the head and 1 to 6 for the child texts in layout order. childId is the
         * tapped child's info.id, or 0 for a head tap. For example, tapping the rankings text
         * reports rankings.info.id and slot 4.
         */
        void onCategoryClick(Category category, int childId, int position, int slot);
    }

    public final class CategoryViewHolder extends ListItemHolder {
        /**
         * categoryLayout is the tap target for the head category; the head icon and name sit
         * inside it.
         */
        private View categoryLayout;
        private SelroVanImageView categoryIcon;
        private TextView categoryNameText;
        private TextView childName1Text;
        private TextView childName2Text;
        private TextView childName3Text;
        private TextView childName4Text;
        private TextView childName5Text;
        private TextView childName6Text;

        @Override
        public final void onSetData(int position, Object data) {
            HomeLayout homeLayout = (HomeLayout) data;
            CategoryItemFactory.bindTextView(this.categoryNameText, this.categoryIcon, homeLayout.home);
            CategoryItemFactory.bindTextView(this.childName1Text, null, homeLayout.games);
            CategoryItemFactory.bindTextView(this.childName2Text, null, homeLayout.apps);
            CategoryItemFactory.bindTextView(this.childName3Text, null, homeLayout.topics);
            CategoryItemFactory.bindTextView(this.childName4Text, null, homeLayout.rankings);
            CategoryItemFactory.bindTextView(this.childName5Text, null, homeLayout.editorPicks);
            CategoryItemFactory.bindTextView(this.childName6Text, null, homeLayout.banners);
        }

        public CategoryViewHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_category, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.categoryLayout = findViewById(R.id.layout_categoryItem_category);
            this.categoryIcon = (SelroVanImageView) findViewById(R.id.image_categoryItem_categoryIcon);
            this.categoryNameText = (TextView) findViewById(R.id.text_categoryItem_categoryName);
            this.childName1Text = (TextView) findViewById(R.id.text_categoryItem_childCategoryName1);
            this.childName2Text = (TextView) findViewById(R.id.text_categoryItem_childCategoryName2);
            this.childName3Text = (TextView) findViewById(R.id.text_categoryItem_childCategoryName3);
            this.childName4Text = (TextView) findViewById(R.id.text_categoryItem_childCategoryName4);
            this.childName5Text = (TextView) findViewById(R.id.text_categoryItem_childCategoryName5);
            this.childName6Text = (TextView) findViewById(R.id.text_categoryItem_childCategoryName6);
        }

        @Override
        public final void onConfigViews(Context context) {
            this.categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A head click always reports child id 0 and slot 0. The third argument is the
                    // holder's itemPosition, as in every listener call here.
                    CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, 0, CategoryViewHolder.this.itemPosition, 0);
                }
            });
            // Each child handler ignores the tap when its category is null. For example, a row
            // whose HomeLayout has no topics does nothing when the third child text is tapped.
            this.childName1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (((HomeLayout) CategoryViewHolder.this.itemData).games != null) {
                        CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, ((HomeLayout) CategoryViewHolder.this.itemData).games.info.id, CategoryViewHolder.this.itemPosition, 1);
                    }
                }
            });
            this.childName2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (((HomeLayout) CategoryViewHolder.this.itemData).apps != null) {
                        CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, ((HomeLayout) CategoryViewHolder.this.itemData).apps.info.id, CategoryViewHolder.this.itemPosition, 2);
                    }
                }
            });
            this.childName3Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (((HomeLayout) CategoryViewHolder.this.itemData).topics != null) {
                        CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, ((HomeLayout) CategoryViewHolder.this.itemData).topics.info.id, CategoryViewHolder.this.itemPosition, 3);
                    }
                }
            });
            this.childName4Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (((HomeLayout) CategoryViewHolder.this.itemData).rankings != null) {
                        CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, ((HomeLayout) CategoryViewHolder.this.itemData).rankings.info.id, CategoryViewHolder.this.itemPosition, 4);
                    }
                }
            });
            this.childName5Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (((HomeLayout) CategoryViewHolder.this.itemData).editorPicks != null) {
                        CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, ((HomeLayout) CategoryViewHolder.this.itemData).editorPicks.info.id, CategoryViewHolder.this.itemPosition, 5);
                    }
                }
            });
            this.childName6Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (((HomeLayout) CategoryViewHolder.this.itemData).banners != null) {
                        CategoryItemFactory.this.listener.onCategoryClick(((HomeLayout) CategoryViewHolder.this.itemData).home, ((HomeLayout) CategoryViewHolder.this.itemData).banners.info.id, CategoryViewHolder.this.itemPosition, 6);
                    }
                }
            });
        }
    }

    /**
     * Fills one slot from a Category. A non-null category shows info.name and, if an image view is
     * passed, loads info.iconUrl into it. A null category blanks the slot.
     */
    private static void bindTextView(TextView textView, SelroVanImageView selroVanImageView, Category category) {
        // With duplicate-parent-state off, each text keeps its own pressed and selected state
        // instead of copying the row's state.
        textView.setDuplicateParentStateEnabled(false);
        if (category != null) {
            textView.setText(category.info.name);
            if (selroVanImageView != null) {
                selroVanImageView.loadImage(category.info.iconUrl, 7713);
            }
            textView.setVisibility(View.VISIBLE);
            return;
        }
        // The text is cleared before it is hidden, so a recycled row does not keep a stale name in
        // the invisible view.
        textView.setText(null);
        textView.setVisibility(View.INVISIBLE);
    }
}

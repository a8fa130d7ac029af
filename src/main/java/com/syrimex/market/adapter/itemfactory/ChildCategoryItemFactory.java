/*
 * Binds child-category grid cells, each of which is a single TextView. One cell is highlighted by
 * comparing its bound position with the public selectedPosition field. The selected cell gets the
 * skin's primary color on a white oval background; every other cell gets white text and no
 * background. Changing selectedPosition only takes effect when rows are bound again. A tap just
 * reports the category and its position to the listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Category;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.ColorStateListBuilder;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class ChildCategoryItemFactory extends ListItemFactory {
    OnChildCategoryClickListener listener;
    /**
     * Adapter position of the highlighted cell. It starts at 0, so the first cell is highlighted
     * until a caller changes this value.
     */
    public int selectedPosition;

    public ChildCategoryItemFactory(OnChildCategoryClickListener onChildCategoryClickListener) {
        this.listener = onChildCategoryClickListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof Category;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new ChildCategoryViewHolder(viewGroup);
    }

    public final class ChildCategoryViewHolder extends ListItemHolder {
        private TextView nameText;

        @Override
        public final void onSetData(int position, Object data) {
            Category category = (Category) data;
            this.nameText.setText(category.info.name);
            // For example, with selectedPosition 2, only the cell bound at position 2 takes the
            // primary color and the oval background.
            if (position == ChildCategoryItemFactory.this.selectedPosition) {
                this.nameText.setTextColor(SkinManager.getSkin(this.nameText.getContext()).getPrimaryColor());
                this.nameText.setBackgroundResource(R.drawable.shape_rect_oval_white);
                return;
            }
            // Both the color and the background are reset, because a recycled cell may have been
            // the highlighted one.
            this.nameText.setTextColor(Color.WHITE);
            this.nameText.setBackgroundDrawable(null);
        }

        public ChildCategoryViewHolder(ViewGroup viewGroup) {
            super(R.layout.grid_item_child_category, viewGroup);
        }

        @Override
        public final void onFindViews() {
            // rowView is cast directly, so this only works while the item layout yields a TextView
            // there.
            this.nameText = (TextView) this.rowView;
        }

        @Override
        public final void onConfigViews(Context context) {
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ChildCategoryItemFactory.this.listener != null) {
                        ChildCategoryItemFactory.this.listener.onChildCategoryClick((Category) ChildCategoryViewHolder.this.itemData, ChildCategoryViewHolder.this.itemPosition);
                    }
                }
            });
            // Builds a color state list: the skin's primary color when the view is selected, white
            // in every other state.
            this.nameText.setTextColor(new ColorStateListBuilder().addSelectedColor(SkinManager.getSkin(context).getPrimaryColor()).addDefaultColor(Color.WHITE).build());
        }
    }

    public interface OnChildCategoryClickListener {
        void onChildCategoryClick(Category category, int position);
    }
}

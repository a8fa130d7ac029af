/*
 * Builds title rows for MenuSection items. The row at selectedPosition is drawn in the skin's
 * primary colour and the others in the normal title colour. Tapping a title passes its position
 * and section to the listener given to the constructor.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.debug.MenuSection;
import com.syrimex.market.skin.SkinManager;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class DeveloperOptionsTitleItemFactory extends ListItemFactory {
    /**
     * Called without a null check, so it must be non-null before a title is tapped.
     */
    OnDeveloperOptionClickListener listener;
    /**
     * Read only in onSetData, so a new value shows only after rows are bound again. The default 0
     * highlights the first row.
     */
    public int selectedPosition;

    public DeveloperOptionsTitleItemFactory(OnDeveloperOptionClickListener onDeveloperOptionClickListener) {
        this.listener = onDeveloperOptionClickListener;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new DeveloperOptionsTitleViewHolder(viewGroup);
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof MenuSection;
    }

    public final class DeveloperOptionsTitleViewHolder extends ListItemHolder {
        private TextView titleView;

        public DeveloperOptionsTitleViewHolder(ViewGroup container) {
            super(R.layout.list_item_developer_options_title, container);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_developerOptionsTitleItem_title);
        }

        @Override
        public final void onConfigViews(Context context) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and section are read at tap time from the holder's current binding.
                    listener.onOptionClick(itemPosition, (MenuSection) itemData);
                }
            });
        }

        @Override
        public final void onSetData(int position, Object item) {
            MenuSection menuSection = (MenuSection) item;

            if (selectedPosition == position) {
                // The colour is set on both branches so a recycled row never keeps an earlier
                // highlight.
                titleView.setTextColor(SkinManager.getSkin(titleView.getContext()).getPrimaryColor());
            } else {
                titleView.setTextColor(titleView.getResources().getColor(R.color.text_title));
            }
            titleView.setText(menuSection.title);
        }
    }

    public interface OnDeveloperOptionClickListener {
        void onOptionClick(int position, MenuSection section);
    }
}

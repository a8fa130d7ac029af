/*
 * Shows each DeveloperInfo as a card with the developer's name and a horizontally scrolling row of
 * that developer's apps. The factory keeps the colours, section name and listener passed to its
 * constructor. Each holder reads them once in onConfigViews, where it builds its own nested
 * adapter with one HorizontalAppItemFactory. Each bind then only swaps that adapter's data list. A
 * click on an app in the row goes to listener.onAppClick, and a click anywhere else on the card
 * goes to listener.onMoreClick.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.DeveloperInfo;
import com.syrimex.market.widget.DividerItemDecoration;

public final class DeveloperAppsCardItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    /**
     * sectionName, titleColor and nameColor are copied into a holder's views and inner factory
     * when the holder is configured. Changing them later affects only holders configured
     * afterwards.
     */
    String sectionName;
    /**
     * This may be null. Every use below checks for null first, so clicks are ignored when it is
     * null.
     */
    CardItemListener listener;
    int titleColor;

    int nameColor;

    /**
     * The arguments come in the order titleColor, nameColor, sectionName, listener, which differs
     * from the field order. Both colours are plain ints, so a swap is not caught by the compiler.
     */
    public DeveloperAppsCardItemFactory(int titleColor, int nameColor,String sectionName, CardItemListener listener) {
        this.titleColor = titleColor;
        this.nameColor = nameColor;
        this.listener = listener;
        this.sectionName = sectionName;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof DeveloperInfo;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new DeveloperAppsCardItem(parent);
    }

    class DeveloperAppsCardItem extends BindableViewHolder {
        @BindView(R.id.view_developerAppsCardItem_divider)
        View divider;
        @BindView(R.id.text_developerAppsCardItem_title)
        TextView developerTitleTextView;
        @BindView(R.id.text_developerAppsCardItem_developerName)
        TextView developerNameTextView;
        @BindView(R.id.recycler_developerAppsCardItem_list)
        RecyclerView recyclerView;

        /**
         * This reuses the nested adapter created in onConfigViews and only replaces its list. When
         * appInfos is null, the list is set to null.
         */
        @Override
        public final void onSetData(int position, Object data) {
            DeveloperInfo developerInfo = (DeveloperInfo) data;
            // The divider is hidden only on the first card after the adapter's headers. With one
            // header, the card at position 1 hides it and the card at position 2 shows it. Both
            // branches set the visibility, so a reused holder does not keep the previous card's
            // state.
            if (position == DeveloperAppsCardItemFactory.this.attachedAdapter.getHeaderCount()) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            developerNameTextView.setText(developerInfo.developer);

            ((me.evdanor.adapter.ItemRecyclerAdapter) recyclerView.getAdapter()).setDataList(developerInfo.appInfos != null ? developerInfo.appInfos.list : null);
        }

        DeveloperAppsCardItem(ViewGroup parent) {
            super(R.layout.list_item_developer_apps_card, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getResources().getDrawable(R.drawable.shape_divider_recycler_horizontal)));
            // The left padding equals the divider dimension, so the first app is inset by one
            // divider width. The later setClipToPadding(false) lets items scroll through that
            // padding instead of being cut off at it.
            recyclerView.setPadding((int) recyclerView.getResources().getDimension(R.dimen.recycler_divider), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());

            HorizontalAppItemFactory horizontalAppItemFactory = new HorizontalAppItemFactory("normal", new AppItemListener() {
                @Override
                public void onAppItemAction(int actionId, int position, AppInfo appInfo) {

                }

                @Override
                public void onAppClick(int position, AppInfo appInfo) {
                    // The position passed on is the app's position inside this card's own row, not
                    // the card's position in the outer list.
                    if (listener != null)
                        listener.onAppClick(position, appInfo);
                }
            });
            // The inner factory is configured before it is attached. The section name and both
            // colours flow from the outer factory into every app item of the row.
            horizontalAppItemFactory.statPosition = 2;
            horizontalAppItemFactory.statExtra = sectionName;
            horizontalAppItemFactory.titleColor = titleColor;
            horizontalAppItemFactory.subtitleColor = nameColor;

            // The cast picks the array constructor overload. The adapter starts empty and gets its
            // list on each bind.
            me.evdanor.adapter.ItemRecyclerAdapter multiItemAdapter = new me.evdanor.adapter.ItemRecyclerAdapter((Object[]) null);
            multiItemAdapter.addItemFactory(horizontalAppItemFactory);
            recyclerView.setAdapter(multiItemAdapter);
            recyclerView.setClipToPadding(false);

            // The whole card's click handler is set once per holder, and it reads the listener
            // field at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
            developerTitleTextView.setTextColor(titleColor);
            developerNameTextView.setTextColor(nameColor);
        }
    }

    /**
     * Receives card events. onAppClick gets the app's position within the card's horizontal row.
     */
    public interface CardItemListener {
        void onMoreClick();
        void onAppClick(int position, AppInfo appInfo);
    }
}

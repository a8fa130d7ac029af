/*
 * Wraps a whole list of BannerItem into a single row that holds a horizontally scrolling
 * RecyclerView. Each holder creates its inner adapter on the first bind and reuses it with new
 * data afterwards. Taps on inner banners are forwarded to the OnBannerItemClickListener. A
 * factory-wide visible flag, changed through setVisible, decides on each bind whether the inner
 * list is shown.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.BannerItem;
import com.syrimex.market.widget.HorizontalScrollRecyclerView;

import java.util.List;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.adapter.ItemRecyclerAdapter;

public final class HorizontalCategoryBannerFactory extends ListItemFactory {
    OnBannerItemClickListener listener;
    /**
     * Starts false, so the inner list stays hidden until setVisible(true) is called.
     */
    boolean visible;

    public HorizontalCategoryBannerFactory(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the attached adapter, if there is one, to refresh, so that rows bound again apply the
     * new flag in onSetData.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (attachedAdapter != null) {
            attachedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean accepts(Object data) {
        // Matches any List regardless of its element type; onSetData then casts it unchecked to
        // List<BannerItem>.
        return data instanceof List;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parentView) {
        return new CategoryBannerHolder(parentView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position, BannerItem bannerItem);
    }

    public final class CategoryBannerHolder extends ListItemHolder {
        private ItemRecyclerAdapter adapter;
        private HorizontalScrollRecyclerView recyclerView;

        public CategoryBannerHolder(ViewGroup parent) {
            super(R.layout.list_item_horizontal_category_banner, parent);
        }

        @Override
        public final void onFindViews() {
            recyclerView = (HorizontalScrollRecyclerView) findViewById(R.id.recycler_horizontalCategoryItem_content);
        }

        @Override
        public final void onConfigViews(Context context) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public final void onSetData(int position, Object object) {
            List<BannerItem> list = (List<BannerItem>) object;
            // The first bind builds the adapter and its banner factory. Later binds swap only the
            // data list and keep the adapter and its click wiring.
            if (adapter == null) {
                adapter = new ItemRecyclerAdapter(list);
                adapter.addItemFactory(new CategoryBannerItemFactory(new CategoryBannerItemFactory.CategoryBannerListener() {
                    @Override
                    public final void onBannerClick(int bannerPosition, BannerItem bannerItem) {
                        // The listener is read when a banner is tapped, and the position passed on
                        // is the banner's index within the inner list.
                        if (listener != null) {
                            listener.onItemClick(bannerPosition, bannerItem);
                        }
                    }
                }));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setDataList(list);
            }
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

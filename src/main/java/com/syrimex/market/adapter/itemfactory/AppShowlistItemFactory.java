/*
 * Builds list rows for ShowItem entries whose showType is "App", binding icon, name, corner flag,
 * size, description and a download button for each app. The factory keeps state that all its
 * holders share: selectedPosition marks the one row whose similar-app recommendation panel is
 * open, listType decides whether group headers can appear, and downloadEnabled controls whether a
 * download click opens the panel. A download click loads recommendations, shows the panel and
 * records the row's position. Each later bind in onSetData opens the panel only at that position,
 * so a recycled view shown at any other position hides it again.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.RequestOwner;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.RecommendByAppView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 普通应用适配器工厂
 */
public final class AppShowlistItemFactory extends ListItemFactory
        implements ShowItem.Filter {
    int selectedPosition = -1;//记录上次选中的位置，已选中的位置的项会展开，没选中的会折叠起来
    /**
     * Only the values 5001 and 5002 turn on the group header logic in onSetData; any other value
     * always hides the header.
     */
    int listType;
    /**
     * Read on every download click, so changing it affects rows that already exist; when false,
     * only the panel expansion in the listener is skipped.
     */
    public boolean downloadEnabled = true;
    /**
     * Passed unchanged to every recommendation load, both from the click path and from the rebind
     * path in onSetData.
     */
    RequestOwner statParams;

    public AppShowlistItemFactory(RequestOwner statParams, int listType) {
        this.statParams = statParams;
        this.listType = listType;
    }

    @Override
    public final boolean accepts(Object data) {
        // data is cast straight to ShowItem here; a null showType gives false because the literal
        // is the receiver of equals.
        return "App".equals(((ShowItem) data).showType);
    }

    /**
     * Reads through the attached adapter, so position is an adapter position that counts header
     * rows; onSetData uses it to compare an item's group with the item before it.
     */
    public final ShowItem getAppItem(int position) {
        return (ShowItem) attachedAdapter.getItem(position);
    }

    @Override
    public final boolean accept(ShowItem showItem) {
        // Same test as accepts, offered through the ShowItem.Filter interface.
        return accepts((Object) showItem);
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppShowlistHolder(parent);
    }

    /**
     * One holder per recycled row view; the views found once in onFindViews are reused for every
     * item bound to the row later.
     */
    final class AppShowlistHolder extends ListItemHolder {
        private SelroVanImageView iconView;//图标
        private ImageView cornerView;//角标
        private TextView nameView;//应用名
        private DownloadButton downloadButton;//下载按钮
        private TextView sizeView;//体积
        private TextView descriptionView;//一句话描述
        private TextView rankView;
        private TextView scoreView;
        RecommendByAppView recommendView;//相似应用
        private FrameLayout categoryLayout;
        private TextView categoryTitleView;
        private View categoryDividerView;

        AppShowlistHolder(ViewGroup parent) {
            super(R.layout.list_item_app_showlist_normal, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_commonAppItem_icon);
            cornerView = (ImageView) findViewById(R.id.image_commonAppItem_corner);
            nameView = (TextView) findViewById(R.id.text_commonAppItem_name);
            downloadButton = (DownloadButton) findViewById(R.id.button_commonAppItem_download);
            sizeView = (TextView) findViewById(R.id.text_commonAppItem_size);
            descriptionView = (TextView) findViewById(R.id.text_commonAppItem_description);
            rankView = (TextView) findViewById(R.id.text_commonAppItem_rank);
            scoreView = (TextView) findViewById(R.id.text_commonAppItem_score);
            recommendView = (RecommendByAppView) findViewById(R.id.recommend_commonAppItem);
            categoryLayout = (FrameLayout) findViewById(R.id.layout_listItemAppShowlistNormal_category);
            categoryTitleView = (TextView) findViewById(R.id.textView_listItemAppShowlistNormal_categoryTitle);
            categoryDividerView = findViewById(R.id.view_listItemAppShowlistNormal_categoryDivider);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // itemData is read when the click happens, so the detail screen opens for the item
            // bound to the row at that moment, not the one bound when the listener was set.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(AppDetailActivity.createIntent(context, ((ShowItem) itemData).app.appId,
                            ((ShowItem) itemData).app.category));
                }
            });

            downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View view, String buttonText, int appPosition) {
                    // Only the button states "download", "update", "incrementalUpdate" and
                    // "resume" open the panel, and only while the network is available; any other
                    // state leaves the panel as it is.
                    if (downloadEnabled && (buttonText.equals("download") || buttonText.equals("update") || buttonText.equals("incrementalUpdate") || buttonText.equals("resume")) && NetworkUtils.isNetworkAvailable(view.getContext())) {
                        // Setting selectedPosition keeps this row open across rebinds; a row that
                        // was open before is not closed here, only when onSetData next binds it.
                        recommendView.loadRecommend(((ShowItem) itemData).app, itemPosition, ((ShowItem) itemData).app.category, statParams);
                        recommendView.setVisibility(View.VISIBLE);
                        selectedPosition = itemPosition;
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            // Every view is reset on each bind because the recycled row may have shown another app
            // before.
            ShowItem appItem = (ShowItem) data;
            AppItemBinder.setTitle(nameView, appItem.app);
            AppItemBinder.setXpkIcon(nameView, appItem.app);
            AppItemBinder.setIcon(iconView, appItem.app);
            AppItemBinder.setFlagIcon(cornerView, appItem.app);
            AppItemBinder.setSizeText(sizeView, appItem.app);
            AppItemBinder.setDescription(descriptionView, appItem.app);
            downloadButton.bindApp(appItem.app, position);
            // The shared layout has rank and score views, but this factory always hides them.
            rankView.setVisibility(View.GONE);
            scoreView.setVisibility(View.GONE);
            // Group headers apply only to list types 5001 and 5002 with a non-empty groupName. At
            // position attachedAdapter.getHeaderCount() the header always shows and the previous
            // item is never read. A null groupName on the previous item counts as a different
            // group.
            if ((listType == 5001 || listType == 5002) && appItem.app.groupName != null && appItem.app.groupName.length() != 0) {
                // 与上一项分组相同时不再显示分组标题
                if (position == AppShowlistItemFactory.this.attachedAdapter.getHeaderCount() || !getAppItem(position).app.groupName.equals(getAppItem(position - 1).app.groupName)) {
                    // Example with one adapter header and groupName values A, A, B at positions 1,
                    // 2 and 3: position 1 shows header A without a divider, position 2 hides the
                    // header, and position 3 shows header B with a divider.
                    categoryLayout.setVisibility(View.VISIBLE);
                    categoryTitleView.setText(appItem.app.groupName);
                    // The divider is hidden only for the header at
                    // attachedAdapter.getHeaderCount().
                    categoryDividerView.setVisibility(position == AppShowlistItemFactory.this.attachedAdapter.getHeaderCount() ? View.GONE : View.VISIBLE);
                } else {
                    categoryLayout.setVisibility(View.GONE);
                }
            } else {
                // Hiding the header here also clears a header left over from a recycled row.
                categoryLayout.setVisibility(View.GONE);
            }

            // loadRecommend runs again each time the selected row is bound, so the open panel is
            // rebuilt after recycling; every other position hides the panel.
            if (selectedPosition == position) {
                recommendView.loadRecommend(appItem.app, position, appItem.app.category, statParams);
                recommendView.setVisibility(View.VISIBLE);
            } else {
                recommendView.setVisibility(View.GONE);
            }
        }
    }
}

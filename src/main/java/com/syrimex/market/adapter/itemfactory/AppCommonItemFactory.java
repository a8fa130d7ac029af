/*
 * Builds list rows for AppInfo items, each showing the app's icon, name, size, description and a
 * download button, plus an inline recommend view under the row. When a download, update,
 * incrementalUpdate or resume click happens while the network is connected, the clicked holder
 * opens its recommend view. The factory-wide expandedPosition records that row, so every holder
 * compares against it on bind and only one row stays open. The notifyGroup's shown flag shifts
 * stored positions by one. Row taps go to the OnAppClickListener, and AppClickHandler is a
 * ready-made listener that logs stats and opens the detail page.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.RecommendByAppView;

/**
 * 应用列表项普通数据项工厂
 */
public final class AppCommonItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null, in which case row taps do nothing.
     */
    OnAppClickListener clickListener;
    /**
     * Public and set from outside; only its shown flag is read, to shift row positions by one when
     * it is set.
     */
    public me.evdanor.adapter.ListHeaderFooterItem notifyGroup;
    /**
     * Row whose recommend view is open, stored without the notifyGroup offset; -1 means no row is
     * open. Only one row can be open at a time, because opening another overwrites this value.
     */
    int expandedPosition = -1;
    /**
     * Handed to every loadRecommend call made by this factory's holders.
     */
    com.syrimex.market.net.RequestOwner appRequest;

    /**
     * @param appRequest 应用推荐网络请求
     * @param clickListener 应用列表项点击监听器
     */
    public AppCommonItemFactory(com.syrimex.market.net.RequestOwner appRequest, OnAppClickListener clickListener) {
        this.appRequest = appRequest;
        this.clickListener = clickListener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new AppCommonHolder(parent);
    }

    /**
     * 应用列表项点击监听器
     */
    public interface OnAppClickListener {
        /**
         * 应用列表项点击回调
         * @param item AppInfo
         * @param position 位置
         */
        void onItemClick(AppInfo item, int position);
    }

    /**
     * 应用列表项点击监听器处理器：打开应用详情页
     */
    public static final class AppClickHandler implements OnAppClickListener {
        private Activity activity;

        /**
         * @param activity Activity
         */
        public AppClickHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(AppInfo item, int position) {
            // Both stat events are sent before the detail page starts, using the same position the
            // row reported.
            PageEventBuilder.addAppClick(item.appId, item.category, position);
            StatFactory.createFilterEvent("listClick")
                    .setPageInfo(null)
                    .setSource("")
                    .setPosition(position)
                    .setTargetId(item.appId)
                    .send(activity);

            // Positions above 500 are all reported as "501", so 732 sends "501" while 12 sends
            // "12"; the ternary mixes a String and an int, so String.valueOf receives an Object
            // and uses its toString.
            StatFactory.createEventBuilderWithParam("featured_click", "list_item_position", String.valueOf(position > 500 ? "501":position)).record(activity);
            // Opens the detail page for the clicked app, identified by appId and category.
            activity.startActivity(AppDetailActivity.createIntent(activity, item.appId, item.category));
        }
    }

    /**
     * Inner class, so it reads and writes the factory's expandedPosition, notifyGroup and
     * appRequest directly.
     */
    final class AppCommonHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView iconView;

        private ImageView cornerView;

        private TextView nameText;

        private DownloadButton downloadButton;

        private TextView sizeText;

        private TextView descriptionText;

        private TextView rankText;

        private TextView scoreText;

        RecommendByAppView recommendView;

        AppCommonHolder(ViewGroup parent) {
            super(R.layout.list_item_app_common, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_commonAppItem_icon);
            cornerView = (ImageView) findViewById(R.id.image_commonAppItem_corner);
            nameText = (TextView) findViewById(R.id.text_commonAppItem_name);
            downloadButton = (DownloadButton) findViewById(R.id.button_commonAppItem_download);
            sizeText = (TextView) findViewById(R.id.text_commonAppItem_size);
            descriptionText = (TextView) findViewById(R.id.text_commonAppItem_description);
            rankText = (TextView) findViewById(R.id.text_commonAppItem_rank);
            scoreText = (TextView) findViewById(R.id.text_commonAppItem_score);
            recommendView = (RecommendByAppView) findViewById(R.id.recommend_commonAppItem);
        }

        @Override
        public final void onSetData(int position, Object object) {
            // The cast holds because accepts only admits AppInfo.
            AppInfo data = (AppInfo) object;
            AppItemBinder.setTitle(nameText, data);
            AppItemBinder.setXpkIcon(nameText, data);
            AppItemBinder.setIcon(iconView, data);
            AppItemBinder.setFlagIcon(cornerView, data);

            AppItemBinder.setSizeText(sizeText, data);
            AppItemBinder.setDescription(descriptionText, data);
            downloadButton.bindApp(data, position);

            // The layout is shared with RankedAppItemFactory, so this row type hides the rank and
            // score views on every bind.
            rankText.setVisibility(View.GONE);
            scoreText.setVisibility(View.GONE);

            // Adds 1 when notifyGroup is non-null and its shown flag is set, matching the
            // subtraction made when the row is opened. For example, a stored 4 with shown set
            // matches position 5. The else branch hides the view, so a recycled holder does not
            // show another row's recommendations.
            if(expandedPosition + (notifyGroup != null && notifyGroup.shown ? 1 : 0) == position){
                recommendView.loadRecommend(data, position, data.category, appRequest);
                recommendView.setVisibility(View.VISIBLE);
            }else{
                recommendView.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View v, String action, int index) {
                    // Any other action string leaves the recommend view and expandedPosition
                    // untouched.
                    if(action.equals("download") || action.equals("update")
                            || action.equals("incrementalUpdate") || action.equals("resume")){
                        // When offline, the click neither opens recommendations nor changes which
                        // row is recorded as open.
                        if(NetworkUtils.isConnected(v.getContext())){
                            //显示推荐应用列表
                            recommendView.loadRecommend((AppInfo) AppCommonHolder.this.itemData, AppCommonHolder.this.itemPosition, ((AppInfo) AppCommonHolder.this.itemData).category, appRequest);
                            // Shown immediately rather than waiting for a rebind; itemData and
                            // itemPosition are read at click time, so a recycled holder uses the
                            // row it currently shows.
                            recommendView.setVisibility(View.VISIBLE);
                            // Stored without the offset; a holder at 5 with shown set stores 4. A
                            // previously open row hides on its next bind.
                            expandedPosition = AppCommonHolder.this.itemPosition - (notifyGroup != null && notifyGroup.shown ? 1 : 0);
                        }
                    }
                }
            });

            // Reads item data at click time so the callback gets the row the holder currently
            // shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick((AppInfo) AppCommonHolder.this.itemData, AppCommonHolder.this.itemPosition);
                    }
                }
            });
        }
    }
}

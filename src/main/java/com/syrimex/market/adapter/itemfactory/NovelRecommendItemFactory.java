/*
 * Builds a novel-recommendation card for AppPage items whose total is 2. The card has a full-width
 * banner from the page header and three fixed book slots filled from relatedApps indices 0 to 2.
 * onFindViews caches the views, and onConfigViews sizes the banner and attaches all click
 * listeners once. onSetData then fills text, images, sizes and download buttons for the bound
 * page. Click handlers read the bound item when the click happens, log a stat event first, and
 * then open the banner target, the book list or an app detail screen.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.BookListActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppPage;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class NovelRecommendItemFactory extends ListItemFactory {
    /**
     * Used for stat sending, starting screens, string lookup and preference reads in both the
     * listeners and bindSize.
     */
    Activity activity;

    public NovelRecommendItemFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accepts(Object data) {
        // Only pages with total == 2 are claimed. Binding then reads exactly three related apps
        // and the header, and does not check how many are present.
        return data instanceof AppPage && ((AppPage) data).total == 2;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new NovelRecommendHolder(parent);
    }

    /**
     * Holds three parallel sets of views, one per slot. The digit suffix in each field name is the
     * index into relatedApps that the slot shows.
     */
    final class NovelRecommendHolder extends ListItemHolder {
        View dividerView;
        SelroVanImageView bannerView;

        TextView nameView0;
        TextView nameView1;
        TextView nameView2;

        DownloadButton operationButton0;
        DownloadButton operationButton1;
        DownloadButton operationButton2;

        TextView categoryView0;
        TextView categoryView1;
        TextView categoryView2;

        TextView sizeView0;
        TextView sizeView1;
        TextView sizeView2;

        TextView descView0;
        TextView descView1;
        TextView descView2;

        SelroVanImageView icon0View;
        SelroVanImageView icon1View;
        SelroVanImageView icon2View;
        View itemView0;
        View itemView1;
        View itemView2;

        NovelRecommendHolder(ViewGroup parent) {
            super(R.layout.list_item_recommend_novel, parent);
        }

        @Override
        public final void onFindViews() {
            dividerView = findViewById(R.id.book_divider_2);
            bannerView = (SelroVanImageView) findViewById(R.id.book_item_img_3);

            icon0View = (SelroVanImageView) findViewById(R.id.list_book_item_icon_0);
            icon1View = (SelroVanImageView) findViewById(R.id.list_book_item_icon_1);
            icon2View = (SelroVanImageView) findViewById(R.id.list_book_item_icon_2);

            nameView0 = (TextView) findViewById(R.id.list_book_item_name_0);
            nameView1 = (TextView) findViewById(R.id.list_book_item_name_1);
            nameView2 = (TextView) findViewById(R.id.list_book_item_name_2);

            operationButton0 = (DownloadButton) findViewById(R.id.list_book_item_operation_0);
            operationButton1 = (DownloadButton) findViewById(R.id.list_book_item_operation_1);
            operationButton2 = (DownloadButton) findViewById(R.id.list_book_item_operation_2);

            categoryView0 = (TextView) findViewById(R.id.list_book_item_category_0);
            categoryView1 = (TextView) findViewById(R.id.list_book_item_category_1);
            categoryView2 = (TextView) findViewById(R.id.list_book_item_category_2);

            sizeView0 = (TextView) findViewById(R.id.list_book_item_size_0);
            sizeView1 = (TextView) findViewById(R.id.list_book_item_size_1);
            sizeView2 = (TextView) findViewById(R.id.list_book_item_size_2);

            descView0 = (TextView) findViewById(R.id.list_book_item_desc_0);
            descView1 = (TextView) findViewById(R.id.list_book_item_desc_1);
            descView2 = (TextView) findViewById(R.id.list_book_item_desc_2);

            itemView0 = findViewById(R.id.book_item0);
            itemView1 = findViewById(R.id.book_item1);
            itemView2 = findViewById(R.id.book_item2);
        }

        @Override
        public final void onConfigViews(Context context) {
            // 本子框
            ViewGroup.LayoutParams params = bannerView.getLayoutParams();
            // The banner spans the screen width minus 20 dp, with height at about 5/12 of width.
            // For example, if 20 dp is 60 px on a 1080 px screen, the width is 1020 and the height
            // is about 425, with the int cast dropping any fraction.
            params.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 20);
            params.height = (int) (params.width * 0.41666666F);
            bannerView.setLayoutParams(params);

            // banner图
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.createEventBuilder("book_novelbanner_click").send(activity);
                    // itemData is read at click time rather than captured here. That way this
                    // listener, attached once, acts on whichever page is currently bound.
                    AppPage appPage = (AppPage) itemData;
                    // The click event is logged even when there is no header; only the jump is
                    // skipped.
                    if (appPage.header != null) {
                        appPage.header.jump(activity, "book_free", null);
                    }
                }
            });

            // 点击更多的那个跳转按钮, 这里使用了View.OnClickListener的匿名类
            dividerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.createEventBuilder("novel_more_click").send(activity);
                    // Opens the book list screen with a fixed list id and the "feature" source
                    // tag. The title comes from a string resource rather than from the bound data.
                    Intent intent = new Intent();
                    intent.setClassName(activity, BookListActivity.class.getName());
                    intent.putExtra("from_page", "feature");
                    intent.putExtra("list_id", 602);
                    intent.putExtra("list_name", activity.getString(R.string.title_books_selected));
                    activity.startActivity(intent);

                }
            });

            // 设置3个item的点击事件
            itemView0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each slot logs its own fixed position and opens the detail screen for
                    // relatedApps at that same index. The position passed to PageEventBuilder
                    // matches the one in the stat event.
                    StatFactory.createEventBuilderWithInt("book_novel_click", "list_item_position", 0).send(activity);
                    AppInfo appInfo = ((AppPage) itemData).relatedApps.get(0);
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.category, 0);
                    activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.category));
                }
            });

            itemView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.createEventBuilderWithInt("book_novel_click", "list_item_position", 1).send(activity);
                    AppInfo appInfo = ((AppPage) itemData).relatedApps.get(1);
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.category, 1);
                    activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.category));
                }
            });

            itemView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.createEventBuilderWithInt("book_novel_click", "list_item_position", 2).send(activity);
                    AppInfo appInfo = ((AppPage) itemData).relatedApps.get(2);
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.category, 2);
                    activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.category));
                }
            });

            // Image type codes are set once per holder here: one for the banner and another shared
            // by the three icons. displayUri in onSetData then loads into views already
            // configured.
            bannerView.setImageType(7702);
            icon0View.setImageType(7701);
            icon1View.setImageType(7701);
            icon2View.setImageType(7701);
        }

        @Override
        public final void onSetData(int position, Object item) {
            AppPage appPage = (AppPage) item;
            // Requires a non-null header and at least three relatedApps. List.get throws for an
            // index past the end.
            bannerView.displayUri(appPage.header.imageUrl);
            icon0View.displayUri(appPage.relatedApps.get(0).iconUrl);
            icon1View.displayUri(appPage.relatedApps.get(1).iconUrl);
            icon2View.displayUri(appPage.relatedApps.get(2).iconUrl);

            nameView0.setText(appPage.relatedApps.get(0).packageName);
            nameView1.setText(appPage.relatedApps.get(1).packageName);
            nameView2.setText(appPage.relatedApps.get(2).packageName);

            categoryView0.setText(appPage.relatedApps.get(0).categoryName);
            categoryView1.setText(appPage.relatedApps.get(1).categoryName);
            categoryView2.setText(appPage.relatedApps.get(2).categoryName);

            // Each slot's size view is set independently, so one slot can be hidden while another
            // shows a size.
            bindSize(appPage.relatedApps.get(0), sizeView0);
            bindSize(appPage.relatedApps.get(1), sizeView1);
            bindSize(appPage.relatedApps.get(2), sizeView2);

            descView0.setText(appPage.relatedApps.get(0).description);
            descView1.setText(appPage.relatedApps.get(1).description);
            descView2.setText(appPage.relatedApps.get(2).description);

            // The slot index goes to each button alongside its app, matching the positions used in
            // the click stats.
            operationButton0.bindApp(appPage.relatedApps.get(0), 0);
            operationButton1.bindApp(appPage.relatedApps.get(1), 1);
            operationButton2.bindApp(appPage.relatedApps.get(2), 2);
        }

        private void bindSize(AppInfo appInfo,  TextView sizeView) {
            if (appInfo.sizeHidden) {
                sizeView.setVisibility(View.GONE);
            } else {
                sizeView.setVisibility(View.VISIBLE);

                // 首先判断是否应该显示增量包大小模式
                boolean iuModeEnabled = appInfo.size > 0
                        && PrefsHelper.getBoolean2(activity, null,
                        "switch_open_iu_update", true);

                if (!iuModeEnabled) {
                    // 显示原来的大小
                    sizeView.setText(appInfo.formatSize(sizeView.getContext()));
                } else {
                    // 显示增量包大小
                    sizeView.setText(Formatter.formatFileSize(activity, appInfo.size));
                }
            }
        }
    }
}

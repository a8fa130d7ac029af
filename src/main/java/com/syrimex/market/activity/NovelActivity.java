/*
 * Builds the novel category page from four list requests sent as one group. When the group
 * succeeds, loadData combines the results into a fixed list: the first banner, a page of three
 * feature apps, a page of three recommended apps headed by a second banner, and a page of two more
 * banners. The four registered item factories then display these entries. If any part is short or
 * missing, the empty hint is shown instead, and a failure shows a retry hint that runs loadData
 * again.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.FreeNovelItemFactory;
import com.syrimex.market.adapter.itemfactory.NovelBannerItemFactory;
import com.syrimex.market.adapter.itemfactory.NovelRecommendHistoryItemFactory;
import com.syrimex.market.adapter.itemfactory.NovelRecommendItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppPage;
import com.syrimex.market.model.Banner;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.BannerListRequest;
import com.syrimex.market.net.request.FeatureAppListRequest;
import com.syrimex.market.net.request.ShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;

@PageName(value = "CategoryBook")
public class NovelActivity extends BaseActivity2 {

    private ListView listView;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_novel);
        // Reuses the list fragment layout; its refresh layout is disabled below because this page
        // has no refresh handler.
        setContentView(R.layout.fragment_list);

        listView = (ListView) findViewById(R.id.list_listFragment_content);
        hintView = (HintView) findViewById(R.id.hint_listFragment_hint);
        findViewById(R.id.refresh_listFragment_refresh).setEnabled(false);

        loadData();
    }

    public final void loadData() {
        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getBaseContext(), new ResponseListener<Object[]>() {

            @Override
            public void onSuccess(Object[] results) {
                // Results are read by position, matching the order in which the requests are added
                // below: banner 604, features 603, features 602, banner 605.
                AppListResponse bannerResponse = (AppListResponse) results[0];
                AppListResponse featureResponse = (AppListResponse) results[1];
                AppListResponse recommendResponse = (AppListResponse) results[2];
                AppListResponse banner2Response = (AppListResponse) results[3];

                // every section must be complete, otherwise the empty hint is shown
                ArrayList items = null;
                // The first banner heads the list; the feature page is only added when at least
                // three apps came back, since exactly the first three are copied.
                if (bannerResponse.items != null
                        && bannerResponse.items.size() > 0) {

                    items = new ArrayList<Object>();

                    items.add(bannerResponse.items.get(0));
                    if (featureResponse.items != null
                            && featureResponse.items.size() >= 3) {

                        AppPage appPage = new AppPage();
                        appPage.total = 1;
                        appPage.relatedApps = new ArrayList<>();
                        for (int i = 0; i < 3; i++) {
                            appPage.relatedApps.add((AppInfo) featureResponse.items.get(i));
                        }
                        items.add(appPage);

                        // Example of the all-or-nothing rule: with 3 features, 3 recommendations
                        // and 1 second banner but only 2 banners from the first request, the check
                        // at the deepest level fails and items is reset to null, so the empty hint
                        // is shown although the earlier sections were built.
                        if (recommendResponse.items != null
                                && recommendResponse.items.size() >= 3
                                && banner2Response.items != null
                                && banner2Response.items.size() > 0) {

                            AppPage headerAppPage = new AppPage();
                            headerAppPage.total = 2;
                            headerAppPage.header = (Banner) banner2Response.items.get(0);
                            headerAppPage.relatedApps = new ArrayList<>();
                            for (int i = 0; i < 3; i++) {
                                headerAppPage.relatedApps.add((AppInfo) recommendResponse.items.get(i));
                            }
                            items.add(headerAppPage);

                            // Indexes 1 and 2 of the first banner response fill the footer page,
                            // so three banners are needed in all, counting the one at the top.
                            if (bannerResponse.items.size() >= 3) {
                                AppPage footerAppPage = new AppPage();
                                footerAppPage.total = 3;
                                footerAppPage.items = new ArrayList<>();
                                footerAppPage.items.add((Banner) bannerResponse.items.get(1));
                                footerAppPage.items.add((Banner) bannerResponse.items.get(2));
                                items.add(footerAppPage);
                            } else {
                                items = null;
                            }
                        } else {
                            items = null;
                        }
                    } else {
                        items = null;
                    }

                }

                // items is also null when the first banner list is null or empty, so this branch
                // covers that case too.
                if (items != null) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(items);
                    adapter.addFactory(new NovelBannerItemFactory(NovelActivity.this));
                    adapter.addFactory(new FreeNovelItemFactory(NovelActivity.this));
                    adapter.addFactory(new NovelRecommendItemFactory(NovelActivity.this));
                    adapter.addFactory(new NovelRecommendHistoryItemFactory(NovelActivity.this));
                    listView.setAdapter(adapter);

                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_novel_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // The error view's click retries the whole group, starting again from the loading
                // hint.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });

        ShowListRequest bannerRequest = new BannerListRequest(getBaseContext(), 604, null);
        // Size 3 because the list uses banner items 0, 1 and 2.
        bannerRequest.size = 3;
        requestGroup.addRequest2(bannerRequest);

        ShowListRequest req603 = new FeatureAppListRequest(getBaseContext(), 603, null);
        // Three apps are requested to match the three copied into the feature page.
        req603.size = 3;
        requestGroup.addRequest2(req603);

        ShowListRequest req602 = new FeatureAppListRequest(getBaseContext(), 602, null);
        req602.size = 3;
        requestGroup.addRequest2(req602);

        ShowListRequest banner605Request = new BannerListRequest(getBaseContext(), 605, null);
        // Only one banner is requested since only the first heads the recommended page.
        banner605Request.size = 1;
        requestGroup.addRequest2(banner605Request);

        requestGroup.commitFor(this);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);
        simpleToolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}

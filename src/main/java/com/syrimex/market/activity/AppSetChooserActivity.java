/*
 * Lists the user's own app sets and recommended app sets so that one can be picked and handed back
 * to the calling screen. loadAppSets sends both list requests as one group and builds a single
 * mixed list, putting a ListState title entry before each non-empty group and that group's AppSet
 * items after it. Tapping a set's operation returns a trimmed copy as the "appSet" result and
 * finishes; tapping the item itself opens its detail page.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppSetItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetTitleItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.ListState;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserAppSetListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑选择页面
 */
@PageName(value = "commentAppSetChooser")
public class AppSetChooserActivity extends BaseActivity2 implements AppSetItemFactory.OnAppSetActionListener, AppSetTitleItemFactory.AppSetTitleListener {

    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_appset);
        setTitle(R.string.title_comment_choose_appSet);

        listView = (ListView) findViewById(R.id.list_userAppSet);
        hintView = (HintView) findViewById(R.id.hint_userAppSet);

        loadAppSets();
    }

    /**
     * 加载专辑数据
     */
    private void loadAppSets() {
        hintView.newLoadingBuilder().show();

        // A single onSuccess receives both results together, so the list is built only once both
        // requests have answered; onError offers a retry that reloads both.
        SelroVanRequestGroup commandGroup = new SelroVanRequestGroup(this, new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] objects) {
                /* 从执行结果中分别提取出两个接口的结果 */
                AppListResponse myAppSetResponse = (AppListResponse) objects[0];
                // The code treats index 0 as the request added first, sent with true, as the
                // user's own sets, and index 1, sent with false, as the recommended ones.
                AppListResponse recommendedAppSetResponse = (AppListResponse) objects[1];

                /* 准备存放所有专辑的列表 */
                List<Object> appSets = new ArrayList<Object>();

                // Each group is added only when non-empty, and its ListState entry goes first so a
                // title row is drawn above it; own sets pass through AppSet.assignAccount, and
                // recommended ones are added as returned.
                if (myAppSetResponse != null && myAppSetResponse.items != null && myAppSetResponse.items.size() > 0) {
                    appSets.add(new ListState(ListState.MODE_LIST, false, true));
                    appSets.addAll(AppSet.assignAccount(AppSetChooserActivity.this, myAppSetResponse.items));
                }

                if (recommendedAppSetResponse != null && recommendedAppSetResponse.items != null && recommendedAppSetResponse.items.size() > 0) {
                    appSets.add(new ListState(ListState.MODE_GRID, false, true));
                    appSets.addAll(recommendedAppSetResponse.items);
                }

                /* 显示列表 */
                if (appSets.size() > 0) {
                    // Example: 2 own sets and 0 recommended give 3 entries, one ListState and two
                    // AppSets; when both groups are empty the size is 0 and the empty hint is
                    // shown instead.
                    adapter = new me.evdanor.adapter.ItemListAdapter(appSets);
                    adapter.addFactory(new AppSetItemFactory(AppSetChooserActivity.this, 3));
                    adapter.addFactory(new AppSetTitleItemFactory(AppSetChooserActivity.this));
                    listView.setAdapter(adapter);

                    hintView.hide(false);
                }
                /* 没有专辑则显示空提示 */
                else {
                    hintView.newEmptyBuilder(getString(R.string.hint_comment_choose_appSet_empty)).show();
                }
            }

            @Override
            public void onError(RequestError requestError) {
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAppSets();
                    }
                });
            }
        });
        // Each request gets a null listener because the group's listener above handles both
        // results.
        commandGroup.addRequest2(new UserAppSetListRequest(this, getFeatureToken(), true, null));
        commandGroup.addRequest2(new UserAppSetListRequest(this, getFeatureToken(), false, null));
        commandGroup.commitFor(this);
    }

    @Override
    public final void onSelectionChanged(List<AppSet> selectedAppSets) {

    }

    /**
     * 选择某个专辑,将其返回给调用页面
     */
    @Override
    public final void onOperationClick(AppSet appSet) {
        // Only the id and the icon fields are copied into a fresh AppSet, so the result carries
        // just those fields.
        AppSet newAppSet = new AppSet();
        newAppSet.appSetId = appSet.appSetId;
        newAppSet.icon1 = appSet.icon1;
        newAppSet.icon2 = appSet.icon2;
        newAppSet.icon3 = appSet.icon3;
        newAppSet.iconState = appSet.iconState;

        Intent intent = new Intent();
        intent.putExtra("appSet", newAppSet);
        setResult(RESULT_OK, intent);

        // The stat is submitted before finish() so it is sent while the page is still active.
        StatFactory.createEvent("comment_appSet_choose").submit(this);
        finish();
    }

    /**
     * 通用的专辑列表中点击了某个专辑,跳转去查看
     */
    @Override
    public final void onItemClick(int position, AppSet appSet) {
        // Opens the detail page for the tapped set without ending the chooser, so the user can
        // come back and pick.
        startActivity(AppSetDetailActivity.createIntent(this, appSet.appSetId));
    }

    /**
     * 点击专辑标题item的编辑按钮时回调
     */
    @Override
    public final void onEditClick(int editPosition) {

    }

    /**
     * 点击专辑标题item的创建按钮时回调
     */
    @Override
    public final void onCreateClick() {
    }

    /**
     * 点击专辑标题item的收藏按钮时回调
     */
    @Override
    public final void onFavoriteButtonClick() {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}

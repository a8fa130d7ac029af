/*
 * Shows a user's profile page as one scrolling list. Header rows for profile, honors, news,
 * activity and dividers sit above a data list of created and favorited app sets. The rows are
 * registered hidden in initData. initListeners then fills them, either from the signed-in account
 * or after one grouped request. Honors, news and both app-set lists are always requested, and the
 * profile too when viewing someone else. The single success callback reads each response by its
 * position in the group and shows only the sections that returned data. Returning from an app-set
 * detail with RESULT_OK re-requests just the two app-set lists and rebuilds the data list in
 * place.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.adapter.itemfactory.DividerItemFactory;
import com.syrimex.market.adapter.itemfactory.EmptySimpleItemFactory;
import com.syrimex.market.adapter.itemfactory.HonorsItemFactory;
import com.syrimex.market.adapter.itemfactory.MyDynamicItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsImagesItemFactory;
import com.syrimex.market.adapter.itemfactory.SelectableAppSetItemFactory;
import com.syrimex.market.adapter.itemfactory.SimpleLoadMoreFactory;
import com.syrimex.market.adapter.itemfactory.SimpleTitleItemFactory;
import com.syrimex.market.adapter.itemfactory.UserInfoItemFactory;
import com.syrimex.market.eventbus.AccountInfoChangedEvent;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.fragment.UserInfoEditFragment;
import com.syrimex.market.fragment.UserNewsListFragment;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.TitleList;
import com.syrimex.market.model.UserLevel;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserAcquiredHonorListRequest;
import com.syrimex.market.net.request.UserAppSetListRequest;
import com.syrimex.market.net.request.UserInfoRequest;
import com.syrimex.market.net.request.UserNewsListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.RecyclerScrollProgressListener;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerHeaderFooterItem;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registered for the event bus, so onEvent receives account changes while the page is alive;
 * skinned with a transparent toolbar that darkens as the list scrolls.
 */
@AutoRegister
@SkinConfig(type = SkinType.TRANSPARENT)
public class UserInfoActivity extends TemplateActivity implements SelectableAppSetItemFactory.OnSelectableAppSetClickListener,
        MyDynamicItemFactory.MyDynamicListener, HonorsItemFactory.HonorsClickListener,
        NewsImagesItemFactory.NewsImagesCallback, UserInfoItemFactory.OnUserInfoClickListener {
    // Intent参数
    private static final String PARAM_REQUIRED_STRING_USER_NAME = "PARAM_REQUIRED_STRING_USER_NAME";
    /**
     * Divider placed after the activity row that separates the header block from the app-set list;
     * package-visible and toggled from both response callbacks.
     */
    RecyclerHeaderFooterItem appSetFooter;
    /**
     * Profile header; its data is an AccountInfo from the local account when viewing self, or from
     * the server response otherwise.
     */
    private RecyclerHeaderFooterItem userInfoSection;
    private RecyclerHeaderFooterItem honorSection;
    private RecyclerHeaderFooterItem honorFooter;
    private RecyclerHeaderFooterItem newsSection;
    private RecyclerHeaderFooterItem newsFooter;
    private RecyclerHeaderFooterItem profileSection;
    private RecyclerView recyclerView;
    private HintView hintView;
    /**
     * Set only at the end of initData, after every header and factory is registered; the response
     * callbacks then use this field.
     */
    ItemRecyclerAdapter adapter;

    /**
     * Load-more footer shown while the self page waits for its grouped response, then hidden again
     * on success; on failure it is switched to its failed state instead.
     */
    private RecyclerHeaderFooterItem editFooter;

    private String userName;
    /**
     * True when the requested user name matches the signed-in account; decides the edit menu, the
     * request set, empty-hint wording and loading UI.
     */
    boolean isSelf;

    /**
     * The user name extra is required; isValidIntent reads it back with no fallback.
     */
    public static Intent createIntent(Context context, String userName) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(PARAM_REQUIRED_STRING_USER_NAME, userName);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        userName = intent.getStringExtra(PARAM_REQUIRED_STRING_USER_NAME);
        //当前显示自己的信息
        isSelf = isSafeToShow() && userName.equals(getFeatureInfo().userName);
        // Other users' pages open only where visiting them is allowed.
        return isSelf || PrefsHelper.getBoolean2(getBaseContext(), null, "allow_visit_other_user", false);
    }

    @Override
    public final void initViews() {
        // Reuses the generic recycler layout; its pull-to-refresh is disabled below because this
        // page reloads only through its own requests.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_recyclerActivity_content);
        hintView = (HintView) findViewById(R.id.hint_recyclerActivity_hint);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_recyclerActivity);

        // The title stays empty until a nickname is known, from the account or from the response.
        setTitle(null);
        refreshLayout.setEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // 监听滚动事件，滚动时改变工具栏样式
        RecyclerScrollProgressListener scrollListener = new RecyclerScrollProgressListener() {
            @Override
            public final void onProgressChanged(float progress) {
                toolbarHelper.setScrollProgress(progress, false, true);
            }
        };
        // Progress is measured over the toolbar height plus 56dp. With a 56dp toolbar at density 3
        // this is 168 + 168 = 336px of scroll before the toolbar reaches full progress.
        scrollListener.headerOffset = getToolbar().getLayoutParams().height + DensityUtil.dpToPx(getBaseContext
                (), 56);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public final void initData() {
        // Page event name differs between owner and visitor so the two views are counted apart.
        logPageEvent(isSelf ? "SelfUserInfo" : "OtherUserInfo");
        if (isSelf) {
            getToolbar().addMenu(new SimpleMenu(getBaseContext())
                    .setIcon(FontDrawable.Icon.EDIT)
                    .setTitle(getString(R.string.text_edit))
                    .setOnItemClickListener(new SimpleMenu.ItemClickListener() {
                        @Override
                        public final void onClick(SimpleMenu menuItem) {
                            StatFactory.createEvent("edit").submit(getBaseContext());
                            startActivity(FragmentContainerActivity.createIntent(UserInfoActivity.this, getString(R.string.arr_account_center_personal_info), new UserInfoEditFragment()));
                        }
                    }));
        }

        // Starts with no data list; the app-set rows arrive later through setDataList in the
        // response callback.
        ItemRecyclerAdapter adapter = new ItemRecyclerAdapter((List) null);
        userInfoSection = adapter.addHeaderItem(new UserInfoItemFactory(this), null);
        userInfoSection.setVisible(false);
        // 荣誉
        honorSection = adapter.addHeaderItem(new HonorsItemFactory(isSelf, this), null);
        honorSection.setVisible(false);
        honorFooter = adapter.addHeaderItem(new DividerItemFactory(), DividerItemFactory.DividerData.forList());
        honorFooter.setVisible(false);
        // 动态
        newsSection = adapter.addHeaderItem(new NewsImagesItemFactory(this), null);
        newsSection.setVisible(false);
        newsFooter = adapter.addHeaderItem(new DividerItemFactory(), DividerItemFactory.DividerData.forList());
        newsFooter.setVisible(false);
        // The activity row starts with an empty item and is made visible once the grouped request
        // succeeds.
        profileSection = adapter.addHeaderItem(new MyDynamicItemFactory(this), new MyDynamicItemFactory.MyDynamicItem());
        profileSection.setVisible(false);
        // 专辑
        appSetFooter = adapter.addHeaderItem(new DividerItemFactory(), DividerItemFactory.DividerData.forModule());
        appSetFooter.setVisible(false);
        // These factories render the mixed data list built in onSuccess: app sets, section titles,
        // empty placeholders and module dividers.
        adapter.addItemFactory(new SelectableAppSetItemFactory(this));
        adapter.addItemFactory(new SimpleTitleItemFactory());
        adapter.addItemFactory(new EmptySimpleItemFactory());
        adapter.addItemFactory(new DividerItemFactory());
        editFooter = adapter.addFooterItem(new SimpleLoadMoreFactory(null));
        editFooter.setVisible(false);
        // Honor data has not been set yet at this point, so both honor rows remain hidden until
        // the response arrives.
        honorSection.setVisible(honorSection.itemData != null);
        honorFooter.setVisible(honorSection.itemData != null);
        recyclerView.setAdapter(this.adapter = adapter);
    }

    @Override
    public final void initListeners() {
        if (isSelf) {
            AccountInfo accountInfo = getFeatureInfo();
            setTitle(accountInfo.nickName);
            userInfoSection.setData(accountInfo);
            userInfoSection.setVisible(true);
            editFooter.setVisible(true);
            // Resets the toolbar to its unscrolled look now that the profile header is visible.
            toolbarHelper.setScrollProgress(0, false, true);
        } else {
            hintView.newLoadingBuilder().show();
        }
        SelroVanRequestGroup group = new SelroVanRequestGroup(getBaseContext(), new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public final void onSuccess(Object response) {
                // Indices follow the order requests are added below: 0 honors, 1 news, 2 created
                // sets, 3 favorited sets, and 4 the profile, present only for visitors.
                Object[] responseArray = (Object[]) response;
                TitleList honors = (TitleList) responseArray[0];
                AppListResponse news = (AppListResponse) responseArray[1];
                AppListResponse createAppSets = (AppListResponse) responseArray[2];
                AppListResponse favAppSets = (AppListResponse) responseArray[3];
                AccountInfo userInfo = null;
                if (!isSelf) {
                    userInfo = (AccountInfo) responseArray[4];
                }
                // A visitor page with no profile is treated as empty as a whole, even if the other
                // lists came back.
                if (!isSelf && userInfo == null) {
                    hintView.newEmptyBuilder(getString(R.string.hint_visitorCenter_empty)).show();
                    return;
                }
                // Change notifications are switched off while many rows are toggled, then one
                // notifyDataSetChanged refreshes everything before re-enabling them.
                adapter.notifyOnChange = false;
                if (!isSelf && userInfo != null) {
                    setTitle(userInfo.nickName);
                    userInfoSection.setData(userInfo);
                    userInfoSection.setVisible(true);
                }
                boolean currentHonor = false;
                //荣誉
                if (honors != null && honors.titles != null && honors.titles.size() > 0) {
                    currentHonor = true;
                }
                if (currentHonor) {
                    // Reverses the honor list in place, so the last title returned is shown first.
                    Collections.reverse(honors.titles);
                    honorSection.setData(honors);
                }
                honorSection.setVisible(currentHonor);
                honorFooter.setVisible(currentHonor);

                boolean currentNews = false;
                //动态
                if (news != null && news.list != null
                        && news.list.size() > 0) {
                    currentNews = true;
                }
                if (currentNews) {
                    newsSection.setData(news.list);
                }
                newsSection.setVisible(currentNews);
                newsFooter.setVisible(currentNews);
                // The activity row is shown on every successful load, whether or not other
                // sections have data.
                profileSection.setVisible(true);
                //专辑
                List<Object> appSetDataList = new ArrayList<>();
                appSetDataList.add(new SimpleTitleItemFactory.SimpleTitle(getString(R.string.text_appsetTitle_selfCreate)));
                if (createAppSets != null && createAppSets.list != null && createAppSets.list.size() > 0) {
                    appSetDataList.addAll(createAppSets.list);
                } else {
                    appSetDataList.add(new EmptySimpleItemFactory.EmptySimpleData(getString(isSelf
                            ? R.string.text_appsetMessage_emtpyCreate
                            : R.string.text_appsetMessage_emtpyCreateForVisitor)));
                }
                appSetDataList.add(DividerItemFactory.DividerData.forModule());

                appSetDataList.add(new SimpleTitleItemFactory.SimpleTitle(getString(R.string.text_appsetTtile_favorite)));
                if (favAppSets != null && favAppSets.list != null && favAppSets.list.size() > 0) {
                    appSetDataList.addAll(favAppSets.list);
                } else {
                    appSetDataList.add(new EmptySimpleItemFactory.EmptySimpleData(getString(isSelf
                            ? R.string.text_appsetMessage_emtpyFavorite
                            : R.string.text_appsetMessage_emtpyFavoriteForVisitor)));
                }
                appSetFooter.setVisible(appSetDataList.size() > 0);
                adapter.setDataList(appSetDataList);

                // The owner's pending footer is hidden once real content is in place.
                if (isSelf) {
                    editFooter.setVisible(false);
                }
                adapter.notifyDataSetChanged();
                adapter.notifyOnChange = true;

                // Only visitors had the loading hint, so only they need it hidden.
                if (!isSelf) {
                    hintView.hide(false);
                }
            }

            @Override
            public void onError(RequestError requestError) {
                // The owner already sees a header, so only the footer shows failure; a visitor
                // gets the empty hint over the whole page.
                if (isSelf) {
                    adapter.loadMoreFailed();
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_visitorCenter_empty)).show();
                }
            }
        });
        group.addRequest2(new UserAcquiredHonorListRequest(getBaseContext(), userName));
        // Only three news items are requested; the full list opens through onMoreClick.
        SelroVanListRequest userNewsRequest = new UserNewsListRequest(getBaseContext(), userName, null);
        userNewsRequest.pageSize = 3;
        group.addRequest2(userNewsRequest);
        group.addRequest2(new UserAppSetListRequest(getBaseContext(), userName, true, null));
        group.addRequest2(new UserAppSetListRequest(getBaseContext(), userName, false, null));
        if (!isSelf) {
            group.addRequest2(new UserInfoRequest(getBaseContext(), userName));
        }
        group.commitFor(this);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_recycler;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollRecyclerToTop(recyclerView);
    }

    @Override
    public final void onItemClick(AppSet appSet) {
        boolean mySelf = appSet.account != null && appSet.account.userName != null && appSet.account.userName.equals(userName);
        StatFactory.createEventWithString(mySelf ? "myAppSet" : "collectAppSet", appSet.id).submit(getBaseContext());
        startActivityForResult(AppSetDetailActivity.createIntent(getBaseContext(), appSet.id), 1);
    }

    @Override
    public final void onMoreClick2() {
        if (isSelf) {
            StatFactory.createEventWithString("myHonors", userName).submit(this);
            startActivity(HonorListActivity.createIntent(getBaseContext()));
        }
    }

    @Override
    public final void onHonorClick(final UserLevel honors) {
        ToastUtils.showLongToast(getBaseContext(), honors.description);
    }

    @Override
    public final void onMoreClick() {
        StatFactory.createEventWithString("composeArticles", "").submit(getBaseContext());
        startActivity(FragmentContainerActivity.createIntent(this, getString(R.string.text_news), UserNewsListFragment.newInstance(userName)));
    }

    @Override
    public final void onActionClick() {
        StatFactory.createEventWithString("myHistory", "").submit(getBaseContext());
        startActivity(UserDynamicActivity.createIntent(getBaseContext(), userName));
    }

    @Override
    public final void onPortraitClick(AccountInfo accountInfo) {
        StatFactory.createEventWithString("userPortrait", userName).submit(this);
        String showUrl = accountInfo.bigAvatarUrl;
        if (TextUtils.isEmpty(showUrl) && !TextUtils.isEmpty(accountInfo.avatarUrl)) {
            showUrl = accountInfo.avatarUrl;
        }
        if (!TextUtils.isEmpty(showUrl)) {
            ImageViewerActivity.startWithArray(this, new String[]{showUrl}, 0);
        }
    }

    @Override
    public final void onBackgroundClick(AccountInfo info) {
        StatFactory.createEventWithString("userBackground", userName).submit(this);
        String showUrl = info.backgroundUrl;
        if (!TextUtils.isEmpty(showUrl)) {
            ImageViewerActivity.startWithArray(this, new String[]{showUrl}, 0);
        }
    }

    @Subscribe
    public void onEvent(AccountInfoChangedEvent temp) {
        if (isSelf) {
            AccountInfo accountInfo = getFeatureInfo();
            setTitle(accountInfo.nickName);
            if (userInfoSection != null) {
                userInfoSection.setData(accountInfo);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            SelroVanRequestGroup group = new SelroVanRequestGroup(getBaseContext(), new ResponseListener() {
                @SuppressWarnings("unchecked")
                @Override
                public final void onSuccess(Object response) {
                    Object[] responseArray = (Object[]) response;

                    // Reuses the adapter's existing list when there is one, clearing it so the
                    // header rows keep their state and only the app-set part is rebuilt with the
                    // same title, placeholder and divider layout as the first load.
                    List<Object> appSetDataList = adapter.dataList;
                    if (appSetDataList == null) {
                        appSetDataList = new ArrayList<>();
                        adapter.setDataList(appSetDataList);
                    } else {
                        appSetDataList.clear();
                    }
                    appSetDataList.add(new SimpleTitleItemFactory.SimpleTitle(getString(R.string.text_appsetTitle_selfCreate)));
                    AppListResponse createAppSets = (AppListResponse) responseArray[0];
                    if (createAppSets != null && createAppSets.list != null && createAppSets.list.size() > 0) {
                        appSetDataList.addAll(createAppSets.list);
                    } else {
                        appSetDataList.add(new EmptySimpleItemFactory.EmptySimpleData(getString(isSelf
                                ? R.string.text_appsetMessage_emtpyCreate
                                : R.string.text_appsetMessage_emtpyCreateForVisitor)));
                    }
                    appSetDataList.add(DividerItemFactory.DividerData.forModule());
                    appSetDataList.add(new SimpleTitleItemFactory.SimpleTitle(getString(R.string.text_appsetTtile_favorite)));
                    AppListResponse favAppSets = (AppListResponse) responseArray[1];
                    if (favAppSets != null && favAppSets.list != null && favAppSets.list.size() > 0) {
                        appSetDataList.addAll(favAppSets.list);
                    } else {
                        appSetDataList.add(new EmptySimpleItemFactory.EmptySimpleData(getString(isSelf
                                ? R.string.text_appsetMessage_emtpyFavorite
                                : R.string.text_appsetMessage_emtpyFavoriteForVisitor)));
                    }
                    appSetFooter.setVisible(appSetDataList.size() > 0);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(RequestError requestError) {
                }
            });
            group.addRequest2(new UserAppSetListRequest(getBaseContext(), userName, true, null));
            group.addRequest2(new UserAppSetListRequest(getBaseContext(), userName, false, null));
            group.commitFor(this);
        }
    }
}

/*
 * Builds the account centre's app-set page as one mixed list. In order it holds a list-mode state
 * item, the favourite-app total, the sets from the first set request, a grid-mode state item, then
 * the sets from the second request. The three requests run as a group, and their results are read
 * in the order they were added. Clicks start the create, manage, detail or favourite-app screens.
 * A RESULT_OK return for request codes 1, 2 or 3 drops the adapter and calls endExternalProcess.
 * The set opened last is kept so that a later CounterHolder event matching its id can uncheck it.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.activity.AppSetCreateActivity;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.activity.AppSetManageActivity;
import com.syrimex.market.activity.MyCollectListActivity;
import com.syrimex.market.adapter.itemfactory.AppSetCollectItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetTitleItemFactory;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.CounterHolder;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.ListState;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CollectAppListRequest;
import com.syrimex.market.net.request.UserAppSetListRequest;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@PageName(value = "AccountCenterAppSet")
@AutoRegister
public class UserAppSetListFragment extends SelroVanFragment implements AppSetCollectItemFactory.AppSetCollectListener, AppSetItemFactory.OnAppSetActionListener, AppSetTitleItemFactory.AppSetTitleListener {
    private ListView listView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter listAdapter;
    /**
     * Set opened by the latest onItemClick; onEvent compares incoming counts with its id.
     */
    private AppSet selectedSet;

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_userAppSet);
        hintView = (HintView) findChildView(R.id.hint_userAppSet);

        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        return listAdapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(listAdapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        hintView.newLoadingBuilder().show();
        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] results) {
                // Results follow the addRequest2 order below: favourite apps first, then the two
                // set lists.
                AppListResponse myCollectListResponse = (AppListResponse) results[0];
                AppListResponse myAppSetListResponse = (AppListResponse) results[1];
                AppListResponse collectAppSetListResponse = (AppListResponse) results[2];
                List<Object> mixed = new ArrayList<>();

                // The list opens with a ListState in list mode, placed ahead of the total and the
                // first request's sets.
                mixed.add(new ListState(ListState.MODE_LIST, false, false));

                if (myCollectListResponse != null && myCollectListResponse.list != null && myCollectListResponse.list.size() >= 0) {
                    // Only the response's total goes into the list, as an Integer item; its app
                    // entries are never added.
                    mixed.add(myCollectListResponse.getTotal());
                }else if (myCollectListResponse != null && myCollectListResponse.getTotal() == 0){ // 总数为0也添加
                    mixed.add(myCollectListResponse.getTotal());
                }

                if (myAppSetListResponse != null && myAppSetListResponse.list != null && myAppSetListResponse.list.size() > 0) {
                    // Sets from the first set request pass through AppSet.assignAccount before
                    // they are added.
                    mixed.addAll(AppSet.assignAccount(getActivity(), myAppSetListResponse.list));
                }

                // A grid-mode ListState is added in both branches. Its second argument is true
                // only when the second set request returned no sets, in which case nothing follows
                // it.
                if (collectAppSetListResponse != null && collectAppSetListResponse.list != null && collectAppSetListResponse.list.size() > 0) {
                    mixed.add(new ListState(ListState.MODE_GRID, false, false));
                    mixed.addAll(collectAppSetListResponse.list);
                } else {
                    mixed.add(new ListState(ListState.MODE_GRID, true, false));
                }
                listAdapter = new me.evdanor.adapter.ItemListAdapter(mixed);
                listAdapter.addFactory(new AppSetCollectItemFactory(UserAppSetListFragment.this));
                listAdapter.addFactory(new AppSetItemFactory(UserAppSetListFragment.this, 1));
                listAdapter.addFactory(new AppSetTitleItemFactory(UserAppSetListFragment.this));
                beginExternalProcess();
            }

            @Override
            public void onError(RequestError error) {
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        });

        CollectAppListRequest request = new CollectAppListRequest(getActivity(), null);
        // Only getTotal() of this response is read in onSuccess.
        request.pageSize = 0;
        requestGroup.addRequest2(request);

        // The two set requests share the feature id and differ in their boolean argument and
        // selectable flag; they fill results[1] and results[2].
        UserAppSetListRequest request1 = new UserAppSetListRequest(getActivity(), getFeatureId(), true, null);
        requestGroup.addRequest2(request1);

        UserAppSetListRequest request2 = new UserAppSetListRequest(getActivity(), getFeatureId(), false, null);
        request2.selectable = true;
        requestGroup.addRequest2(request2);

        requestGroup.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onCreateClick() {
        AppSetCreateActivity.startFromFragment(this);
        StatFactory.createEvent("createMyAppSet").submit(getActivity());
    }

    @Override
    public void onSelectionChanged(List<AppSet> selectedAppSetList) {

    }

    @Override
    public void onFavoriteButtonClick() {
        // Jumps to the app-set list and then finishes the hosting activity.
        new JumpAction(getString(R.string.jump_type_appsetList)).jump(getActivity(), "AccountCenterAppSet", null);
        getActivity().finish();
    }

    @Override
    public void onOperationClick(AppSet appSet) {

    }

    @Override
    public void onEditClick(int listMode) {
        // List mode uses request code 1 and grid mode code 2; any other mode starts nothing and
        // logs nothing.
        if (listMode == ListState.MODE_LIST) {
            AppSetManageActivity.startForResult(getActivity(), this, 1);
            StatFactory.createEvent("editMyAppSet").submit(getActivity());
        } else if (listMode == ListState.MODE_GRID) {
            AppSetManageActivity.startForResult(getActivity(), this, 2);
            StatFactory.createEvent("editFavoriteAppSet").submit(getActivity());
        }
    }

    @Override
    public void onItemClick(int inListPosition, AppSet appSet) {
        AccountInfo accountInfo = getFeatureConfig();
        // The event name depends on whether the set's account user name equals the one in the
        // feature config. A null account or null config counts as another user's set.
        if (appSet.account != null && accountInfo != null && accountInfo.userName.equals(appSet.account.userName)) {
            StatFactory.createEventWithString("myAppSet", appSet.appSetId + "").submit(getActivity());
        } else {
            StatFactory.createEventWithString("collectAppSet", appSet.appSetId + "").submit(getActivity());
        }

        // Request code 3 makes a RESULT_OK return from the detail screen clear and reload the
        // list. The set is remembered after the start call.
        startActivityForResult(AppSetDetailActivity.createIntent(getActivity(), appSet.appSetId), 3);

        selectedSet = appSet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, or any other request code, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Reload the list after returning from any screen started for a result
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                    // Clearing the adapter makes isViewReady false before endExternalProcess runs.
                    listAdapter = null;
                    endExternalProcess();
                    break;
            }
        }
    }

    @Override
    public void onHeaderClick() {
        // Shares request code 1 with the list-mode edit, so a RESULT_OK return from either screen
        // clears the list the same way.
        startActivityForResult(new Intent(getActivity(), MyCollectListActivity.class), 1);
        StatFactory.createEvent("myFavoriteApps").submit(getActivity());
    }

    @Subscribe
    public void onEvent(CounterHolder event) {
        // The event's count is matched against the selected set's id. The adapter check skips
        // events that arrive before a list exists or after it was cleared for a reload.
        if(listAdapter != null && selectedSet != null && event.count == selectedSet.appSetId) {
            selectedSet.checked = false;
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_user_appset;
    }
}

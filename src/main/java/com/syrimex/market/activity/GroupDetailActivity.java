/*
 * Shows a group's details as a list. The GroupDetail arrives as a serializable extra, and without
 * it the activity finishes. loadData fetches the group's apps, logs their item ids when the list
 * is non-empty, and builds an adapter with the group as a header item followed by one row per app;
 * errors offer a retry. Header and member clicks log stat events and open the full app list or a
 * user's page, and an OK result for request code 18 returns to GroupContentActivity with
 * clear-top.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GroupDetailHeaderItemFactory;
import com.syrimex.market.adapter.itemfactory.GroupDetailItemFactory;
import com.syrimex.market.fragment.GroupAppListFragment;
import com.syrimex.market.log.IdLogEvent;
import com.syrimex.market.log.LoadListLogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.GroupDetail;
import com.syrimex.market.model.GroupUser;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.GroupAppListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

import java.util.List;

import org.json.JSONArray;

@PageName(value="GroupDetail")
public class GroupDetailActivity extends BaseActivity2 implements GroupDetailItemFactory.GroupDetailItemClickListener,GroupDetailHeaderItemFactory.GroupDetailHeaderClickListener {
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    private ListView listView;
    private String fromPage;

    /**
     * Matched in onActivityResult; an OK result with this code sends the user back to the group's
     * content page.
     */
    private final int requestCode=18;

    //圈子信息
    private GroupDetail groupInfo;

    /**
     * Finishes before any view setup when the group extra is missing, so loadData never runs
     * without a group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        groupInfo=(GroupDetail) intent.getSerializableExtra("group");
        fromPage=intent.getStringExtra("from_page");

        if (groupInfo==null ){
            finish();
            return;
        }

        setTitle(R.string.title_groupDetail);
        setContentView(R.layout.activity_group_detail);

        hintView = (HintView) findViewById(R.id.hint_groupDetail_hint);
        listView= (ListView) findViewById(android.R.id.list);
        loadData();
    }

    private void loadData() {
        hintView.newLoadingBuilder().show();

        // Uses the nested group's id, so groupInfo.group must be non-null by this point.
        final SelroVanListRequest request=new GroupAppListRequest(getBaseContext(),groupInfo.group.id, new ResponseListener() {
            @Override
            public void onSuccess(Object o) {
                final AppListResponse response= (AppListResponse) o;
                // For a non-empty list, logs a session event whose itemlist parameter is a JSON
                // array of each app's itemId, for example [101,102].
                if (response.list!=null&& response.list.size()>0){
                    LoadListLogEvent logEvent = StatFactory.createSession();
                    List list = response.list;
                    JSONArray itemArray = new NullSafeJsonArray();
                    if (list != null) {
                        for (AppInfo app : (List<AppInfo>) list) {
                            itemArray.put(app.itemId);
                        }
                    }
                    logEvent.setParam("itemlist", itemArray.toString());
                    logEvent.submit(getBaseContext());
                }
                // The adapter is built even for an empty list, so the header with the group info
                // still shows.
                adapter=new me.evdanor.adapter.ItemListAdapter(response.list);
                adapter.addHeaderItem(new GroupDetailHeaderItemFactory(GroupDetailActivity.this),groupInfo);
                adapter.addFactory(new GroupDetailItemFactory(GroupDetailActivity.this));
                listView.setAdapter(adapter);
                hintView.hide(false);
            }

            @Override
            public void onError(RequestError requestError) {
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }
        });
        request.pageSize=10;
        request.commitFor(this);
    }

    /**
     * Once the adapter exists, redraws the rows each time the activity resumes; before the first
     * load this does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the group as a serializable extra that onCreate reads back; a null group makes the
     * new activity finish at once.
     */
    public static void start(Activity activity, GroupDetail groupDetail, String fromPage) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupDetailActivity.class);
        //原始页面
        intent.putExtra("from_page",fromPage);
        //圈子原始数据
        intent.putExtra("group",groupDetail);
        activity.startActivity(intent);
    }


    @Override
    public final void onItemClick(int position) {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * Logs the tapped user's name and row position, then opens that user's page by user name.
     */
    @Override
    public final void onMemberClick(int position,GroupUser userInfo) {
        IdLogEvent idLogEvent = StatFactory.createEvent("activeUser");
        idLogEvent.setParam("subpage", userInfo.userName);
        idLogEvent.submit(getBaseContext());
        StatFactory.createEventBuilder("groupDetail").addParam("userHeaderClick",position).send(getBaseContext());
        startActivity(UserInfoActivity.createIntent(getBaseContext(),userInfo.userName));
    }

    /**
     * Logs a 'more' event with the group id, then opens the full group app list fragment in a
     * container activity under the app list title.
     */
    @Override
    public final void onHeaderClick(GroupDetail groupDetail) {
        StatFactory.createEventWithInt("more",groupDetail.group.id).submit(getBaseContext());
        StatFactory.createEventBuilder("groupDetail").addParam("groupDetailCheckAll","check_all").send(getBaseContext());
        startActivity(FragmentContainerActivity.createIntent(this,getString(R.string.title_groupAppList),GroupAppListFragment.newInstance(groupDetail.group.id)));

    }

    /**
     * Only an OK result with request code 18 reopens GroupContentActivity for this group and the
     * original from page, clearing the activities above it.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (reqCode == requestCode) {
                GroupContentActivity.startClearTop(this,groupInfo.group.id,fromPage);
            }
        }
    }
}

/*
 * Lets the user pick one group from a grid and returns the choice to the calling screen. The
 * caller may pass the currently checked group id, which is handed to the item factory. All groups
 * are fetched in one request. A click on a group returns its id and name with RESULT_OK; clearing
 * the selection returns RESULT_OK without data. Loading starts in initListeners, which the error
 * hint also calls to retry.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.adapter.itemfactory.GroupChooserItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.GroupInfoListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.widget.HintView;

@PageName(value = "GroupListChooser")
public class GroupChooserActivity extends TemplateActivity implements GroupChooserItemFactory.OnGroupChooserListener {
    public static final String PARAM_OPTIONAL_INT_CHECKED_GROUP_ID = "PARAM_OPTIONAL_INT_CHECKED_GROUP_ID";

    public static final String RETURN_REQUIRED_INT_CHECKED_GROUP_ID = "RETURN_REQUIRED_INT_CHECKED_GROUP_ID";
    public static final String RETURN_REQUIRED_STRING_CHECKED_GROUP_NAME = "RETURN_REQUIRED_STRING_CHECKED_GROUP_NAME";

    /**
     * Stays -1 when the caller passes no id.
     */
    private int checkedGroupId = -1;
    private GridView gridView;
    private HintView hintView;
    private me.evdanor.adapter.ItemListAdapter adapter;

    public static Intent createIntent(Context context, int checkedGroupId) {
        Intent intent = new Intent(context, GroupChooserActivity.class);
        intent.putExtra(PARAM_OPTIONAL_INT_CHECKED_GROUP_ID, checkedGroupId);
        return intent;
    }

    @Override
    public boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // Uses the field's current value as the default, so a missing extra leaves -1; every
        // intent is accepted.
        checkedGroupId = intent.getIntExtra(PARAM_OPTIONAL_INT_CHECKED_GROUP_ID, checkedGroupId);
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_grid;
    }

    @Override
    public void initViews() {
        hintView = (HintView) findViewById(R.id.hint_gridActivity_hint);
        gridView = (GridView) findViewById(R.id.grid_gridActivity_content);
    }

    @Override
    public void initData() {
        // 设置标题
        setTitle(R.string.title_groupChooser);
    }

    @Override
    public void initListeners() {
        // Each call, including a retry, shows the loading hint and sends a new request.
        hintView.newLoadingBuilder().show();

        SelroVanListRequest request = new GroupInfoListRequest(getBaseContext(), new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // A missing or empty list shows the empty hint and leaves the grid without an
                // adapter.
                if (response != null && response.list != null && response.list.size() != 0) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                    // The factory gets the checked id and this activity as its
                    // OnGroupChooserListener, so clicks come back to onGroupClick or
                    // onSelectionCleared.
                    adapter.addFactory(new GroupChooserItemFactory(checkedGroupId, false, GroupChooserActivity.this));
                    gridView.setAdapter(adapter);

                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_chooseGroupDialog_empty)).show();
                }
            }

            @Override
            public void onError(RequestError volleyError) {
                volleyError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initListeners();
                    }
                });
            }
        });
        // Asks for up to 999 groups in a single page; no further pages are ever requested.
        request.pageSize = 999;
        request.commitFor(this);
    }

    @Override
    public void onGroupClick(GroupInfo groupInfo) {
        Intent intent = new Intent();
        // Both return extras are set on this path, matching their REQUIRED names.
        intent.putExtra(RETURN_REQUIRED_INT_CHECKED_GROUP_ID, groupInfo.id);
        intent.putExtra(RETURN_REQUIRED_STRING_CHECKED_GROUP_NAME, groupInfo.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSelectionCleared() {
        // No data intent is sent, so the caller sees RESULT_OK with null data and must treat that
        // as no group chosen.
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void scrollToTop() {
        // Hands the grid to the list scroll helper to bring it back to the top.
        ScrollToTopHelper.scrollListToTop(gridView);
    }
}

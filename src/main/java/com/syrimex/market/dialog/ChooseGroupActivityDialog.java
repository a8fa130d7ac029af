/*
 * Lets the user pick one group from a list fetched with GroupInfoListRequest and returns its id
 * and name to the caller. initViews builds the frame and buttons. setListeners then shows a
 * loading hint and sends the request, and the error hint can retry it. The grid's item factory
 * reports selection changes through onGroupClick and onSelectionCleared, which keep checkedGroupId
 * and checkedGroupName in step. Confirm returns a result only when the list loaded and both values
 * are set.
 */
package com.syrimex.market.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.IntentDialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GroupChooserItemFactory;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.request.GroupInfoListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.skin.Skinnable;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.MaxHeightLinearLayout;

@PageHistoryDisabled
@Skinnable
public class ChooseGroupActivityDialog extends IntentDialogActivity implements View.OnClickListener,
        GroupChooserItemFactory.OnGroupChooserListener {
    private GridView groupGrid;
    private me.evdanor.adapter.ItemListAdapter groupAdapter;
    private HintView hintView;
    /**
     * Id of the picked group; 0 means none, and confirm accepts only values above 0.
     */
    private int checkedGroupId;
    private String checkedGroupName;

    @Override
    public final boolean checkIntent(Intent intent) {
        // Without the extra the current field value (0 on a new instance) is kept; every intent is
        // accepted.
        checkedGroupId = intent.getIntExtra("PARAM_OPTIONAL_INT_CHECKED_GROUP_ID", checkedGroupId);
        return true;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final int getLayoutId() {
        // Uses the same frame layout as the exit warning dialog; the chooser content is inflated
        // into it in initViews.
        return R.layout.dialog_app_china;
    }

    @Override
    public final void initViews() {
        // The chooser content must be inflated before the grid and hint view lookups below, which
        // search the whole window.
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.layout_dialog_content);
        //noinspection ConstantConditions
        LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_content_choose_group, contentLayout);
        this.groupGrid = (GridView) findViewById(R.id.list_necessary_content);
        this.hintView = (HintView) findViewById(R.id.hint_necessary_hint);

        TextView titleText = (TextView) findViewById(R.id.text_dialog_title);
        TextView confirmText = (TextView) findViewById(R.id.button_dialog_confirm);
        TextView cancelText = (TextView) findViewById(R.id.button_dialog_cancel);
        titleText.setText(R.string.title_dialogSyncToGroup);
        confirmText.setText(R.string.button_dialogSyncToGroup_confirm);
        confirmText.setClickable(false);
        cancelText.setText(R.string.button_dialogSyncToGroup_cancel);


        // The cast requires the content container to be a MaxHeightLinearLayout; turning off its
        // height limit and giving it weight 1 lets the grid fill the space left in the tall
        // window.
        MaxHeightLinearLayout dialogLayout = (MaxHeightLinearLayout) contentLayout;
        dialogLayout.limitHeight = false;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        layoutParams.weight = 1;
        dialogLayout.setLayoutParams(layoutParams);

        confirmText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        outsideTouchIgnored = false;
    }

    @Override
    public final void setListeners() {
        // Loads the data despite the method name; the error hint's retry calls this method again,
        // which shows loading and sends a fresh request.
        this.hintView.newLoadingBuilder().show();
        SelroVanListRequest request = new GroupInfoListRequest(getBaseContext(), new ResponseListener<AppListResponse<GroupInfo>>() {
            @Override
            public void onSuccess(AppListResponse<GroupInfo> response) {
                // Only a non-empty list creates the adapter; on an empty or null list groupAdapter
                // stays null, so confirm just closes.
                if (response != null && response.list != null && response.list.size() > 0) {
                    groupAdapter = new me.evdanor.adapter.ItemListAdapter(response.list);
                    // The factory gets the group id from the intent, but checkedGroupName is set
                    // only by onGroupClick, so a preselected group must be tapped before confirm
                    // will return it.
                    groupAdapter.addFactory(new GroupChooserItemFactory(checkedGroupId, true, ChooseGroupActivityDialog.this));
                    groupGrid.setAdapter(groupAdapter);
                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_chooseGroupDialog_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setListeners();
                    }
                });
            }
        });
        // Asks for up to 999 groups in a single page; no further pages are requested.
        request.pageSize = 999;
        request.commitFor(this);
    }

    @Override
    public final int getWindowHeight() {
        // Example: on a 1920 px tall screen the window is 1728 px high.
        return (int) (ScreenUtils.getScreenHeight(this) * 0.9f);
    }

    @Override
    public final void onGroupClick(GroupInfo group) {
        // Both values are stored together so confirm can check that a group was picked.
        checkedGroupId = group.id;
        checkedGroupName = group.name;
    }

    @Override
    public final void onSelectionCleared() {
        // Resetting to 0 and null makes confirm refuse until another group is tapped.
        checkedGroupId = 0;
        checkedGroupName = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dialog_cancel:
                // Cancel still reports RESULT_OK, but with no data intent, so callers can tell the
                // two apart only by the missing data.
                setResult(RESULT_OK, null);
                finish();
                break;
            case R.id.button_dialog_confirm:
                // With no adapter (still loading, failed or empty) confirm closes without setting
                // a result.
                if (groupAdapter != null) {
                    if (!TextUtils.isEmpty(checkedGroupName) && checkedGroupId > 0) {
                        Intent intent = new Intent();
                        // The id goes in as an int extra and the name as a String extra, so
                        // readers must use the matching getters.
                        intent.putExtra("RETURN_REQUIRED_STRING_CHECKED_GROUP_ID", checkedGroupId);
                        intent.putExtra("RETURN_REQUIRED_INT_CHECKED_GROUP_NAME", checkedGroupName);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showLongToast(getBaseContext(), R.string.toast_dialogSyncToGroup_select);
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the dialog is closed through its buttons
    }
}

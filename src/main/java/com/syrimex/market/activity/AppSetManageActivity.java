/*
 * Lets the user pick app sets from a list and, after a confirm dialog, send one batch request that
 * either deletes them or removes them from favorites, chosen by an int type passed in the
 * launching intent. onCreate reads the type, wires the action button, fills the per-type strings
 * and then calls loadList, which fetches the sets and binds them through an adapter with an
 * AppSetItemFactory. The factory reports selection changes to onSelectionChanged, which stores
 * them in selectedItems and updates the button. The confirm handler sends selectedItems with
 * deleteAction. On success the activity returns RESULT_OK and finishes, so the fragment that
 * called startForResult can react.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppSetItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetDeleteRequest;
import com.syrimex.market.net.request.UserAppSetListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;

import java.util.List;

@PageName(value = "appSetManage")
public class AppSetManageActivity extends BaseActivity2 implements AppSetItemFactory.OnAppSetActionListener{
    /**
     * Intent key for the mode; only 1 (delete own sets) and 2 (cancel favorites) have handling,
     * and a missing extra reads as -1.
     */
    public static final String EXTRA_TYPE = "extra_type";

    private ListView listView;
    private HintView hintView;

    private TextView deleteButton;
    /**
     * Set by the type switch; loadList only checks whether it equals the own-sets action to choose
     * which list to request.
     */
    private String listAction;
    String deleteAction;
    String dialogTitle;
    String dialogMessage;
    String progressMessage;
    ProgressDialog progressDialog;
    String successToast;
    String failureToast;
    private String emptyHint;

    /**
     * Holds the list reference last passed to onSelectionChanged; the button handler reads it and
     * sends it as the request payload.
     */
    List<AppSet> selectedItems;

    private me.evdanor.adapter.ItemListAdapter adapter;

    private int type;
    String statName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appset_manage);

        boolean parseSuccess = false;
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(EXTRA_TYPE, -1);
            if (type != -1) {
                parseSuccess = true;
            }
        }
        // finish() does not leave onCreate, so the rest of this method still runs; with type -1
        // neither switch case matches.
        if (!parseSuccess) {
            finish();
        }

        setTitle(R.string.title_appSetManage);

        listView = (ListView) findViewById(R.id.listview_appsetManage_list);
        hintView = (HintView) findViewById(R.id.hintview_appsetManage_hint);

        deleteButton = (TextView) findViewById(R.id.button_appsetManage_delete);
        // The button starts with its count-less label and disabled, and stays so until a non-empty
        // selection arrives.
        deleteButton.setText(getButtonText(0));
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the selection check in case a click arrives while nothing is selected.
                if (selectedItems == null || selectedItems.size() <= 0) {
                    return;
                }

                MessageDialog.Builder builder = new MessageDialog.Builder(AppSetManageActivity.this);
                builder.title = dialogTitle;
                builder.message = dialogMessage;
                builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        String message = progressMessage;
                        // One progress dialog is reused across confirmations: created on first
                        // use, and only given the new message afterwards.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.showProgress(AppSetManageActivity.this, message);
                        } else {
                            progressDialog.setMessage(message);
                        }
                        progressDialog.show();

                        // Sends the current selection with the mode's delete action; both
                        // callbacks dismiss the progress dialog before reporting.
                        new AppSetDeleteRequest(AppSetManageActivity.this, getFeatureKey(), deleteAction, selectedItems, new ResponseListener() {
                            @Override
                            public void onSuccess(Object o) {
                                BaseResponse baseResponse = (BaseResponse) o;
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // A null response or one that is not successful only shows the
                                // failure toast, and the screen stays open so the user can try
                                // again.
                                if (baseResponse != null && baseResponse.isSuccess()) {
                                    ToastUtils.show(getBaseContext(), successToast);
                                    // RESULT_OK tells the launching fragment that sets changed
                                    // before this screen closes.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtils.show(getBaseContext(),failureToast);
                                }
                            }

                            @Override
                            public void onError(RequestError error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                error.showMessage(AppSetManageActivity.this);
                            }
                        }).commitFor(AppSetManageActivity.this);

                        // The confirm event is logged when the request is sent, not when it
                        // completes.
                        StatFactory.createEventBuilder(statName).addParam("buttonClick", "confirm").send(AppSetManageActivity.this);
                        return false;
                    }
                });
                builder.setCancelButton(R.string.cancel, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        StatFactory.createEventBuilder(statName).addParam("buttonClick", "cancel").send(AppSetManageActivity.this);
                        return false;
                    }
                });
                builder.show();

                // Logged each time the dialog opens, so opens can be compared with the confirm and
                // cancel events.
                StatFactory.createEventBuilder(statName).addParam("show", "true").send(AppSetManageActivity.this);
            }
        });

        // Must run before loadList, which reads listAction and emptyHint, and before any confirm,
        // which reads the dialog, progress and toast strings.
        switch (type) {
            case 1:
                listAction = "set.list.byusername";
                deleteAction = "set.delete";
                dialogTitle = getString(R.string.title_appSetManage_dialog_delete);
                dialogMessage = getString(R.string.message_appSetManage_dialog_delete);
                progressMessage = getString(R.string.message_appSetEdit_progress_deleting);
                successToast = getString(R.string.toast_appSetEdit_delete_success);
                failureToast = getString(R.string.toast_appSetEdit_delete_failure);
                emptyHint = getString(R.string.hint_appSetManage_delete_empty);
                statName = "DeleteAppset";
                break;
            case 2:
                listAction = "set.favorites.byusername";
                deleteAction = "set.favorite.deletes";
                dialogTitle = getString(R.string.title_appSetManage_dialog_cancel_collect);
                dialogMessage = getString(R.string.message_appSetManage_dialog_cancel_collect);
                progressMessage = getString(R.string.message_appSetManage_progress_cancel_collect);
                successToast = getString(R.string.toast_appSetManage_cancel_collect_success);
                failureToast = getString(R.string.toast_appSetManage_cancel_collect_failure);
                emptyHint = getString(R.string.hint_appSetManage_cancel_collect_empty);
                statName = "CancelFavoriteAppset";
                break;
        }

        loadList();
    }

    /**
     * Builds the button label for the current mode. For example, type 1 with 3 selected uses the
     * delete-with-count string formatted with 3, while 0 or a negative size uses the plain label.
     * Any type other than 1 or 2 returns the empty string.
     */
    private String getButtonText(int selectSize) {
        String text = "";
        switch (type) {
            case 1:
                if (selectSize <= 0) {
                    text = getString(R.string.button_appSetEdit_delete);
                } else {
                    text = getString(R.string.button_appSetEdit_delete_with_count, selectSize);
                }
                break;
            case 2:
                if (selectSize <= 0) {
                    text = getString(R.string.text_collect_cancel);
                } else {
                    text = getString(R.string.text_collect_cancel_with_count, selectSize);
                }
                break;
        }

        return text;
    }

    private void loadList() {
        // The loading state shows until the response arrives; only a non-empty result hides the
        // hint view.
        hintView.newLoadingBuilder().show();

        // The boolean is true only in mode 1, whose list action is the own-sets listing, and false
        // for favorites.
        UserAppSetListRequest request = new UserAppSetListRequest(this, getFeatureToken(), "set.list.byusername".equals(listAction), new ResponseListener() {
            @Override
            public void onSuccess(Object o) {
                AppListResponse appListResponse = (AppListResponse) o;
                // A null response, a null list and an empty list all fall through to the mode's
                // empty hint.
                if (appListResponse != null && appListResponse.list != null && appListResponse.list.size() > 0) {
                    // Each successful load builds a new adapter that replaces the previous one,
                    // and this activity is passed to the factory as its action listener.
                    AppSetManageActivity.this.adapter = new me.evdanor.adapter.ItemListAdapter(appListResponse.list);
                    AppSetManageActivity.this.adapter.addFactory(new AppSetItemFactory(AppSetManageActivity.this,2));
                    listView.setAdapter(adapter);
                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(emptyHint).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // The error view's retry click calls loadList again, which shows the loading state
                // again before requesting.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadList();
                    }
                });
            }
        });
        request.commitFor(AppSetManageActivity.this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * Item clicks and operation clicks do nothing on this screen; only selection changes drive it.
     */
    @Override
    public void onItemClick(int position, AppSet appSet) {
    }

    @Override
    public void onOperationClick(AppSet appSet) {
    }

    /**
     * Replaces the stored selection and syncs the button: a non-empty list enables it with a count
     * label (for example 2 gives the with-count text for 2), while null or empty disables it with
     * the plain label.
     */
    @Override
    public void onSelectionChanged(List<AppSet> selectedList) {
        selectedItems = selectedList;

        // Checked because the factory could report before onCreate has found the button.
        if (deleteButton != null) {
            if (selectedItems != null && selectedItems.size() > 0) {
                deleteButton.setText(getButtonText(selectedList.size()));
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setText(getButtonText(0));
                deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * Started through the fragment, so the result comes back to that fragment's onActivityResult
     * with request code 1. The context is only used to build the intent.
     */
    public static void startForResult(Context context, Fragment fragment, int type) {
        Intent intent = new Intent(context, AppSetManageActivity.class);
        intent.putExtra(AppSetManageActivity.EXTRA_TYPE, type);
        fragment.startActivityForResult(intent, 1);
    }
}

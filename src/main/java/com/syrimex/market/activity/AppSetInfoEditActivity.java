/*
 * Lets an app set's owner change its name and description and saves them with AppSetUpdateRequest.
 * onCreate finishes when no set arrives, and otherwise pre-fills both fields. Saving starts either
 * from the toolbar finish item or from the confirm button of the dialog that a back press shows
 * when isModified is true. Both paths run the same checks, show a reused progress dialog, send the
 * update and, on success, return the server's set under "appset" with RESULT_OK. Unchanged input
 * closes without a request, and over-long input is refused with a toast.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetUpdateRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.WordLimitHintEdit;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.io.Serializable;

@PageName(value = "appSetInfoUpdate")
public class AppSetInfoEditActivity extends BaseActivity2 {

    WordLimitHintEdit nameEdit;
    WordLimitHintEdit descriptionEdit;
    /**
     * Built lazily by whichever save path runs first, then shared by both.
     */
    ProgressDialog progressDialog;

    AppSet appSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appset_info_edit);

        Intent intent = getIntent();
        if (intent != null) {
            appSet = (AppSet) intent.getSerializableExtra("appset");
        }

        if (!(appSet != null)) {
            finish();
            return;
        }

        disableSwipeBack();
        setTitle(R.string.title_appSetInfoEdit);

        nameEdit = (WordLimitHintEdit) findViewById(R.id.WordLimitHintEdit_appsetInfoEdite_name);
        descriptionEdit = (WordLimitHintEdit) findViewById(R.id.WordLimitHintEdit_appsetInfoEdite_description);

        nameEdit.setText(appSet.name);
        // A null or empty description leaves the field as laid out, and isModified then compares
        // it against "".
        if (!TextUtils.isEmpty(appSet.description)) {
            descriptionEdit.setText(appSet.description);
        }
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);

        toolbar.addMenuItem(new SimpleMenu(getBaseContext()).setTextRes(R.string.menu_appSetInfoEdit_finish)
                        .setClickListener(new SimpleMenu.ItemClickListener() {

            @Override
            public void onClick(SimpleMenu menu) {
                // Either field over its limit blocks saving, before the modified check runs.
                if (!nameEdit.isWithinLimit() || !descriptionEdit.isWithinLimit()) {
                    ToastUtils.show(AppSetInfoEditActivity.this, getString(R.string.toast_appSetInfoEdit_long_not_match));
                    return;
                }

                // Nothing changed, so the screen closes with no request and no result.
                if (!isModified()) {
                    finish();
                    return;
                }

                // 显示加载状态
                String createMsg = getString(R.string.message_appSetInfoEdit_progress_modify);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AppSetInfoEditActivity.this);
                    progressDialog.setTitle(null);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(null);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(createMsg);
                progressDialog.show();

                // The update is keyed by getFeatureKey() and the set's id. The name and
                // description are read again at send time.
                String featureKey = getFeatureKey();
                new AppSetUpdateRequest(AppSetInfoEditActivity.this, featureKey, appSet.appSetId,
                        nameEdit.getText(), descriptionEdit.getText(), new ResponseListener<BaseResponse<AppSet>>() {
                    @Override
                    public void onSuccess(BaseResponse<AppSet> response) {
                        // 隐藏加载提示
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Success needs a successful response with data. Both failure branches
                        // keep the screen open so the input is not lost.
                        if (response != null && response.isSuccess() && response.data != null) {
                            ToastUtils.show(getBaseContext(), R.string.toast_appSetInfoEdit_success);
                            Intent data = new Intent();
                            // The cast picks the Serializable putExtra overload. "appset" is the
                            // key AppSetDescriptionActivity forwards to its own caller.
                            data.putExtra("appset", (Serializable) response.data);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else if (response != null && !TextUtils.isEmpty(response.message)) {
                            // 更新失败，提示失败原因
                            ToastUtils.show(AppSetInfoEditActivity.this, response.message);
                        } else {
                            // 更新失败，没有原因时提示默认信息
                            ToastUtils.show(AppSetInfoEditActivity.this, R.string.toast_appSetInfoEdit_failure);
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        // 隐藏加载提示
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        error.showMessage(AppSetInfoEditActivity.this);
                    }
                }).commitFor(AppSetInfoEditActivity.this);

            }
        }));
    }

    /**
     * 点击系统返回按钮执行此方法
     */
    @Override
    public void onBackPressed() {
        // Only unsaved changes trigger the save prompt; otherwise back behaves as usual.
        if (isModified()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle2(R.string.title_appSetInfoEdit_dialog_save);
            builder.setMessage(R.string.message_appSetInfoEdit_dialog_save);
            builder.setConfirmButton(R.string.button_appSetInfoEdit_dialog_save_ok, new MessageDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(MessageDialog dialog, View button) {
                    // Same limit check as the finish item, so over-long text is refused from this
                    // path too.
                    if (!nameEdit.isWithinLimit() || !descriptionEdit.isWithinLimit()) {
                        ToastUtils.show(AppSetInfoEditActivity.this, getString(R.string.toast_appSetInfoEdit_long_not_match));
                        return true;
                    }

                    if (!isModified()) {
                        finish();
                        return true;
                    }

                    // 显示加载状态
                    String createMsg = getString(R.string.message_appSetInfoEdit_progress_modify);
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppSetInfoEditActivity.this);
                        progressDialog.setTitle(null);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(null);
                        progressDialog.setCanceledOnTouchOutside(false);
                    }
                    progressDialog.setMessage(createMsg);
                    progressDialog.show();

                    String featureKey = getFeatureKey();
                    // Same update request and result handling as the toolbar finish item.
                    new AppSetUpdateRequest(AppSetInfoEditActivity.this, featureKey, appSet.appSetId,
                            nameEdit.getText(), descriptionEdit.getText(), new ResponseListener<BaseResponse<AppSet>>() {
                        @Override
                        public void onSuccess(BaseResponse<AppSet> response) {
                            // 隐藏加载提示
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (response != null && response.isSuccess() && response.data != null) {
                                ToastUtils.show(getBaseContext(), R.string.toast_appSetInfoEdit_success);
                                Intent data = new Intent();
                                data.putExtra("appset", (Serializable) response.data);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            } else if (response != null && !TextUtils.isEmpty(response.message)) {
                                // 更新失败，提示失败原因
                                ToastUtils.show(AppSetInfoEditActivity.this, response.message);
                            } else {
                                // 更新失败，没有原因时提示默认信息
                                ToastUtils.show(AppSetInfoEditActivity.this, R.string.toast_appSetInfoEdit_failure);
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            // 隐藏加载提示
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            error.showMessage(AppSetInfoEditActivity.this);
                        }
                    }).commitFor(AppSetInfoEditActivity.this);
                    return true;
                }
            });

            builder.setCancelButton(R.string.button_appSetInfoEdit_dialog_save_cancel, new MessageDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(MessageDialog dialog, View button) {
                    // Discards the edits and closes without setting a result.
                    finish();
                    return true;
                }
            });

            MessageDialog messageDialog = builder.create();
            messageDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    final boolean isModified() {
        String editedName = nameEdit.getText();
        String editedDescription = descriptionEdit.getText();
        // A null description counts as "", so an empty field gives no change. Comparison is exact:
        // for example, "Tools" edited to "Tools " counts as modified.
        return !editedName.equals(appSet.name)
                || !editedDescription.equals(appSet.description != null ? appSet.description : "");
    }

    @Override
    public final void scrollToTop() {
    }
}

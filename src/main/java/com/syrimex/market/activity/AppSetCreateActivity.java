/*
 * Dialog-style screen that collects a name and an optional description, creates an app set on the
 * server and, when opened through startForResult, then adds the passed app to the new set with a
 * second request. onCreate reads the intent extras and binds the close and confirm buttons.
 * onClick checks the name locally, shows a reused progress dialog and chains the create request
 * into the optional add request. Each final response path dismisses the progress dialog if it is
 * showing, and only a successful path sets RESULT_OK and dismisses the screen. Close, submit
 * success and submit failure are each sent as stat events.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetAppAddRequest;
import com.syrimex.market.net.request.AppSetCreateRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.WordLimitHintEdit;

/**
 * 创建应用集合
 * 需要时创建成功后会请求服务器把当前应用添加到应用集合中去
 */
@PageName(value = "appSetCreate")
public class AppSetCreateActivity extends DialogActivity implements View.OnClickListener {
    /**
     * App read from the "asset" extra; it is used only when addMeanwhile is true, as the app to
     * put into the new set.
     */
    AppInfo sourceAppSet;
    /**
     * Read from "add_meanwhile" and true only when launched through startForResult; it decides
     * whether a successful create is followed by the add request.
     */
    boolean addMeanwhile;
    /**
     * Built lazily on the first submit and reused by every later submit of the same screen.
     */
    ProgressDialog progressDialog;

    private ImageView imageCloseButton;
    private WordLimitHintEdit nameEdit;
    private WordLimitHintEdit descriptionEdit;
    private TextView confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appset_create);
        outsideTouchIgnored = false;
        Intent intent = getIntent();
        sourceAppSet = (AppInfo) intent.getSerializableExtra("asset");
        addMeanwhile = intent.getBooleanExtra("add_meanwhile", false);
        // The double negation reduces to addMeanwhile && sourceAppSet == null. Asked to add an app
        // but given none, the screen dismisses itself before any view is bound. With add_meanwhile
        // false and no asset, the form is still shown.
        if (!(!addMeanwhile || (sourceAppSet != null))) {
            dismiss();
        } else {
            imageCloseButton = (ImageView) findViewById(R.id.imageview_createAppset_colse);
            nameEdit = (WordLimitHintEdit) findViewById(R.id.edit_createAppset_title);
            descriptionEdit = (WordLimitHintEdit) findViewById(R.id.edit_createAppset_description);
            confirmButton = (TextView) findViewById(R.id.button_createAppset_confirm);
            imageCloseButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }
    }

    /**
     * 关闭或确认创建
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_createAppset_colse:
                dismiss();
                StatFactory.createEvent("close").send(this);
                return;
            case R.id.button_createAppset_confirm:
                // An empty name is rejected locally and counted as submitFails; no request is
                // sent.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    ToastUtils.show(this, R.string.toast_appSetCreate_name_empty);
                    StatFactory.createEvent("submitFails").send(this);
                    return;
                }
                // Runs after the empty check, and the toast formats the field's maximum length
                // into its text.
                if (!nameEdit.isWithinLimit()) {
                    String msg = getString(R.string.toast_appSetCreate_name_too_long, nameEdit.getMaxLength());
                    ToastUtils.show(this, msg);
                    StatFactory.createEvent("submitFails").send(this);
                    return;
                }
                // The description may be empty and is sent as it is.
                String description = descriptionEdit.getText();
                String createMsg = getString(R.string.title_appSetCreate_progress_creating);
                // Back can cancel the dialog but an outside touch cannot; with a null cancel
                // listener, cancelling only hides it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle(null);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(null);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // The message is set on every submit because the dialog instance is reused.
                progressDialog.setMessage(createMsg);
                progressDialog.show();
                new AppSetCreateRequest(this, getAccountTicket(), nameEdit.getText(), description, new ResponseListener<BaseResponse<AppSet>>() {
                    public final void onSuccess(BaseResponse<AppSet> response) {
                        // 应用集合创建成功了，需要的话就请求服务器把当前应用添加到应用集合中去
                        if ((response != null) && response.isSuccess() && (response.data != null)) {
                            if (addMeanwhile) {
                                // Kept final so the nested callback can put the new set's name
                                // into the success toast.
                                final AppSet createdAppSet = response.data;
                                // The second request uses the same account ticket and the new
                                // set's id. The progress dialog stays up until this request
                                // answers.
                                new AppSetAppAddRequest(AppSetCreateActivity.this, getAccountTicket(), createdAppSet.appSetId, sourceAppSet, new ResponseListener<BaseResponse<Object>>() {
                                    @Override
                                    public void onSuccess(BaseResponse<Object> result) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // 添加应用到应用集合成功，提示用户并关闭此界面
                                        if (result != null && result.isSuccess()) {
                                            ToastUtils.show(AppSetCreateActivity.this, getString(R.string.toast_appSetCreate_add_success, createdAppSet.name));
                                            // This path returns no data intent, unlike the
                                            // create-only path, which returns the set under
                                            // "AppSetCreateActivity_appset". On either add-failure
                                            // branch the screen stays open.
                                            setResult(Activity.RESULT_OK);
                                            dismiss();
                                        } else if (result != null  && !TextUtils.isEmpty(result.message)){
                                            // 添加应用到应用集合失败，提示失败原因
                                            ToastUtils.show(AppSetCreateActivity.this, result.message);
                                        } else {
                                            // 添加应用到应用集合失败，没有原因时提示默认信息
                                            ToastUtils.show(AppSetCreateActivity.this, R.string.toast_appSetCreate_add_failure);
                                        }
                                    }

                                    @Override
                                    public final void onError(RequestError error) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // Unlike the outer onError, which shows a fixed failure
                                        // toast, this leaves the text to RequestError.
                                        error.showMessage(AppSetCreateActivity.this);
                                    }

                                }).commitFor(AppSetCreateActivity.this);
                            } else {
                                ToastUtils.show(AppSetCreateActivity.this, R.string.toast_appSetCreate_create_success);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // 需要先帮他跳转到详情页面，再关闭自己
                                startActivity(AppSetDetailActivity.createIntent(AppSetCreateActivity.this, response.data.appSetId));

                                // 创建成功了，不需要把当前应用添加到应用集合中去的话，就返回新建的对象，并关闭此界面
                                Intent data = new Intent();
                                data.putExtra("AppSetCreateActivity_appset", response.data);
                                setResult(Activity.RESULT_OK, data);
                                dismiss();
                            }
                            // Sent as soon as the create succeeds, even while the follow-up add
                            // request is still pending.
                            StatFactory.createEvent("submitSuccess").send(AppSetCreateActivity.this);
                        } else if (response != null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // 应用集合创建失败了，告诉用户失败原因
                            String text = response.message;
                            // Falls back to the fixed failure text when the server gives no
                            // message.
                            if (TextUtils.isEmpty(text)) {
                                text = getString(R.string.toast_appSetCreate_create_failure);
                            }
                            ToastUtils.show(AppSetCreateActivity.this, text);
                            StatFactory.createEvent("submitFails").send(AppSetCreateActivity.this);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.show(AppSetCreateActivity.this, R.string.toast_appSetCreate_create_failure);
                            StatFactory.createEvent("submitFails").send(AppSetCreateActivity.this);
                        }
                    }

                    @Override
                    public final void onError(RequestError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.show(AppSetCreateActivity.this, R.string.toast_appSetCreate_create_failure);
                        StatFactory.createEvent("submitFails").send(AppSetCreateActivity.this);
                    }

                }).commitFor(this);
            // After commitFor, control falls into the empty default and leaves the method.
            default:
        }
    }

    /**
     * 创建新的应用集合，并同时把指定应用添加到应用集合中去
     *
     * @param appInfo  要添加的应用
     */
    public static void startForResult(Activity activity, AppInfo appInfo) {
        // 要添加到应用集合中去的应用为空时不启动
        if (appInfo == null) {
            return;
        }
        // Request code 1; the extras use the keys onCreate reads, with add_meanwhile forced to
        // true.
        Intent intent = new Intent(activity, AppSetCreateActivity.class);
        intent.putExtra("asset", appInfo);
        intent.putExtra("add_meanwhile", true);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * No extras are passed, so addMeanwhile stays false and the created set comes back in the
     * result intent. Request code 2 lets the caller tell this result apart.
     */
    public static void startFromFragment(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AppSetCreateActivity.class), 2);
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }
}

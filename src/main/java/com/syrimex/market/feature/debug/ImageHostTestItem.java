/*
 * Developer option that runs a connectivity check against the image test hosts kept under
 * KEY_IMAGE_TEST_HOST, and lets those hosts be edited. A click splits the stored text at commas,
 * hands the hosts to NetChecker and shows a non-cancelable progress dialog. The check's callbacks
 * dismiss that dialog, and on success or failure they open a result dialog with the formatted
 * request result. refresh opens an edit dialog that normalizes and saves new host text, then
 * notifies the adapter so the description shows the new value.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.diagnostics.NetChecker;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.response.SuccessResponse;
import com.syrimex.market.util.AnimationUtil;
import com.syrimex.market.util.JsonFormatUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

import org.json.JSONObject;

/**
 * 图片服务器连接测试
 */

public final class ImageHostTestItem extends DeveloperOptionsBase {

    Activity activity;

    public ImageHostTestItem(Activity activity) {
        this.activity = activity;
    }

    /**
     * 标题头
     */
    @Override
    public final String getTitle() {
        return "图片服务器连接测试";
    }

    /**
     * 提示语
     */
    @Override
    public final CharSequence getHint() {
        return "长按修改测试 HOST";
    }

    /**
     * 正文内容
     */
    @Override
    public final CharSequence getDescription() {
        return DeveloperOptions.getUrlOption(activity, "KEY_IMAGE_TEST_HOST");
    }

    /**
     * refresh does not redraw the list directly; it opens the host edit dialog, and the adapter is
     * notified only after non-empty text is saved.
     */
    @Override
    public final void refresh(BaseAdapter adapter) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.title = "修改图片服务器测试HOST";
        HostEditDialog contentEditDialog = new HostEditDialog(adapter);
        builder.setContentLayout(R.layout.dialog_app_china_content_edit, contentEditDialog);
        builder.cancelText = "取消";
        builder.setConfirmButton("确定", contentEditDialog);
        builder.show();
    }

    final class HostEditDialog implements MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {

        private BaseAdapter adapter;
        private EditText hostEdit;
        private TextView hintView;

        public HostEditDialog(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void initView(View contentView) {
            hostEdit = (EditText) contentView.findViewById(R.id.edit_dialogContent);
            hintView = (TextView) contentView.findViewById(R.id.text_dialogContent_editHint);
            hostEdit.setHint("新的图片服务器测试HOST");
            hostEdit.setText(DeveloperOptions.getUrlOption(activity, "KEY_IMAGE_TEST_HOST"));
            hintView.setText("可用逗号分隔多个HOST");
            hintView.setVisibility(View.VISIBLE);
        }

        @Override
        public final boolean onButtonClick(MessageDialog dialog, View which) {
            final Editable editable = hostEdit.getEditableText();
            String newHost = editable.toString();
            // Blank input shakes the field and returns true without saving; any other text is
            // passed through StringUtils.normalize before it is stored.
            if (TextUtils.isEmpty(newHost)) {
                AnimationUtil.shake(hostEdit);
                ToastUtils.show(activity, "图片服务器测试HOST");
                return true;
            } else {
                String filteredHost = StringUtils.normalize(newHost);
                DeveloperOptions.setStringOption(activity, "KEY_IMAGE_TEST_HOST", filteredHost);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {

        // The dialog cannot be cancelled, so it stays open until one of the callbacks dismisses
        // it.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在测试...");
        dialog.setCancelable(false);

        // Each comma-separated piece becomes one host, e.g. "img1,img2" gives two.
        NetChecker checker = new NetChecker(DeveloperOptions.getUrlOption(activity, "KEY_IMAGE_TEST_HOST").split(","));
        checker.checkNetwork(activity, new NetChecker.CheckCallback() {
            @Override
            public final void onStart() {
                // onStart only swaps the progress text to the uploading message and does not
                // dismiss the dialog.
                dialog.setMessage("正在上传测试结果...");
            }

            @Override
            public final void onSkipped() {
                dialog.dismiss();
                ToastUtils.show(activity, "测试失败");
            }

            @Override
            public final void onSuccess(JSONObject requestResult, SuccessResponse response) {
                dialog.dismiss();
                // onSuccess marks the result as uploaded; the status shown is true only when the
                // response is non-null and its success flag is set.
                showTestResult(requestResult, true, response != null && response.success, null);
            }

            @Override
            public final void onFailure(JSONObject requestResult, RequestError error) {
                dialog.dismiss();
                // onFailure shows the error's message as the reason, and no status line.
                showTestResult(requestResult, false, false, error.message);
            }
        });
        dialog.show();
    }

    /**
     * uploaded picks both the title suffix and the first body line: the status for uploaded
     * results, the reason otherwise. The formatted request result follows in both cases.
     */
    private void showTestResult(JSONObject requestResult, boolean uploaded, boolean status, String reason) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.title = "测试完成" + (uploaded ? "（上传成功）" : "（上传失败）");
        builder.message = uploaded ? "状态：" + status + "\n\n" + JsonFormatUtil.format(requestResult) : "原因：" + reason + "\n\n" + JsonFormatUtil.format(requestResult);
        builder.confirmText = "确定";
        builder.show();
    }
}

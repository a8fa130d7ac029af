/*
 * Debug entry for web activity pages. A click opens WebActActivity with the URL stored under
 * KEY_WEB_ACT_URL, and refresh opens a MessageDialog to edit that URL; the hint ties this to a
 * long press. The inner WebActUrlEditor fills the dialog's edit box with the current URL. On
 * confirm it rejects empty input, normalizes and saves the URL, then notifies the adapter so the
 * description shows the new value.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.syrimex.market.R;
import com.syrimex.market.activity.WebActActivity;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.util.AnimationUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

/**
 * Web 活动测试
 */
public final class WebActTestItem extends DeveloperOptionsBase {

    /**
     * Package-private; read both here and by the inner editor through its outer instance.
     */
    Activity activity;

    public WebActTestItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem dataItem) {
        // Read at click time, so an edited URL takes effect on the next click.
        String testUrl = DeveloperOptions.getUrlOption(activity, "KEY_WEB_ACT_URL");
        WebActActivity.start(activity, testUrl);
    }

    @Override
    public final void refresh(BaseAdapter adapter) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.title = "修改 Web 活动测试 URL";

        // One editor object is both the content-inflation callback and the confirm listener, so
        // the EditText found in initView is the one onButtonClick reads.
        WebActUrlEditor editor = new WebActUrlEditor(adapter);
        builder.setContentLayout(R.layout.dialog_app_china_content_edit, editor);
        builder.cancelText = "取消";
        builder.setConfirmButton("确定", editor);

        builder.show();
    }

    @Override
    public final CharSequence getDescription() {
        return DeveloperOptions.getUrlOption(activity, "KEY_WEB_ACT_URL");
    }

    @Override
    public final String getTitle() {
        return "Web 活动测试";
    }

    @Override
    public final CharSequence getHint() {
        return "长按修改 URL";
    }

    /**
     * 用于编辑 Web 活动测试 URL
     */
    final class WebActUrlEditor implements MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {

        /**
         * Assigned only in initView, so the dialog content must be inflated before a confirm click
         * reaches onButtonClick.
         */
        private EditText urlEditText;

        private BaseAdapter adapter;

        public WebActUrlEditor(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void initView(View contentView) {
            urlEditText = (EditText) contentView.findViewById(R.id.edit_dialogContent);
            urlEditText.setHint("新的测试 URL");
            // Prefills the field with the currently stored URL so it can be edited in place.
            urlEditText.setText(DeveloperOptions.getUrlOption(activity, "KEY_WEB_ACT_URL"));
        }

        @Override
        public final boolean onButtonClick(MessageDialog dialog, View buttonView) {
            String url = urlEditText.getEditableText().toString();
            // Empty input shakes the field, shows a toast and returns true, unlike the success
            // path's false; nothing is saved.
            if (TextUtils.isEmpty(url)) {
                AnimationUtil.shake(urlEditText);
                ToastUtils.show(activity, "请输入测试 URL");
                return true;
            }
            url = StringUtils.normalizeUrl(url);
            DeveloperOptions.setStringOption(activity, "KEY_WEB_ACT_URL", url);
            // Refreshes the list so getDescription shows the saved URL.
            adapter.notifyDataSetChanged();
            return false;
        }
    }
}

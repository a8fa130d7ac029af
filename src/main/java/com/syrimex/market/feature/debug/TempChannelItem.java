/*
 * Edits a temporary store-channel override through ChannelUtils. A click opens an edit dialog.
 * ChannelEditor binds the field in initView and fills it with the saved channel. On confirm it
 * stores the trimmed text, or clears the override when the text is empty, then redraws the list so
 * the description shows the result.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.ChannelUtils;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

/**
 * 设置临时渠道号
 */
public final class TempChannelItem extends DeveloperTestItem {
    Activity activity;

    public TempChannelItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final String getTitle() {
        return "临时示例商店渠道号";
    }

    @Override
    public final CharSequence getDescription() {
        // Reads the saved channel on each call. A null or empty value shows the text meaning
        // "none".
        String channel = ChannelUtils.getTestSelroVanChannel(activity);
        return !TextUtils.isEmpty(channel) ? "当前临时示例商店渠道号: " + channel : "无";
    }

    @Override
    public final CharSequence getHint() {
        return "输入空字符删除";
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(activity);
        dialogBuilder.title = "临时示例商店渠道号";
        // One editor serves both callbacks, so onButtonClick reads the EditText that initView
        // bound.
        ChannelEditor channelEditor = new ChannelEditor(adapter);
        dialogBuilder.setContentLayout(R.layout.dialog_app_china_content_edit, channelEditor);
        dialogBuilder.cancelText = "取消";
        dialogBuilder.setConfirmButton("确定", channelEditor);
        dialogBuilder.show();
    }

    final class ChannelEditor implements MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {
        private EditText editText;
        private BaseAdapter adapter;

        public ChannelEditor(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void initView(View contentView) {
            // Looks up edit_dialogContent in the dialog_app_china_content_edit layout.
            // TempVersionItem uses the same layout and id.
            editText = (EditText) contentView.findViewById(R.id.edit_dialogContent);
            editText.setHint("临时示例商店渠道号");
            String channel = ChannelUtils.getTestSelroVanChannel(activity);
            editText.setText(channel);
        }

        @Override
        public final boolean onButtonClick(MessageDialog messageDialog, View view) {
            String text = StringUtils.trim(editText.getEditableText().toString());
            // An input that is empty after trimming clears the override by passing null. Only this
            // branch shows a toast. Storing a value is confirmed only by the updated description.
            if (TextUtils.isEmpty(text)) {
                ChannelUtils.setTestSelroVanChannel(activity, null);
                ToastUtils.show(activity, "已删除临时示例商店渠道号");
            } else {
                ChannelUtils.setTestSelroVanChannel(activity, text);
            }
            // Runs on both branches, so the row shows either the new channel or "none".
            adapter.notifyDataSetChanged();
            return false;
        }
    }
}

/*
 * Edits a temporary client version integer stored in the default prefs under "client.launch". The
 * description and the dialog both read it with -1 as the value for absent. On confirm, empty input
 * removes the key, numeric input is saved as an int, and input that fails to parse shakes the
 * field, shows a toast, and returns true without saving or redrawing.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.syrimex.market.R;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.util.AnimationUtil;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

/**
 * 设置临时版本号
 */
public final class TempVersionItem extends DeveloperTestItem {
    Activity activity;

    public TempVersionItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final String getTitle() {
        return "临时版本号";
    }

    @Override
    public final CharSequence getDescription() {
        int version = PrefsHelper.getInt2(activity, null, "client.launch", -1);
        // The -1 default marks "not set", so a stored value of -1 would also show as "none".
        return version != -1 ? "当前临时版本号: " + version : "无";
    }

    @Override
    public final CharSequence getHint() {
        return "输入空字符删除";
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(activity);
        dialogBuilder.title = "临时版本号";
        // One editor serves both callbacks, and the field read on confirm is the one initView
        // bound.
        VersionEditor versionEditor = new VersionEditor(adapter);
        dialogBuilder.setContentLayout(R.layout.dialog_app_china_content_edit, versionEditor);
        dialogBuilder.cancelText = "取消";
        dialogBuilder.setConfirmButton("确定", versionEditor);
        dialogBuilder.show();
    }

    final class VersionEditor implements MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {
        private EditText editText;
        private BaseAdapter adapter;

        VersionEditor(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void initView(View contentView) {
            editText = (EditText) contentView.findViewById(R.id.edit_dialogContent);
            editText.setHint("临时版本号");

            int version = PrefsHelper.getInt2(activity, null, "client.launch", -1);
            // Shows an empty field when nothing is stored, instead of the text "-1".
            editText.setText(version != -1 ? String.valueOf(version) : "");
            // Asks for a numeric keyboard. onButtonClick still parses the input and handles
            // failure itself.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        @Override
        public final boolean onButtonClick(MessageDialog messageDialog, View view) {
            String text = StringUtils.trim(editText.getEditableText().toString());
            if (TextUtils.isEmpty(text)) {
                // Removes the key instead of writing -1. After that, getInt2 falls back to its
                // default and the description shows "none".
                PrefsHelper.removeKeys(activity, null, new String[]{"client.launch"});
                ToastUtils.show(activity, "已删除临时版本号");
            } else {
                int version;
                try {
                    // Parsing fails on non-digit text such as "12a", and on values outside the int
                    // range such as "99999999999". Both cases go to the catch block.
                    version = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    AnimationUtil.shake(editText);
                    ToastUtils.show(activity, "版本号只能是纯数字");
                    // Returns true, unlike the false on the success paths. Nothing is saved and
                    // the adapter is not notified.
                    return true;
                }
                // Saves under the same "client.launch" key that getDescription and initView read.
                PrefsHelper.putInt(activity, null, "client.launch", version);
            }
            adapter.notifyDataSetChanged();
            return false;
        }
    }
}

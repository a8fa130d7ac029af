/*
 * Lets a developer replace the API host at runtime. A click opens a dialog with an edit field
 * framed by a scheme prefix and a fixed path suffix. HostEditor acts as both the content-inflated
 * callback and the confirm listener. initView has to run before onButtonClick, because that is
 * where the EditText gets bound. On confirm, the trimmed text goes into the static
 * ApiUrls.hostOverride, and the adapter is notified so the description shows the new base URL.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.util.StringUtils;

/**
 * 修改 HOST
 */
public final class HostEditItem extends DeveloperTestItem {
    private Activity activity;

    public HostEditItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final String getTitle() {
        return "修改 HOST";
    }

    @Override
    public final CharSequence getDescription() {
        // Asks ApiUrls for the base URL on each call. Refreshing the adapter after an edit is
        // therefore enough to update this text.
        return "当前地址：" + ApiUrls.getBaseUrl(activity);
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(activity);
        dialogBuilder.title = "修改 HOST";
        // One instance fills both roles, so the field bound in initView is the same one
        // onButtonClick reads.
        HostEditor hostEditor = new HostEditor(adapter);
        dialogBuilder.setContentLayout(R.layout.dialog_content_edit_part, hostEditor);
        dialogBuilder.cancelText = "取消";
        dialogBuilder.setConfirmButton("确定", hostEditor);
        dialogBuilder.show();
    }

    /**
     * An inner class, not static, because it is created per click and holds that click's adapter.
     */
    final class HostEditor implements MessageDialog.OnButtonClickListener, MessageDialog.OnContentInflatedListener {
        private EditText editText;
        private TextView prefixView;
        private TextView suffixView;
        private BaseAdapter adapter;

        public HostEditor(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void initView(View contentView) {
            editText = (EditText) contentView.findViewById(R.id.edit_dialogContentEditPart);
            prefixView = (TextView) contentView.findViewById(R.id.text_dialogContentEditPart_prefix);
            suffixView = (TextView) contentView.findViewById(R.id.text_dialogContentEditPart_suffix);

            // Tints the field background with the current skin's primary color, so the dialog
            // matches the active theme.
            int reservedColor = SkinManager.getCurrentSkin(contentView.getContext()).getPrimaryColor();
            Drawable drawable = DrawableTintUtil.getTintedDrawable(contentView.getResources(), R.drawable.bg_edit_dialog, reservedColor);
            editText.setBackgroundDrawable(drawable);

            prefixView.setText(String.format("%s://", ApiUrls.getScheme(prefixView.getContext())));
            // Fills the field with the current override, so confirming without changes writes the
            // same value back.
            editText.setText(ApiUrls.hostOverride);
            editText.setHint("接口 HOST");
            suffixView.setText(String.format("/%s", "market/api"));
        }

        @Override
        public final boolean onButtonClick(MessageDialog messageDialog, View view) {
            String hostOverride = StringUtils.trim(editText.getEditableText().toString());
            // Writes to a static field, so the change applies across the whole process. An input
            // that is blank after trimming is stored as the empty string, not cleared to null.
            ApiUrls.hostOverride = hostOverride;
            // Makes the list redraw, which makes getDescription read the base URL again with the
            // new override.
            adapter.notifyDataSetChanged();
            return false;
        }
    }
}

/*
 * Clickable entry that shows the stored GUID in its description and copies it to the clipboard on
 * click, with a toast repeating the copied value.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.util.ToastUtils;

/**
 * 用户信息测试，查看或复制 GUID
 */
public final class GuidInfoItem extends DeveloperTestItem {
    private Context context;
    private String guid;

    public GuidInfoItem(Context context) {
        this.context = context;
        // Read once at construction from the key uuid, so later changes to the stored value are
        // not reflected by this instance.
        guid = PrefsHelper.getString(context, null, "uuid", "");
        // A missing or empty value is shown and copied as the literal text null.
        if(TextUtils.isEmpty(guid)) {
            guid = "null";
        }
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem data) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(guid);
        ToastUtils.show(context, "已复制GUID：" + guid);
    }

    @Override
    public final CharSequence getDescription() {
        return "GUID: " + guid;
    }

    @Override
    public final String getTitle() {
        return "用户信息";
    }

    @Override
    public final CharSequence getHint() {
        return "点击复制GUID";
    }
}

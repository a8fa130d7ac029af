/*
 * Builds a debug entry that shows the Umeng channel values reported by ChannelUtils and copies one
 * of them to the clipboard. getDescription compares the getUmengChannelCached value with the
 * config and manifest values, and appendLine colors at most one of the lines. The two methods
 * share the highlightDone flag, so getDescription must clear it before its first append. A click
 * calls getUmengChannelCached again, puts the result on the clipboard and shows it in a toast.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.widget.BaseAdapter;

import com.syrimex.market.feature.ChannelUtils;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;

/**
 * 信息：友盟渠道信息
 */
public final class AllianceChannelInfoItem extends DeveloperTestItem {

    private Context context;
    /**
     * Set by appendLine once a line has been colored; it only has meaning within one
     * getDescription call, which clears it first.
     */
    private boolean highlightDone;

    public AllianceChannelInfoItem(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "友盟渠道信息";
    }

    @Override
    public CharSequence getDescription() {
        String umengChannel = ChannelUtils.getUmengChannelCached(context);

        String commentChannel = ChannelUtils.getUmengChannelFromConfig(context);
        String metaChannel = ChannelUtils.getUmengChannelFromManifest(context);

        // Cleared on every call; a flag left over from an earlier call would suppress both the
        // coloring and the fallback line.
        this.highlightDone = false;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The null check keeps equals off a null value, so with umengChannel null neither line
        // matches and the fallback below is added as "当前: null".
        appendLine(stringBuilder, "Comment: " + commentChannel, umengChannel != null && umengChannel.equals(commentChannel));
        stringBuilder.append("\n");
        appendLine(stringBuilder, "Meta: " + metaChannel, umengChannel != null && umengChannel.equals(metaChannel));
        // Example: if the cached value equals both the config and manifest values, only the
        // Comment line is colored and no 当前 line appears; if it matches neither, both lines are
        // plain and a colored 当前 line follows.
        if (!this.highlightDone) {
            stringBuilder.append("\n");
            appendLine(stringBuilder, "当前: " + umengChannel, true);
        }

        return stringBuilder;
    }

    // 只高亮第一个与当前渠道相同的行
    private void appendLine(SpannableStringBuilder stringBuilder, String string, boolean highlight) {
        if (!this.highlightDone && highlight) {
            this.highlightDone = true;
            SpannableStringBuilder spannableStringBuilder = StringUtils.colorText(string, SkinManager.getInstance(context).getPrimaryColor());
            stringBuilder.append(spannableStringBuilder);
        } else {
            stringBuilder.append(string);
        }
    }

    @Override
    public void onOptionClick(BaseAdapter adapter, DebugItem item) {
        String channel = ChannelUtils.getUmengChannelCached(context);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(channel);
        ToastUtils.show(context, "已复制当前友盟渠道号：" + channel);
    }

    @Override
    public CharSequence getHint() {
        return "点击复制当前友盟渠道号";
    }
}

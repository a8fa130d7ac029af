/*
 * Builds a debug entry that shows the app channel values from ChannelUtils and copies the
 * getSelroVanChannelCached value to the clipboard. getDescription writes the test, config and
 * manifest values as lines, in that order, and appendLine colors only the first line that equals
 * the cached value. The two methods share highlightDone, so getDescription resets it before
 * appending. When nothing matches, an extra colored 当前 line shows the cached value itself.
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
 * 信息：应用渠道信息
 */
public final class AppChannelInfoItem extends DeveloperTestItem {

    private Context context;
    /**
     * True once appendLine has colored a line during the current getDescription call.
     */
    private boolean highlightDone;

    public AppChannelInfoItem(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "示例市场渠道信息";
    }

    @Override
    public CharSequence getDescription() {
        String appChannel = ChannelUtils.getSelroVanChannelCached(context);

        String testChannel = ChannelUtils.getTestSelroVanChannel(context);
        String commentChannel = ChannelUtils.getSelroVanChannelFromConfig(context);
        String metaChannel = ChannelUtils.getSelroVanChannelFromManifest(context);

        // Must be reset before the first appendLine, or a highlight from a previous call would
        // leave every line plain and skip the fallback.
        this.highlightDone = false;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Order sets priority: a value equal to the test, config and manifest channels colors only
        // the Test line.
        appendLine(stringBuilder, "Test: " + testChannel, appChannel != null && appChannel.equals(testChannel));
        stringBuilder.append("\n");
        appendLine(stringBuilder, "Comment: " + commentChannel, appChannel != null && appChannel.equals(commentChannel));
        stringBuilder.append("\n");
        appendLine(stringBuilder, "Meta: " + metaChannel, appChannel != null && appChannel.equals(metaChannel));
        // Reached when no source matched, including a null appChannel; string concatenation then
        // prints "当前: null", and passing true colors it.
        if (!this.highlightDone) {
            stringBuilder.append("\n");
            appendLine(stringBuilder, "当前: " + appChannel, true);
        }

        return stringBuilder;
    }

    // 只高亮第一个与当前渠道相同的行
    private void appendLine(SpannableStringBuilder stringBuilder, String string, boolean highlight) {
        // Only the first matching call colors its text; later matches, and every call with
        // highlight false, append plain text.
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
        String channel = ChannelUtils.getSelroVanChannelCached(context);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(channel);
        ToastUtils.show(context, "已复制当前示例市场渠道号：" + channel);
    }

    @Override
    public CharSequence getHint() {
        return "点击复制当前示例市场渠道号";
    }
}

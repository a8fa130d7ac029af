/*
 * Reads TabConfigManager.secTabConfig afresh on every call and never caches it. getDescription
 * turns it into a one-line status. A click builds a MessageDialog with the status, the start and
 * end times and three sub-tab lists. The dialog's refresh button sends a SecTabConfigRequest
 * through SecTabRefreshCallback, which is bound to the same manager. refresh wipes the stored JSON
 * key and asks the manager to load again.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.SecTabRefreshCallback;
import com.syrimex.market.feature.TabConfigManager;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SecTabConfigRequest;
import com.syrimex.market.net.response.ActivityPeriod;
import com.syrimex.market.model.ShowConfig;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.ToastUtils;

/**
 * Shows the second-level tab config held by TabConfigManager and lets it be reloaded through
 * a SecTabConfigRequest or from the stored JSON.
 */
public final class SecTabConfigItem extends DeveloperOptionsBase {
    /**
     * Used to build the dialog and as the target for both refresh toasts.
     */
    Activity activity;
    /**
     * Fetched once in the constructor; every later read of secTabConfig goes through this
     * instance.
     */
    TabConfigManager sectabManager;

    public SecTabConfigItem(Activity activity) {
        this.activity = activity;
        sectabManager = TabConfigManager.getInstance(activity);
    }

    @Override
    public final String getTitle() {
        return "二级 TAB 配置";
    }

    @Override
    public final CharSequence getHint() {
        return "点击查看详情或刷新，长按清除";
    }

    @Override
    public final CharSequence getDescription() {
        // Read on each call, so after notifyDataSetChanged the row shows whatever the manager
        // holds at that moment; a null config gives the placeholder.
        ActivityPeriod secTabConfig = sectabManager.secTabConfig;
        return secTabConfig != null ? "状态：" + secTabConfig.getStatusText() : "无";
    }

    @Override
    public final void onOptionClick(final BaseAdapter adapter, DebugItem item) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.title = "二级 TAB 配置源 JSON";

        // When this is null, the message keeps the placeholder assigned just below.
        ActivityPeriod secTabConfig = sectabManager.secTabConfig;

        String message = "无";
        if (secTabConfig != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("状态：").append(secTabConfig.getStatusText()).append("\n");
            stringBuilder.append("开始时间：").append(DateUtil.formatMinute(secTabConfig.startTime)).append("\n");
            stringBuilder.append("结束时间：").append(DateUtil.formatMinute(secTabConfig.endTime)).append("\n");
            // All three sections treat a null list and an empty list alike, printing a single
            // "none" line instead of a braced block.
            if (secTabConfig.gameList != null && secTabConfig.gameList.size() > 0) {
                stringBuilder.append("游戏子TAB:{").append("\n");
                // index only decides whether a blank line goes before an entry: two entries give
                // the header line, the first entry, an empty line, the second entry, then a
                // closing brace on its own line.
                int index = 0;
                for (ShowConfig showConfig : secTabConfig.gameList) {
                    if (index > 0) {
                        stringBuilder.append("\n").append("\n");
                    }
                    stringBuilder.append(showConfig.describe());
                    index++;
                }
                stringBuilder.append("\n").append("}");
            } else {
                stringBuilder.append("游戏子TAB：无");
            }
            // Separates sections; the last section gets no newline, so the message ends without a
            // trailing line break.
            stringBuilder.append("\n");
            if (secTabConfig.softwareList != null && secTabConfig.softwareList.size() > 0) {
                stringBuilder.append("软件子TAB:{").append("\n");
                int index = 0;
                for (ShowConfig showConfig : secTabConfig.softwareList) {
                    if (index > 0) {
                        stringBuilder.append("\n").append("\n");
                    }
                    stringBuilder.append(showConfig.describe());
                    index++;
                }
                stringBuilder.append("\n").append("}");
            } else {
                stringBuilder.append("软件子TAB：无");
            }
            stringBuilder.append("\n");
            if (secTabConfig.playList != null && secTabConfig.playList.size() > 0) {
                stringBuilder.append("值得玩子TAB:{").append("\n");
                int index = 0;
                for (ShowConfig showConfig : secTabConfig.playList) {
                    if (index > 0) {
                        stringBuilder.append("\n").append("\n");
                    }
                    stringBuilder.append(showConfig.describe());
                    index++;
                }
                stringBuilder.append("\n").append("}");
            } else {
                stringBuilder.append("值得玩子TAB：无");
            }

            message = stringBuilder.toString();
        }
        builder.message = message;

        builder.cancelText = "取消";
        // Captures the adapter passed to onOptionClick so the list can be redrawn when the
        // response arrives, possibly after the dialog is gone.
        builder.setConfirmButton("刷新", new MessageDialog.OnButtonClickListener() {
            @SuppressWarnings("SimplifiableIfStatement")
            @Override
            public boolean onButtonClick(MessageDialog dialog, View view) {
                // The listener is wrapped by SecTabRefreshCallback together with the manager, and
                // commit2 is called on the new request.
                new SecTabConfigRequest(sectabManager.appContext, new SecTabRefreshCallback(sectabManager, new ResponseListener() {
                    @Override
                    public void onError(RequestError error) {
                        ToastUtils.showMessage(activity, "二级 TAB 刷新失败");
                    }

                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.showMessage(activity, "二级 TAB 刷新成功");
                        // Redraws the list so each row's description is read again from the
                        // manager.
                        adapter.notifyDataSetChanged();
                    }
                })).commit2();
                // Returned for every click, before the request has any result.
                return false;
            }
        });
        builder.show();
    }

    @Override
    public final void refresh(BaseAdapter adapter) {
        // 清除本地保存的配置 JSON 后重新加载
        PrefsHelper.putString(sectabManager.appContext, null, "KEY_SEC_TAB_CONFIG_JSON", null);
        sectabManager.loadSecTabConfig();
    }
}

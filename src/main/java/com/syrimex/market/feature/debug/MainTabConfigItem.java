/*
 * Shows and refreshes the cached main tab configuration held by the TabConfigManager singleton.
 * The description and the dialog both read tabManager.mainTabConfig. The dialog's refresh button
 * sends a MainTabListRequest, and its result shows as a toast and redraws the list. refresh()
 * empties the stored JSON key and then has the manager load the config again.
 */
package com.syrimex.market.feature.debug;

import com.syrimex.market.feature.MainTabRefreshCallback;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.TabConfigManager;
import com.syrimex.market.model.TabIcon;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.MainTabListRequest;
import com.syrimex.market.net.response.MainTabConfig;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.PrefsHelper;

import java.util.List;

/**
 * 主 TAB 配置
 */
public final class MainTabConfigItem extends DeveloperOptionsBase {
    Activity activity;
    TabConfigManager tabManager;

    public MainTabConfigItem(Activity activity) {
        this.activity = activity;
        // The singleton is fetched once here. Later reads of mainTabConfig see whatever the
        // manager holds at that moment.
        this.tabManager = TabConfigManager.getInstance(activity);
    }

    @Override
    public final String getTitle() {
        return "主 TAB 配置";
    }

    @Override
    public final CharSequence getDescription() {
        MainTabConfig config = tabManager.mainTabConfig;
        // A null config shows the text meaning "none" rather than failing.
        return config != null ? "状态：" + config.getStatus() : "无";
    }

    @Override
    public final CharSequence getHint() {
        return "点击查看详情或刷新，长按清除";
    }

    @Override
    public final void onOptionClick(final BaseAdapter adapter, DebugItem item) {
        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(activity);
        dialogBuilder.title = "主 TAB 配置源 JSON";

        String message;
        MainTabConfig config = tabManager.mainTabConfig;
        // The detail text is built from the config as it is when the click happens. A refresh
        // started from this dialog does not update the message already shown.
        if (config != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("状态：").append(config.getStatus()).append("\n");
            stringBuilder.append("开始时间：").append(DateUtil.formatMinute(config.startTime)).append("\n");
            stringBuilder.append("结束时间：").append(DateUtil.formatMinute(config.endTime)).append("\n");

            List<TabIcon> tabs = config.tabs;
            // A null tab list and an empty tab list both take the "no sub-tabs" branch.
            if (tabs != null && tabs.size() > 0) {
                stringBuilder.append("子TAB:{").append("\n");
                int index = 0;
                for (TabIcon tab : tabs) {
                    // Puts a blank line between tab blocks but not before the first. For two tabs
                    // the output is "{", block one, a blank line, block two, "}".
                    if (index > 0) {
                        stringBuilder.append("\n").append("\n");
                    }
                    stringBuilder.append("    ID：").append(tab.id).append("\n")
                            .append("    名字：").append(tab.name).append("\n")
                            .append("    类型：").append(tab.type).append("\n")
                            .append("    图标：").append(tab.normalIconUrl).append("\n")
                            .append("    选中图标：").append(tab.checkedIconUrl);
                    index++;
                }
                stringBuilder.append("}");
            } else {
                stringBuilder.append("子TAB：无");
            }
            message = stringBuilder.toString();
        } else {
            message = "无";
        }
        dialogBuilder.message = message;
        dialogBuilder.cancelText = "取消";
        dialogBuilder.setConfirmButton("刷新", new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog dialog, View v) {
                // The listener only reports the result. The success callback redraws the list so
                // the description shows the new status.
                ResponseListener listener = new ResponseListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        ToastUtils.show(activity, "主 TAB 刷新成功");
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RequestError error) {
                        ToastUtils.show(activity, "主 TAB 刷新失败");
                    }
                };
                // MainTabRefreshCallback receives both the manager and this listener. The request
                // uses the manager's appContext, so it is not tied to the dialog's activity.
                new MainTabListRequest(tabManager.appContext, new MainTabRefreshCallback(tabManager, listener)).commit2();
                return false;
            }
        });
        dialogBuilder.show();
    }

    @Override
    public final void refresh(BaseAdapter adapter) {
        // Writes null to KEY_MAIN_TAB_LIST_JSON before reloading. Doing it the other way round
        // would run loadMainTabConfig while the old JSON is still stored.
        PrefsHelper.putString(tabManager.appContext, null, "KEY_MAIN_TAB_LIST_JSON", null);
        tabManager.loadMainTabConfig();
    }
}

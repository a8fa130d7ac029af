/*
 * Debug row for DNS settings. Its description shows the validity of the static DnsCache config and
 * the last update time kept in the "dns" preferences. A click shows the stored raw config JSON,
 * pretty-printed by JsonFormatUtil, in a message dialog.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.net.dns.DnsCache;
import com.syrimex.market.net.dns.DnsConfig;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.JsonFormatUtil;

public final class DnsConfigItem extends DeveloperTestItem {
    private Activity activity;

    public DnsConfigItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getTitle() {
        return "DNS 配置";
    }

    @Override
    public CharSequence getDescription() {
        DnsConfig config = DnsCache.config;
        long lastUpdateTime = PrefsHelper.getLong2(activity, "dns", "KEY_DNS_LAST_UPDATE", 0L);
        // A null config is shown as a zero duration and a missing update time as 0, both passed
        // through DateUtil rather than hidden.
        return "有效期："+ DateUtil.formatDuration(config != null ? config.validity : 0L) + "\n更新时间：" + DateUtil.format(lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public CharSequence getHint() {
        return "点击查看配置信息";
    }

    @Override
    public void onOptionClick(BaseAdapter adapter, DebugItem item) {
        String configInfo = PrefsHelper.getString2(activity, "dns", "KEY_DNS_CONFIG", null);
        configInfo = JsonFormatUtil.format(configInfo);
        MessageDialog.showText(activity, configInfo != null ? configInfo : "No config");
    }
}

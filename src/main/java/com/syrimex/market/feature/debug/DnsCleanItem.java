/*
 * Clickable entry that clears the cached DNS configuration through DnsCache.clear and then shows a
 * success toast. Its description warns that DNS stays unavailable until the next app launch
 * fetches the configuration again.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.widget.BaseAdapter;

import com.syrimex.market.net.dns.DnsCache;
import com.syrimex.market.util.ToastUtils;

/**
 * 清理 DNS 配置
 */
public final class DnsCleanItem extends DeveloperTestItem {

    private Context context;

    public DnsCleanItem(Context context) {
        this.context = context;
    }

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem dataItem) {
        DnsCache.clear(context);
        // The toast is shown only after clear returns.
        ToastUtils.showSuccess(context, "清理成功");
    }

    @Override
    public final String getTitle() {
        return "清理 DNS 配置";
    }

    @Override
    public final CharSequence getHint() {
        return "点击清理配置信息";
    }

    @Override
    public final CharSequence getDescription() {
        return "清理后 DNS 功能暂时不可用，下次启动 APP 时会重新获取配置";
    }
}

/*
 * Handles the report_increment_update_error action by sending a ReportIUMergeFailedRequest that
 * carries the intent's Extra string; every other action is ignored.
 */
package com.syrimex.market.mainui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ReportIUMergeFailedRequest;

/**
 * 错误上报接收器，处理增量更新合并失败的上报
 */
public final class ReportErrorReceiver extends BroadcastReceiver {
    private final MainReceivers receivers;

    public ReportErrorReceiver(MainReceivers receivers) {
        this.receivers = receivers;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("report_increment_update_error".equals(intent.getAction())) {
            String msg = intent.getStringExtra("Extra");
            (new ReportIUMergeFailedRequest(receivers.activity, msg, new ResponseListener() {
                @Override
                public final void onError(RequestError error) {}

                @Override
                public final void onSuccess(Object result) {}
            })).commit2();
        }
    }
}

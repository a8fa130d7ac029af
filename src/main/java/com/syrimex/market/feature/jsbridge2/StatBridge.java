/*
 * Keeps the page name set by page script and owns a StatReceiver built around the WebViewManager
 * at construction; the receiver only reads the action of each broadcast it gets.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrimex.market.feature.jsbridge.api.TagRefreshCallback;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.mainui.WebViewManager;

public final class StatBridge implements TagRefreshCallback {

    private Context context;

    /**
     * Starts empty and is replaced by each setPageName call.
     */
    private String pageName = "";

    public StatBridge(Context context, WebViewManager callback) {
        this.context = context;
        receiver = new StatReceiver(callback);
    }

    public final void setPageName(String name) {
        this.pageName = name;
        new PageInfo();
    }

    public final class StatReceiver extends BroadcastReceiver {

        private WebViewManager callback;

        public StatReceiver(WebViewManager jsCallback) {
            this.callback = jsCallback;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            intent.getAction();
        }

    }

    private StatReceiver receiver;

}

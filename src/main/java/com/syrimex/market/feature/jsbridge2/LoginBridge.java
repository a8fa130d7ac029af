/*
 * Lets page script open the login screen and get a named page function called when a login success
 * broadcast arrives. login stores the function name, and LoginReceiver reads it on each
 * "com.syrimex.market.ACTION_LOGIN_SUCCESS" broadcast. register and unregister must be paired on
 * the same Context.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.feature.jsbridge.api.TagUpdateCallback;
import com.syrimex.market.mainui.WebViewManager;
import com.syrimex.market.util.StringUtils;

public final class LoginBridge implements TagUpdateCallback {

    private Context context;

    /**
     * Latest name passed to login; while empty, a login broadcast calls nothing.
     */
    String loginCallback = "";

    public LoginBridge(Context context, WebViewManager callback) {
        this.context = context;
        receiver = new LoginReceiver(callback);
    }

    public final void login(String callbackFnName) {
        loginCallback = callbackFnName;
        context.startActivity(LoginActivity.createIntent(context));
    }

    public final class LoginReceiver extends BroadcastReceiver {

        private WebViewManager callback;

        public LoginReceiver(WebViewManager jsCallback) {
            this.callback = jsCallback;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The name is read when the broadcast arrives, so the latest login call wins, e.g.
            // onLogin becomes javascript:onLogin().
            if (StringUtils.isEqual(action, "com.syrimex.market.ACTION_LOGIN_SUCCESS")) {
                String callbackName = loginCallback;
                if (!StringUtils.isEmpty(callbackName)) {
                    callback.loadRaw("javascript:" + callbackName + "()");
                }
            }
        }

        public final void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.syrimex.market.ACTION_LOGIN_SUCCESS");
            context.registerReceiver(this, filter);
        }
    }

    /**
     * Created in the constructor, so register and unregister always have a receiver.
     */
    private LoginReceiver receiver;

    public final void register() {
        this.receiver.register(this.context);
    }

    public final void unregister() {
        this.context.unregisterReceiver(this.receiver);
    }

}

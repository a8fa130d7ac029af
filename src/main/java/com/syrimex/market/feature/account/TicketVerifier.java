/*
 * Checks the account's ticket against the server on behalf of the main activity and acts on the
 * answer. VerifyTask reads the ticket from the activity's account, falling back to the copy in
 * SysPreferStore, and sends a user-info request; a successful reply refreshes the stored profile
 * through AccountManager, while result code 4024 is logged as an invalid ticket and logs the user
 * out. The activity is held weakly, and every path that ends the check, including early exits and
 * request errors, sets verifying back to false.
 */
package com.syrimex.market.feature.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.feature.SysPreferStore;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserInfoByTicketRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StringUtils;

import java.lang.ref.WeakReference;

public final class TicketVerifier {

    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    public Handler handler;
    /**
     * Weak, so a check that has not yet run does not keep a finished activity in memory.
     */
    public WeakReference<MainActivity> activityRef;
    public boolean verifying;
    public VerifyTask verifyTask;

    public TicketVerifier(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
        verifyTask = new VerifyTask(this);
    }

    public static final class VerifyTask implements Runnable {

        private TicketVerifier verifier;

        VerifyTask(TicketVerifier verifier) {
            this.verifier = verifier;
        }

        @Override
        public final void run() {
            // Stops without a request when the activity has been collected or is not active.
            final MainActivity activity = verifier.activityRef.get();
            if (activity == null) {
                verifier.verifying = false;
                return;
            }

            if (!activity.isActive()) {
                verifier.verifying = false;
                return;
            }

            final AccountInfo account = activity.getAccount();
            String ticket = account.ticket;
            boolean ticketValid = !StringUtils.isEmpty(ticket);
            // An empty ticket on the in-memory account falls back to the one saved in
            // SysPreferStore; if both are empty nothing is sent.
            if (!ticketValid) {
                ticket = SysPreferStore.loadTicket(activity);
            }
            if (TextUtils.isEmpty(ticket)) {
                verifier.verifying = false;
                return;
            }

            UserInfoByTicketRequest uirequest = new UserInfoByTicketRequest(activity, ticket, new ResponseListener() {
                @Override
                public final void onSuccess(Object response) {
                    AccountLoginParser result = (AccountLoginParser) response;
                    verifier.verifying = false;
                    // The flag is cleared before the null check so a reply without account data
                    // still ends the check.
                    if (result == null || result.accountInfo == null) {
                        return;
                    }

                    // Only two outcomes act: success refreshes the stored profile, which throws if
                    // the returned account fails the checks in refreshAccountInfo, and code 4024
                    // logs out; any other code leaves the account unchanged.
                    if (result.isSuccess()) {
                        Logger.info("TicketVerifier", "ticket valid");
                        AccountManager.refreshAccountInfo(activity, result.accountInfo);
                    } else if (result.resultCode == 4024) {
                        // ticket 无效
                        Logger.warn("TicketVerifier", "ticket invalid");
                        // 发送日志
                        ActionLogBuilder logEvent = StatFactory.createMetricEvent();
                        logEvent.setLogId(1031);
                        logEvent.setAction("modify");
                        logEvent.addParam("currentUserId", (Object) account.userName);
                        logEvent.addParam("item", (Object) "ticket_error_logOut");
                        logEvent.lookup("account_ticket_change")
                                .logTagListShow("type", "account_check_fail")
                                .send(activity);
                        // 注销
                        AccountManager.logout(activity);
                    }
                }

                @Override
                public final void onError(RequestError error) {
                    // A network or server error keeps the current session; the check simply ends.
                    verifier.verifying = false;
                }
            });
            uirequest.commitFor(activity);
        }
    }
}

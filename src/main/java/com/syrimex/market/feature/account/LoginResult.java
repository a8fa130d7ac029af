/*
 * Carries the fields of a login outcome and builds an Intent that returns a ticket under the
 * RETURN_STRING_TICKET extra.
 */
package com.syrimex.market.feature.account;

import android.content.Intent;
import android.text.TextUtils;

public final class LoginResult {

    public String userId;
    public String loginName;
    public String password;
    public String ticket;
    public boolean autoLogin;

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(ticket);
    }

    public static Intent createTicketResult(String ticket) {
        Intent intent = new Intent();
        intent.putExtra("RETURN_STRING_TICKET", ticket);
        return intent;
    }
}

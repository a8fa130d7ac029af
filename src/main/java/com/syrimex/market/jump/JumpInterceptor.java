/*
 * Lets a caller inspect a jump URI string and report, as a boolean, whether it intercepted it.
 */
package com.syrimex.market.jump;

import android.content.Context;

/**
 * 拦截jump跳转
 */
public interface JumpInterceptor {
    boolean intercept(Context context, String uri);
}

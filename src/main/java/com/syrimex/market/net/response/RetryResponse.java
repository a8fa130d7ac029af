/*
 * Wraps an already parsed BaseResponse by copying its fields, and judges success by its own rule:
 * any positive code, or -8 on a restricted network. E.g. code 0, a success for a default
 * BaseResponse, fails here; the copied strictSuccess flag is not consulted.
 */
package com.syrimex.market.net.response;

import android.content.Context;

import com.syrimex.market.net.ApiUrls;

public final class RetryResponse extends BaseResponse{
    private Context context;

    public RetryResponse(Context context, BaseResponse baseResponse) {
        this.context = context;
        copyFrom(baseResponse);
    }

    @Override
    public final boolean isSuccess() {
        // 受限网络下 -8 也视为成功
        return code > 0 || (code == -8 && ApiUrls.isRestrictedNetwork(context));
    }
}

package com.syrimex.market.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.util.NumberParser;

/**
 * Records a jump link that opened a page: the link's from_page (or "DeepLink" when it has none)
 * becomes the page it came from in the page history, with one event named after the link's host
 * that carries the app id and package name the link gives.
 */
public final class JumpHandler {
    private static JumpHandler instance;
    private final Context appContext;

    private JumpHandler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized JumpHandler getInstance(Context context) {
        if (instance == null) {
            instance = new JumpHandler(context);
        }
        return instance;
    }

    /**
     * An intent without data or a link without a host records nothing.
     */
    public final void handle(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return;
        }
        String fromPage = uri.getQueryParameter("from_page");
        PageRecord record = new PageRecord(TextUtils.isEmpty(fromPage) ? "DeepLink" : fromPage);
        PageEventBuilder event = record.createEvent(uri.getHost()).setIndex(0)
                .setTargetId(NumberParser.parseInt(uri.getQueryParameter(appContext.getString(R.string.jump_param_appDetail_id)), -1));
        event.packageName = uri.getQueryParameter(appContext.getString(R.string.jump_param_appDetail_pkgName));
        event.commit();
        PageHistory.getInstance().switchPage(appContext, record);
    }
}

/*
 * Shows a notice before a download and lets the user continue or cancel. initViews replaces the
 * host's content area with up to two text views built in code. One is an incompatibility tip,
 * shown when asset.incompatible is set; the other holds the notice text, shown when asset.notice
 * carries non-empty text. Continuing sets forceDownload and the notice's ignoreFlag on asset and
 * hands it to DownloadManager2.startDownload2; cancel only finishes. writeExtras requires title
 * and asset, which pass through the Bundle under the keys readExtras reads.
 */
package com.syrimex.market.download.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ColorUtil2;
import com.syrimex.market.util.DensityUtil;

public final class NoticeActivityDialog extends ActivityDialog {

    public String title;
    public AppInfo asset;

    @Override
    public final boolean writeExtras(Bundle extras) {
        // A null title is logged under the DownloadManager tag and a null asset under
        // AppInstaller; either case returns false with nothing written.
        if (this.title == null) {
            Log.e("DownloadManager", "NoticeActivityDialog - onCreateExtras - param title is null");
            return false;
        }
        if (this.asset == null) {
            Log.e("AppInstaller", "NoticeActivityDialog - onCreateExtras - param asset is null");
            return false;
        }
        extras.putString("PARAM_OPTIONAL_STRING_TITLE", this.title);
        extras.putSerializable("PARAM_OPTIONAL_ASSET", this.asset);
        return true;
    }

    @Override
    public final void readExtras(Bundle extras) {
        title = extras.getString("PARAM_OPTIONAL_STRING_TITLE");
        asset = (AppInfo) extras.getSerializable("PARAM_OPTIONAL_ASSET");
    }

    @Override
    public final void initViews(Bundle savedInstanceState){
        activity.titleView.setText(title);
        // Clears contentLayout before the tip and the notice are added, in that order; when
        // neither condition holds, the content area stays empty.
        activity.contentLayout.removeAllViews();
        activity.contentLayout.setOrientation(LinearLayout.VERTICAL);

        // 提示不兼容
        if (asset.incompatible) {
            TextView incompitableTipView = new TextView(activity);
            incompitableTipView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // 10 dp is converted to pixels for the current screen density and used on all four
            // sides.
            int padding = DensityUtil.dpToPx(activity, 10);
            incompitableTipView.setPadding(padding, padding, padding, padding);
            incompitableTipView.setTextColor(activity.getResources().getColor(R.color.selrovan_gray));
            incompitableTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            incompitableTipView.setText(R.string.message_dialogNotice_incopitable);
            incompitableTipView.setBackgroundColor(ColorUtil2.withAlphaOf(15, SkinManager.getInstance(activity).getPrimaryColor()));
            activity.contentLayout.addView(incompitableTipView);
        }

        // 显示公告
        if (asset.notice != null && !TextUtils.isEmpty(asset.notice.noticeText)) {
            TextView noticeTextView = new TextView(activity);
            noticeTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int padding = DensityUtil.dpToPx(activity, 10);
            noticeTextView.setPadding(padding, padding, padding, padding);
            // ScrollingMovementMethod lets long notice text scroll inside the view.
            noticeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            noticeTextView.setText(asset.notice.noticeText);
            noticeTextView.setTextColor(activity.getResources().getColor(R.color.selrovan_gray));
            noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            activity.contentLayout.addView(noticeTextView);
        }

        activity.confirmButton.setText(R.string.button_dialogDownload_continueDownload);
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.confirmButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Both flags are set on the same asset object that startDownload2 receives, so the
               // request carries the user's choice to continue past the notice.
               asset.forceDownload = true;
               if (asset.notice != null) {
                   asset.notice.ignoreFlag = true;
               }
               // Uses the clicked view's context, while the other dialogs pass the activity or its
               // base context.
               DownloadManager2.getInstance(v.getContext()).startDownload2(asset);
               activity.finish();
           }
        });

        activity.cancelButton.setText(R.string.button_dialog_canecl);
        activity.cancelButton.setVisibility(View.VISIBLE);
        activity.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel leaves asset unchanged and starts nothing.
               activity.finish();
            }
        });
    }

}

/*
 * Builds the bottom row of an app detail list for AppInfo data. The row has two text links, each
 * with a font icon, and both are tinted with the factory's one text color. Each holder made by
 * createHolder finds the two views, tints them, sets their icons and wires their clicks in
 * onConfigViews. The click handlers read the holder's itemData when they run, so they act on the
 * AppInfo bound most recently. onSetData only decides whether the second link is visible.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppHistoryVersionActivity;
import com.syrimex.market.activity.DownloadMethodChooseActivity;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import java.io.Serializable;

public final class AppDetailBottomItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    /**
     * Color given to both labels and both icons in every holder this factory creates.
     */
    int textColor;

    public AppDetailBottomItemFactory(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppDetailBottomHolder(parent);
    }

    public final class AppDetailBottomHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private TextView findOldVersionView;
        private TextView netDiskDownloadView;

        public AppDetailBottomHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_bottom, parent);
        }

        @Override
        public final void onFindViews() {
            this.findOldVersionView = (TextView) findViewById(R.id.textView_find_old_version);
            this.netDiskDownloadView = (TextView) findViewById(R.id.textView_netDisc_download);
        }

        @Override
        public final void onConfigViews(final Context context) {
            findOldVersionView.setTextColor(textColor);
            netDiskDownloadView.setTextColor(textColor);

            // Each icon is a font glyph drawable tinted to match its label, sized with 18.0F, and
            // placed as the left compound drawable at its intrinsic bounds.
            TextDrawable oldVersionIcon = new FontDrawable(context, FontDrawable.Icon.FIND_OLD_VERSION).setTextColor(textColor);
            oldVersionIcon.setTextSize(18.0F);
            findOldVersionView.setCompoundDrawablesWithIntrinsicBounds(oldVersionIcon, null, null, null);
            TextDrawable netDiskIcon = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_FROM_NET_DISC).setTextColor(textColor);
            netDiskIcon.setTextSize(18.0F);
            netDiskDownloadView.setCompoundDrawablesWithIntrinsicBounds(netDiskIcon, null, null, null);

            findOldVersionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, AppHistoryVersionActivity.class);
                    // The whole AppInfo is passed as an extra under the key mAsset, so the bound
                    // item must be Serializable or this cast throws.
                    intent.putExtra("mAsset", (Serializable) itemData);
                    context.startActivity(intent);

                    // Two statistics records follow the launch: an event keyed by the app id and
                    // tagged as a history click, and a metric entry built from the app's category
                    // and id.
                    StatFactory.createEventWithInt("oldVersion", ((AppInfo) itemData).appId).lookup("detail_click").putString("detail_click_type", "app_history_click").send(context);
                    StatFactory.createMetricEvent().addEvent(((AppInfo) itemData).category, ((AppInfo) itemData).appId, "app_history_click").submit(context);
                }
            });

            netDiskDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Hands the bound AppInfo to the download-method chooser, then logs one plain
                    // event.
                    DownloadMethodChooseActivity.launch(context, (AppInfo) itemData);
                    StatFactory.createEvent("netDiskDownload").submit(context);
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            // The net-disk link is shown only if the app has an old version whose name is
            // non-empty and is not the text null in any case. For example, an oldVersionName of
            // NULL hides the link, and a null AppInfo hides it too.
            if (appInfo != null && appInfo.hasOldVersion && !TextUtils.isEmpty(appInfo.oldVersionName) && !"null".equalsIgnoreCase(appInfo.oldVersionName)) {
                netDiskDownloadView.setVisibility(View.VISIBLE);
            } else {
                netDiskDownloadView.setVisibility(View.GONE);
            }
        }
    }
}

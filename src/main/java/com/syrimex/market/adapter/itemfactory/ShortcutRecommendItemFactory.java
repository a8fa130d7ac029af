/*
 * Shows a recommended app as a shortcut cell whose label follows the app's download state, with a
 * download button bound to the app. Each bind asks DownloadManager2 for the package state and
 * shows either a status string or the package name, and shows the separate download icon only for
 * states the switch does not list. onConfigViews attaches a statistics listener to the button and
 * builds the download icon in the skin's primary color once per holder.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.TextDrawable;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.ShortcutDownloadButton;

public final class ShortcutRecommendItemFactory extends me.evdanor.adapter.ListItemFactory {

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof com.syrimex.market.model.AppInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new ShortcutRecommendHolder(viewGroup);
    }

    public final class ShortcutRecommendHolder extends me.evdanor.adapter.ListItemHolder {
        SelroVanImageView appIcon;
        TextView nameText;
        ShortcutDownloadButton downloadButton;
        View rootView;
        private ImageView shortcutDownloadIcon;

        @Override
        public final void onSetData(int position, Object data) {
            com.syrimex.market.model.AppInfo appInfo = (com.syrimex.market.model.AppInfo) data;

            // The icon is loaded from the app's URL with image type 7701.
            appIcon.loadImage(appInfo.iconUrl, 7701);

            // Downloading, paused, installing-real, failed and success show a status string;
            // INSTALL_DOWNLOAD_INSTALLING and INSTALLED show the packageName; any other state
            // falls to default, which also shows the packageName.
            switch (DownloadManager2.getInstance(nameText.getContext()).getPackageState(appInfo)) {
                case INSTALL_DOWNLOADING:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(R.string.shorcutButtonStatus_downloading);
                    break;
                case INSTALL_DOWNLOAD_PAUSED:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(R.string.shorcutButtonStatus_pausing);
                    break;
                case INSTALL_DOWNLOAD_INSTALLING:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(appInfo.packageName);
                    break;
                case INSTALL_DOWNLOAD_INSTALLING_REAL:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(R.string.shorcutButtonStatus_installing);
                    break;
                case INSTALL_DOWNLOAD_FAILED:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(R.string.shorcutButtonStatus_downloadFiled);
                    break;
                case INSTALL_DOWNLOAD_SUCCESS:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(R.string.shorcutButtonStatus_downloadSuccess);
                    break;
                case INSTALLED:
                    shortcutDownloadIcon.setVisibility(View.GONE);
                    nameText.setText(appInfo.packageName);
                    break;
                default:
                    // Default is the only branch that shows the icon and each listed state hides
                    // it, so a recycled holder does not keep an icon left by an earlier bind.
                    shortcutDownloadIcon.setVisibility(View.VISIBLE);
                    nameText.setText(appInfo.packageName);
                    break;
            }
            // The button is bound after the label for every state, with the adapter position.
            downloadButton.bindApp(appInfo, position);
        }

        public ShortcutRecommendHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_shortcut_recommend_app, viewGroup);
        }

        @Override
        public final void onFindViews() {
            appIcon = (SelroVanImageView) findViewById(R.id.img);
            nameText = (TextView) findViewById(R.id.tv_shortcut_recommend_app_name);
            downloadButton = (ShortcutDownloadButton) findViewById(R.id.downloadButton_shortcut_download);
            rootView = findViewById(R.id.rl_shortcut_recommend_view);
            shortcutDownloadIcon = (ImageView) findViewById(R.id.iv_shortcut_download);
        }

        @Override
        public final void onConfigViews(final Context appContext) {
            // The listener sends a game_shortcut_download statistics event with the recommand
            // parameter and does nothing else.
            this.downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public final void onDownloadClick(View clickedButton, String clickedPackageName, int status) {
                    StatFactory.createEventBuilder("game_shortcut_download").addParam("recommand", "recommand").send(appContext);
                }
            });

            // Download icon drawn in the skin's primary color
            TextDrawable downloadDrawable = new FontDrawable(this.shortcutDownloadIcon.getContext(), FontDrawable.Icon.GAME_SHORTCUT_DOWNLOAD)
                    .withColor(SkinManager.getInstance(this.shortcutDownloadIcon.getContext()).getPrimaryColor());
            // The drawable is built once here, so the skin color is read when the holder is
            // configured and is not refreshed on later binds.
            downloadDrawable.setSize(19.0F);
            this.shortcutDownloadIcon.setImageDrawable(downloadDrawable);
        }

    }
}

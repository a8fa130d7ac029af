/*
 * Shows the progress of transfers in a session: the title, a percent, a status line chosen by
 * mTransStatus, a type icon picked by the same rules as the history list, and an action button.
 * The button is shown only for received files whose transfer has finished. On click it opens the
 * file path through FileOpener, shows a toast if that fails, and logs an install event for app
 * packages or an open event for anything else.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.R;
import com.syrimex.market.feature.share.FileOpener;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.SkinTrackTextProgressBar;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class ShareTransferItemFactory extends ListItemFactory {

    @Override
    public final boolean accepts(Object object) {
        return object instanceof ShareItem;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new ShareTransferHolder(parent);
    }

    public final class ShareTransferHolder extends ListItemHolder {

        private SelroVanImageView iconView;
        private TextView titleView;
        private SkinTrackTextProgressBar progressBar;
        private TextView statusView;
        private TextView percentView;
        private TextView installView;

        @Override
        public final void onSetData(int position, Object object) {
            ShareItem shareItem = (ShareItem) object;
            titleView.setText(shareItem.mShareFileName);

            percentView.setText(shareItem.mSharePercent + "%");
            progressBar.setProgress(shareItem.mSharePercent);
            // percentView is made visible on every bind so that a recycled row that last showed a
            // finished item, which hides it, shows the percent again.
            percentView.setVisibility(View.VISIBLE);
            // Status 0: waiting, 1: sharing, 2: finished, 3: interrupted
            if (shareItem.mTransStatus == 0) {
                statusView.setText(R.string.text_anyShareTransfer_wait);
                progressBar.setVisibility(View.VISIBLE);
            } else if (shareItem.mTransStatus == 1) {
                // The size base is mObbDataSize when non-zero, otherwise mShareFileSize. For
                // example, 2,000,000 bytes at 25 percent gives 2,000,000 * 25 / 100 = 500,000
                // shown before the slash. Any status other than 0 to 3 leaves the status text and
                // bar visibility as the previous binding set them.
                Long fileSize = shareItem.mObbDataSize == 0 ? shareItem.mShareFileSize : shareItem.mObbDataSize;
                Long sharedSize = fileSize * shareItem.getSharePercent()/100;
                statusView.setText(ShareUtils.formatFileSize(sharedSize) + "/"
                        + ShareUtils.formatFileSize(fileSize));
                progressBar.setVisibility(View.VISIBLE);
            } else if (shareItem.mTransStatus == 2) {
                statusView.setText(R.string.text_anyShareTransfer_finish);
                progressBar.setVisibility(View.INVISIBLE);
                percentView.setVisibility(View.INVISIBLE);
            } else if(shareItem.mTransStatus == 3) {
                statusView.setText(R.string.text_anyShareTransfer_interrupt);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Types 2 and 14 are app packages, shown with the apk icon
            boolean button = shareItem.mShareFileSelfType == 2
                            || ((ShareItem) itemData).mShareFileSelfType == 14;
            if (button) {
                int versionCode = ShareUtils.getVersionCode(rowView.getContext(), shareItem.mAppPackageName);
                // The button reads install for every package item; the version lookup decides only
                // the icon.
                installView.setText(R.string.text_anyShareButton_install);
                if (versionCode != -1){
                    iconView.getOptions().setPlaceholder(R.drawable.ic_file_type_apk);
                    iconView.loadAppIcon(shareItem.mAppPackageName, versionCode);
                } else {
                    if (shareItem.mTransStatus == 2) {
                        iconView.getOptions().setPlaceholder(R.drawable.ic_file_type_apk);
                        iconView.setImageUrl(shareItem.mShareFilePath);
                    } else {
                        iconView.setImageResource(R.drawable.ic_file_type_apk);
                    }
                }
            } else {
                installView.setText(R.string.text_anyShareButton_open);
                if (shareItem.mShareFileSelfType == 5) {
                    iconView.setImageResource(R.drawable.ic_file_type_music);
                } else if (shareItem.mShareFileSelfType == 4) {
                    iconView.setImageResource(R.drawable.ic_file_type_movie);
                } else if (shareItem.mShareFileSelfType == 3) {
                    iconView.getOptions().setPlaceholder(R.drawable.ic_file_type_photo);
                    iconView.setImageUrl(shareItem.mShareFilePath);
                } else if (shareItem.mShareFileSelfType == 13) {
                    iconView.setImageResource(R.drawable.ic_file_type_zip);
                } else if (shareItem.mShareFileSelfType == 7) {
                    iconView.setImageResource(R.drawable.ic_file_type_text);
                } else if (shareItem.mShareFileSelfType == 11) {
                    iconView.setImageResource(R.drawable.ic_file_type_xml);
                } else if (shareItem.mShareFileSelfType == 9) {
                    iconView.setImageResource(R.drawable.ic_file_type_pdf);
                } else if (shareItem.mShareFileSelfType == 10) {
                    iconView.setImageResource(R.drawable.ic_file_type_ppt);
                } else if (shareItem.mShareFileSelfType == 6) {
                    iconView.setImageResource(R.drawable.ic_file_type_doc);
                } else if (shareItem.mShareFileSelfType == 12) {
                    iconView.setImageResource(R.drawable.ic_file_type_xls);
                } else if (shareItem.mShareFileSelfType == 8) {
                    iconView.setImageResource(R.drawable.ic_file_type_wps);
                } else {
                    iconView.setImageResource(R.drawable.ic_file_type_default);
                }
            }
            // Only a finished receive shows the button. Sends and unfinished transfers hide it
            // with GONE.
            if (shareItem.getShareItemType() == BaseShareItem.ShareOperationType.RECEIVE
                    && shareItem.mTransStatus == 2) {
                installView.setVisibility(View.VISIBLE);
            } else {
                installView.setVisibility(View.GONE);
            }
        }

        public ShareTransferHolder(ViewGroup parent) {
            super(R.layout.list_item_anyshare_transfer, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_shareTransferItem_icon);
            titleView = (TextView) findViewById(R.id.text_shareTransferItem_title);
            progressBar = (SkinTrackTextProgressBar) findViewById(R.id.download_progress_bar);
            statusView = (TextView) findViewById(R.id.iv_status);
            percentView = (TextView) findViewById(R.id.iv_percent);
            installView = (TextView) findViewById(R.id.iv_install);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // Opens the file first and then logs an event chosen by type. The event is logged
            // whether or not opening succeeded.
            installView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FileOpener.openFile(context, ((ShareItem) itemData).mShareFilePath)) {
                        ToastUtils.show(context, R.string.toast_anyShareTransfer_openFileFaild);
                    }

                    if (((ShareItem) itemData).mShareFileSelfType == 2
                            || ((ShareItem) itemData).mShareFileSelfType == 14) {
                        StatFactory.createEvent("share_transfer_item_install").commit(context);
                    } else {
                        StatFactory.createEvent("share_transfer_item_open").commit(context);
                    }
                }
            });
        }
    }
}

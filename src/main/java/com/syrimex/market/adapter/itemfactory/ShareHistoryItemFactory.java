/*
 * Shows past transfers (ShareItem) with a name, a size, a type icon and a button whose label and
 * action depend on the file type. App packages (self types 2 and 14) are checked through
 * ShareUtils.getVersionCode. A result other than -1 shows open and, on click, launches the app. A
 * result of -1 shows install and, on click, opens the file path. Other files always show open; the
 * button opens the file path and shows a toast if that fails. Each click path that acts also
 * commits a StatFactory event.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.R;
import com.syrimex.market.feature.share.FileOpener;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class ShareHistoryItemFactory extends ListItemFactory {

    @Override
    public final boolean accepts(Object item) {
        return item instanceof ShareItem;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new ShareHistoryHolder(parent);
    }

    public final class ShareHistoryHolder extends ListItemHolder {
        private SelroVanImageView iconView;
        private TextView titleView;
        private TextView sizeView;
        private TextView buttonView;

        @Override
        public final void onSetData(int position, Object object) {
            ShareItem shareItem = (ShareItem) object;

            titleView.setText(shareItem.mShareFileName);

            // A non-zero mObbDataSize replaces mShareFileSize as the shown size.
            long shareSize = 0;
            if (shareItem.mObbDataSize == 0) {
                shareSize = shareItem.mShareFileSize;
            } else {
                shareSize = shareItem.mObbDataSize;
            }
            sizeView.setText(ShareUtils.formatFileSize(shareSize));

            // Types 2 and 14 are app packages, shown with the apk icon
            boolean button = shareItem.mShareFileSelfType == 2
                            || ((ShareItem) itemData).mShareFileSelfType == 14;
            if (button) {
                int versionCode = ShareUtils.getVersionCode(rowView.getContext(), shareItem.mAppPackageName);
                // A version lookup other than -1 shows open and loads the app's icon, with the apk
                // drawable as its placeholder.
                if (versionCode != -1) {
                    buttonView.setText(R.string.text_anyShareButton_open);
                    iconView.getOptions().setPlaceholder(R.drawable.ic_file_type_apk);
                    iconView.loadAppIcon(shareItem.mAppPackageName, versionCode);
                } else {
                    buttonView.setText(R.string.text_anyShareButton_install);
                    // Status 2: transfer finished
                    if (shareItem.mTransStatus == 2) {
                        iconView.getOptions().setPlaceholder(R.drawable.ic_file_type_apk);
                        iconView.setImageUrl(shareItem.mShareFilePath);
                    } else {
                        iconView.setImageResource(R.drawable.ic_file_type_apk);
                    }
                }
            } else {
                buttonView.setText(R.string.text_anyShareButton_open);
                // The chain maps each self type to a fixed icon. Photos (type 3) are loaded from
                // the file path with a photo placeholder, and any unmatched type gets the default
                // icon.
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
        }

        public ShareHistoryHolder(ViewGroup parent) {
            super(R.layout.list_item_anyshare_history, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.anyShare_history_icon);
            titleView = (TextView) findViewById(R.id.anyShare_history_title);
            sizeView = (TextView) findViewById(R.id.anyShare_history_size);
            buttonView = (TextView) findViewById(R.id.anyShare_history_button);
        }

        @Override
        public final void onConfigViews(final Context context) {

            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the type check and version lookup at click time instead of relying
                    // on the label, so the action follows the installed state at the moment of the
                    // tap.
                    boolean button = ((ShareItem) itemData).mShareFileSelfType == 2
                            || ((ShareItem) itemData).mShareFileSelfType == 14;
                    if (button) {

                        int versionCode = ShareUtils.getVersionCode(rowView.getContext(), ((ShareItem) itemData).mAppPackageName);
                        if (versionCode != -1) {
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(((ShareItem) itemData).mAppPackageName);
                            // When there is no launch intent, the click does nothing and logs no
                            // event.
                            if (intent != null) {
                                context.startActivity(intent);
                                StatFactory.createEvent("share_history_item_open").commit(context);
                            }
                        } else {
                            // Package files that fail the version lookup are handed to FileOpener
                            // by path, and its result is not checked on this path.
                            FileOpener.openFile(context, ((ShareItem) itemData).mShareFilePath);
                            StatFactory.createEvent("share_history_item_install").commit(context);
                        }
                    } else {
                        // The open event is logged even when opening fails; the toast is shown
                        // only on failure.
                        boolean openSuccess = FileOpener.openFile(context, ((ShareItem) itemData).mShareFilePath);
                        StatFactory.createEvent("share_history_item_open").commit(context);
                        if (!openSuccess) {
                            ToastUtils.show(context, R.string.toast_anyShareHistory_openFileFaild);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Shows a reminder card for downloaded apps that are not installed, listing at most two
 * DownloadedRecord entries from a list. Each entry has an icon, name, version and DownloadButton;
 * a view-more row appears when there are more than two entries, and the card has a close icon.
 * onSetData fills or hides the two app rows from the list, and onConfigViews tints the card from
 * the skin's primary colour and wires the clicks once per holder. Row, close and view-more taps go
 * to a NoInstallRemindCallback given at construction; taps on either download button only send
 * statistics events from here.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontIconImageView;

import java.util.List;

/**
 * 未安装提示
 */
public final class NoInstallRemindItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null; every handler that uses it checks it first.
     */
    NoInstallRemindCallback listener;

    public NoInstallRemindItemFactory(NoInstallRemindCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Any List matches, empty or not, without looking at its elements. onSetData casts the
        // first two elements to DownloadedRecord, so the list must hold those.
        return data instanceof List;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new NoInstallRemindViewHolder(parent);
    }

    public interface NoInstallRemindCallback {
        /**
         * 点击关闭的回调
         */
        void onCloseClick();

        /**
         * 点击查看更多的回调
         */
        void onViewMoreClick();

        /**
         * 点击应用项的回调
         */
        void onInstallClick(DownloadedRecord download);
    }

    final class NoInstallRemindViewHolder extends me.evdanor.adapter.ListItemHolder {
        private View tipsView;
        private View app1Layout;
        private SelroVanImageView icon1View;
        private TextView name1View;
        private TextView version1View;
        private DownloadButton download1Button;
        private View app2Layout;
        private SelroVanImageView icon2View;
        private TextView name2View;
        private TextView version2View;
        private DownloadButton download2Button;
        /**
         * Separator that is shown and hidden together with the second app row.
         */
        private View line2View;
        private View viewMoreLayout;
        private TextView viewMoreButton;
        private FontIconImageView closeIcon;

        NoInstallRemindViewHolder(ViewGroup parent) {
            super(R.layout.list_item_no_install_remind, parent);
        }

        @Override
        public final void onFindViews() {
            tipsView = findViewById(R.id.layout_noInstallRemindItem_tips);
            app1Layout = findViewById(R.id.layout_noInstallRemindItem_app1);
            icon1View = (SelroVanImageView) findViewById(R.id.image_noInstallRemindItem_icon1);
            name1View = (TextView) findViewById(R.id.text_noInstallRemindItem_name1);
            version1View = (TextView) findViewById(R.id.text_noInstallRemindItem_versionName1);
            download1Button = (DownloadButton) findViewById(R.id.button_noInstallRemindItem_download1);

            app2Layout = findViewById(R.id.layout_noInstallRemindItem_app2);
            icon2View = (SelroVanImageView) findViewById(R.id.image_noInstallRemindItem_icon2);
            name2View = (TextView) findViewById(R.id.text_noInstallRemindItem_name2);
            version2View = (TextView) findViewById(R.id.text_noInstallRemindItem_versionName2);
            download2Button = (DownloadButton) findViewById(R.id.button_noInstallRemindItem_download2);
            line2View = findViewById(R.id.view_noInstallRemindItem_line2);

            viewMoreLayout = findViewById(R.id.layout_noInstallRemindItem_viewMore);
            viewMoreButton = (TextView) findViewById(R.id.button_noInstallRemindItem_viewMore);
            closeIcon = (FontIconImageView) findViewById(R.id.view_noInstallRemindItem_close);
        }

        @Override
        public final void onSetData(int position, Object item) {
            List data = (List) item;
            final DownloadedRecord download1;
            // A null or empty list leaves download1 null, which hides the first row. With the
            // later checks, an empty list shows only the tips and the close icon.
            if (data != null && data.size() > 0) {
                download1 = (DownloadedRecord) data.get(0);
            } else {
                download1 = null;
            }

            if (download1 != null) {
                icon1View.displayImage(download1.toAppInfo().shortDescription);
                name1View.setText(download1.toAppInfo().packageName);
                // DownloadedRecord.toAppInfo gives the icon as shortDescription and the version name
                // as developerName; "1.2.0" displays as "v1.2.0".
                version1View.setText(String.format("v%s", download1.toAppInfo().developerName));
                // The button gets the AppInfo from the same record as the row's text.
                download1Button.setApp(download1.toAppInfo());
                app1Layout.setVisibility(View.VISIBLE);
            } else {
                app1Layout.setVisibility(View.GONE);
            }
            final DownloadedRecord download2;
            if (data != null && data.size() > 1) {
                download2 = (DownloadedRecord) data.get(1);
            } else {
                download2 = null;
            }

            // The second row and its separator appear only when the list has at least two
            // elements.
            if (download2 != null) {
                icon2View.displayImage(download2.toAppInfo().shortDescription);
                name2View.setText(download2.toAppInfo().packageName);
                version2View.setText(String.format("v%s", download2.toAppInfo().developerName));
                download2Button.setApp(download2.toAppInfo());
                line2View.setVisibility(View.VISIBLE);
                app2Layout.setVisibility(View.VISIBLE);
            } else {
                line2View.setVisibility(View.GONE);
                app2Layout.setVisibility(View.GONE);
            }

            // View-more shows only for three or more records: with three, rows one and two plus
            // view-more appear; with two, just the two rows. Records after the second are never
            // shown on this card.
            viewMoreLayout.setVisibility(data != null && data.size() > 2 ? View.VISIBLE : View.GONE);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // Everything is tinted from the skin's primary colour. setAlphaComponent keeps its RGB
            // and sets alpha to 13 of 255, about 5 percent opacity, for the backgrounds, while the
            // close icon uses the full colour.
            int baseColor = SkinManager.getSkin(app1Layout.getContext()).getPrimaryColor();
            int lightColor = ColorUtils.setAlphaComponent(baseColor, 13);

            app1Layout.setBackgroundColor(lightColor);
            app2Layout.setBackgroundColor(lightColor);
            tipsView.setBackgroundColor(lightColor);
            viewMoreLayout.setBackgroundColor(lightColor);
            closeIcon.setIconColor(baseColor);

            // The row handlers read itemData at tap time and repeat onSetData's size checks. After
            // reuse they report the record currently shown, and a shorter list reports nothing.
            app1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        DownloadedRecord download1;
                        if (((List) itemData).size() > 0) {
                            download1 = (DownloadedRecord) ((List) itemData).get(0);
                        } else {
                            download1 = null;
                        }
                        // A null element is skipped rather than reported.
                        if (download1 != null)
                            listener.onInstallClick(download1);
                    }
                }
            });

            app2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        DownloadedRecord download2;
                        if (((List) itemData).size() > 1) {
                            download2 = (DownloadedRecord) ((List) itemData).get(1);
                        } else {
                            download2 = null;
                        }
                        if (download2 != null)
                            listener.onInstallClick(download2);
                    }
                }
            });

            // Close only notifies the callback; the card does not hide itself here.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });
            // One listener serves both buttons. It logs a plain install_click event and a
            // notify_install event carrying install_click, ignores the status and progress it
            // receives, and does not call the callback.
            DownloadButton.OnDownloadClickListener onButtonClickListener = new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View clickView, String status, int progress) {
                    StatFactory.createEvent("install_click").upload(clickView.getContext());
                    StatFactory.createEventBuilder("notify_install").put("notify_install", "install_click").send(clickView.getContext());
                }
            };

            download1Button.setOnDownloadClickListener(onButtonClickListener);
            download2Button.setOnDownloadClickListener(onButtonClickListener);

            // View-more passes no arguments, so the callback does not receive the list.
            viewMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewMoreClick();
                    }
                }
            });

            // Both icons get their image type once here, before onSetData loads any icon.
            icon1View.setImageType(7701);
            icon2View.setImageType(7701);
        }
    }
}

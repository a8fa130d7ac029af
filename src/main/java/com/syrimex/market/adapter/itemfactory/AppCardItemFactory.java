/*
 * Renders a one-app card in a list of ShowItem rows. accepts takes a row only if it is a Div block
 * of type app_card with at least one app, and createHolder builds an AppCardHolder. The holder's
 * onSetData binds the block's first app, and its click listener reads that same first app from the
 * current itemData when tapped. The constructor's distinctId becomes part of the download button's
 * module name, and accept for the ShowItem.Filter interface just delegates to accepts.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * Card of one featured app for "Div" blocks of type "app_card": the block's title, the first
 * app's banner, icon, name, size and description, and its download button. A tap opens the app's
 * detail page.
 */
public final class AppCardItemFactory extends ListItemFactory implements ShowItem.Filter {

    /**
     * Suffix of the download button module; for example, 5 gives "showlist_5".
     */
    private final int distinctId;

    public AppCardItemFactory(int distinctId) {
        this.distinctId = distinctId;
    }

    @Override
    public boolean accepts(Object data) {
        // The cast assumes every item offered to this factory is a ShowItem; any other type throws
        // ClassCastException.
        ShowItem showItem = (ShowItem) data;
        // Requiring a non-empty apps list is what lets the holder call apps.get(0) with no bounds
        // check.
        return "Div".equals(showItem.showType) && showItem.divBlock != null
                && "app_card".equals(showItem.divBlock.type)
                && showItem.divBlock.apps != null && showItem.divBlock.apps.size() > 0;
    }

    @Override
    public boolean accept(ShowItem showItem) {
        // Delegating makes the list filter and the adapter apply one and the same test.
        return accepts((Object) showItem);
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppCardHolder(parent);
    }

    final class AppCardHolder extends ListItemHolder {
        private TextView titleView;
        private SelroVanImageView bannerView;
        private SelroVanImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private TextView descriptionView;
        private DownloadButton downloadButton;

        AppCardHolder(ViewGroup parent) {
            super(R.layout.list_item_app_card, parent);
        }

        @Override
        public void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_appCard_title);
            bannerView = (SelroVanImageView) findViewById(R.id.image_appCard_banner);
            iconView = (SelroVanImageView) findViewById(R.id.image_appCard_icon);
            nameView = (TextView) findViewById(R.id.text_appCard_name);
            sizeView = (TextView) findViewById(R.id.text_appCard_size);
            descriptionView = (TextView) findViewById(R.id.text_appCard_description);
            downloadButton = (DownloadButton) findViewById(R.id.button_appCard_download);
        }

        @Override
        public void onConfigViews(final Context context) {
            // The listener is set once per holder and reads itemData and itemPosition only at tap
            // time, so it stays correct after the holder is rebound to another row.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo app = ((ShowItem) itemData).divBlock.apps.get(0);
                    // Records the click with block index 0 and the row's position, then submits an
                    // "app" stat event carrying the app id as text, and only then opens the detail
                    // page.
                    PageEventBuilder.addAppClickWithBlock(app.appId, app.category, 0, itemPosition, null);
                    StatFactory.createEventWithString("app", app.appId + "").submit(context);
                    context.startActivity(AppDetailActivity.createIntent(context, app.appId, app.category));
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
            ShowItem item = (ShowItem) data;
            AppInfo app = item.divBlock.apps.get(0);
            // Holders are reused, so both branches set visibility explicitly; otherwise a title
            // hidden for an earlier row would stay hidden here, and the banner below works the
            // same way.
            if (TextUtils.isEmpty(item.divBlock.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(item.divBlock.title);
            }
            if (TextUtils.isEmpty(app.bannerUrl)) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.displayImage(app.bannerUrl, 7711);
            }
            AppItemBinder.setTitle(nameView, app);
            AppItemBinder.setXpkIcon(nameView, app);
            AppItemBinder.setIcon(iconView, app);
            AppItemBinder.setSizeText(sizeView, app);
            AppItemBinder.setDescription(descriptionView, app);
            // The module is set again on every bind and before bindApp, so the button always
            // carries this list's name when it binds the app.
            downloadButton.setModule("showlist_" + distinctId);
            downloadButton.bindApp(app, position);
        }
    }
}

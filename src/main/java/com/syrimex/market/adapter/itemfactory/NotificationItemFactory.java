/*
 * Shows an app's notice text in a tinted banner for AppInfo data. In onConfigViews each holder
 * colors its title and message views once. onSetData either fills the message and shows the
 * banner, or hides the banner. Only the message text is bound; the title view keeps the text its
 * layout gives it.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ColorUtil2;
import com.syrimex.market.widget.SelroVanImageView;

/**
 *  notification
 */
public final class NotificationItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    /**
     * Text color for the banner title; contentColor is used for the message.
     */
    int titleColor;
    int contentColor;

    public NotificationItemFactory(int titleColor, int contentColor) {
        this.titleColor = titleColor;
        this.contentColor = contentColor;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new NotificationHolder(parent);
    }

    public final class NotificationHolder extends me.evdanor.adapter.RecyclerItemHolder {

        private TextView titleView;
        private TextView messageView;
        private SelroVanImageView iconView;
        private RelativeLayout layout;

        public NotificationHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_notification, parent);
        }

        @Override
        public final void onFindViews() {
            this.layout = (RelativeLayout) findViewById(R.id.layout_appDetail_notification);
            this.iconView = (SelroVanImageView) findViewById(R.id.imageView_appDetail_notification);
            this.titleView = (TextView) findViewById(R.id.app_noti_title);
            this.messageView = (TextView) findViewById(R.id.app_noti_msg);
        }

        @Override
        public final void onConfigViews(Context context) {
            titleView.setTextColor(titleColor);
            messageView.setTextColor(contentColor);
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo info = (AppInfo) data;

            // The banner needs both extraInfo and a non-empty noticeText, otherwise the whole
            // layout is GONE. data must be non-null, because extraInfo is read from it directly.
            if (info.extraInfo != null && !TextUtils.isEmpty(info.extraInfo.noticeText)) {
                layout.setVisibility(View.VISIBLE);
                // The background is the skin's current primary color passed through
                // ColorUtil2.withAlphaOf with 15. It is read again on every bind, so the banner
                // follows the active skin.
                layout.setBackgroundColor(ColorUtil2.withAlphaOf(15, SkinManager.getInstance(layout.getContext()).getPrimaryColor()));
                messageView.setText(info.extraInfo.noticeText);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }
}

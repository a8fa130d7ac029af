/*
 * Shows a GiftMessage as a row with an icon, the related app's name and the message text, and
 * reports taps on the whole row to a listener given at construction. Both binding and the tap
 * handler read the message's appInfo, which may be null.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GiftType;
import com.syrimex.market.widget.SelroVanImageView;

public final class GiftZoneItemFactory extends me.evdanor.adapter.ListItemFactory {
    OnGiftZoneClickListener listener;

    public GiftZoneItemFactory(OnGiftZoneClickListener zoneListener) {
        this.listener = zoneListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof com.syrimex.market.model.GiftMessage;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new GiftZoneHolder(viewGroup);
    }

    public interface OnGiftZoneClickListener {
        void onGiftClick(String giftName, GiftType giftType);
    }

    public final class GiftZoneHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView icon;
        private TextView name;
        private TextView desc;

        @Override
        public final void onSetData(int position, Object data) {
            com.syrimex.market.model.GiftMessage giftMessage = (com.syrimex.market.model.GiftMessage) data;
            // The icon is loaded from the message's URL with image type 7701 on every bind.
            icon.loadImage(giftMessage.icon, 7701);
            if (giftMessage.appInfo != null) {
                // The name field is filled from appInfo.name and is left unchanged when
                // appInfo is null.
                name.setText(giftMessage.appInfo.name);
            }
            desc.setText(giftMessage.message);
        }

        public GiftZoneHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_card_giftzone_content, viewGroup);
        }

        @Override
        public final void onFindViews() {
            icon = (SelroVanImageView) findViewById(R.id.item_icon);
            name = (TextView) findViewById(R.id.item_name);
            desc = (TextView) findViewById(R.id.item_gift_desc);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The whole row is the tap target. A tap is dropped when there is no listener or the
            // bound message has no appInfo; otherwise the listener's first argument receives
            // appInfo.packageName and the second the message's giftType, both read from itemData
            // at tap time.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null && ((com.syrimex.market.model.GiftMessage) itemData).appInfo != null) {
                        listener.onGiftClick(((com.syrimex.market.model.GiftMessage) itemData).appInfo.packageName, ((com.syrimex.market.model.GiftMessage) itemData).giftType);
                    }
                }
            });
        }

    }
}

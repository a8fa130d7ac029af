package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GiftType;
import com.syrimex.market.widget.SelroVanImageView;

/**
 * Factory for gift zone cards built from GiftMessage items.
 */
public final class GiftZoneItemFactory extends me.evdanor.a.l {
    OnGiftZoneClickListener listener;

    public GiftZoneItemFactory(OnGiftZoneClickListener zoneListener) {
        this.listener = zoneListener;
    }

    @Override
    public final boolean a(Object obj) {
        return obj instanceof com.syrimex.market.model.GiftMessage;
    }

    @Override
    public final me.evdanor.a.k a(ViewGroup viewGroup) {
        return new GiftZoneHolder(viewGroup);
    }

    public interface OnGiftZoneClickListener {
        void onGiftClick(String giftName, GiftType giftType);
    }

    public final class GiftZoneHolder extends me.evdanor.a.k {
        private SelroVanImageView icon;
        private TextView name;
        private TextView desc;

        @Override
        public final void a(int position, Object data) {
            com.syrimex.market.model.GiftMessage giftMessage = (com.syrimex.market.model.GiftMessage) data;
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
        public final void a() {
            icon = (SelroVanImageView) b(R.id.item_icon);
            name = (TextView) b(R.id.item_name);
            desc = (TextView) b(R.id.item_gift_desc);
        }

        @Override
        public final void a(Context context) {
            // The whole card is tappable; it passes the bound message's appInfo.snapshotUrls and
            // giftType to the listener.
            y.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null && ((com.syrimex.market.model.GiftMessage) A).appInfo != null) {
                        listener.onGiftClick(((com.syrimex.market.model.GiftMessage) A).appInfo.packageName, ((com.syrimex.market.model.GiftMessage) A).giftType);
                    }
                }
            });
        }

    }
}

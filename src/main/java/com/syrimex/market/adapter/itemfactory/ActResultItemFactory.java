/*
 * Turns AccountInfo objects into grid cells that show an avatar and a nickname, and passes taps on
 * a cell to an optional listener. The factory claims any AccountInfo and builds an ActResultHolder
 * for it. The holder looks up its two views, sets the image type and the click handler once, and
 * then fills the views for each item bound to it.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.widget.SelroVanImageView;

public final class ActResultItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * Optional. When it is null, taps do nothing instead of failing.
     */
    OnActResultClickListener listener;

    public ActResultItemFactory(OnActResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof AccountInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new ActResultHolder(parent);
    }

    public interface OnActResultClickListener {
        void onItemClick(AccountInfo accountInfo);
    }

    public final class ActResultHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView image;
        private TextView title;

        public ActResultHolder(ViewGroup parent) {
            super(R.layout.grid_item_act_result, parent);
        }

        @Override
        public final void onFindViews() {
            // Both lookups must run before onConfigViews and onSetData, because those methods use
            // the fields without checking them.
            image = (SelroVanImageView) findViewById(R.id.grid_item_act_result_niv);
            title = (TextView) findViewById(R.id.grid_item_act_result_tv);
        }

        @Override
        public final void onSetData(int position, Object obj) {
            AccountInfo accountInfo = (AccountInfo) obj;
            image.setImageUrl(accountInfo.avatarUrl);
            title.setText(accountInfo.nickName);
        }

        @Override
        public final void onConfigViews(Context context) {
            image.setImageType(7704);
            // The handler reads itemData at tap time rather than capturing an object, so a
            // recycled cell reports the account it shows now.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((AccountInfo) itemData);
                    }
                }
            });
        }
    }
}

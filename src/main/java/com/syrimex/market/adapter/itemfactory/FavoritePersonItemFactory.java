/*
 * Shows each AccountInfo as a person row with avatar, nickname and signature. Tapping the row logs
 * a user event and opens that user's profile screen. onSetData fills the views from the bound
 * account, and the handler set in onConfigViews reads the account again through itemData at tap
 * time.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.UserInfoActivity;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class FavoritePersonItemFactory extends ListItemFactory {

    @Override
    public boolean accepts(Object data) {
        return data instanceof AccountInfo;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new FavoritePersonHolder(parent);
    }

    final class FavoritePersonHolder extends ListItemHolder {
        TextView nicknameView;
        TextView signView;
        View frameView;
        SelroVanImageView iconView;

        @Override
        public final void onSetData(int position, Object data) {
            AccountInfo accountInfo = (AccountInfo) data;
            iconView.loadImage(accountInfo.avatarUrl, 7704);
            nicknameView.setText(accountInfo.nickName);
            // The literal "null" counts as no signature and clears the text. The check is
            // case-sensitive, so "NULL" would be shown as is.
            if (!"null".equals(accountInfo.signature)) {
                signView.setText(accountInfo.signature);
            } else {
                // Clearing the text, rather than leaving it, keeps a recycled holder from showing
                // the previous person's signature.
                signView.setText("");
            }
        }

        @Override
        public final void onFindViews() {
            nicknameView = (TextView) findViewById(R.id.text_appsetFavoriteItem_nickname);
            signView = (TextView) findViewById(R.id.text_appsetFavoriteItem_sign);
            frameView = findViewById(R.id.linear_frame_appsetFavoriteItem_item);
            iconView = (SelroVanImageView) findViewById(R.id.image_appsetFavoriteItem_icon);
        }

        FavoritePersonHolder(ViewGroup parent) {
            super(R.layout.list_appset_favoriteperson_item, parent);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // Only the frame view takes clicks here, not rowView.
            frameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stat is committed with the Context passed to onConfigViews, which is why
                    // that parameter is final.
                    StatFactory.createEventWithString("user", ((AccountInfo) itemData).userName).commit(context);
                    // userName, the same value just logged, selects the profile to open.
                    MediaScanner.startActivitySafely(view.getContext(),
                            UserInfoActivity.createIntent(view.getContext(), ((AccountInfo) itemData).userName));
                }
            });
        }
    }

}

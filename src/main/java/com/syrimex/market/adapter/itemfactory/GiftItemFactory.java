/*
 * Shows one of the user's gift codes as a list row and forwards taps to a GiftItemCallback passed
 * to the constructor. The holder looks up its views once. Then onSetData stores the bound GiftCode
 * in a field and fills the icon, the title, a time line that depends on the status, and the code
 * text. The two click listeners are installed once in onConfigViews and read that field when
 * tapped, so after the holder is reused they report the gift bound most recently.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GiftCode;
import com.syrimex.market.widget.SelroVanImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我的礼物
 */
public final class GiftItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null; both click handlers check it before calling, so rows still render without a
     * callback.
     */
    GiftItemCallback listener;

    public GiftItemFactory(GiftItemCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof GiftCode;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new GiftViewHolder(parent);
    }

    public interface GiftItemCallback {
        void onCodeCopy(String code);

        void onGiftClick(GiftCode gift);
    }

    public final class GiftViewHolder extends me.evdanor.adapter.ListItemHolder {
        //我的礼物列表Item的所有控件
        private SelroVanImageView iconView;
        private TextView nameView;
        private LinearLayout codeCopyArea;
        private TextView codeView;
        private TextView giftDescView;
        /**
         * Replaced on every onSetData call; the listeners read it at click time instead of
         * capturing an item.
         */
        GiftCode gift;

        public GiftViewHolder(ViewGroup parent) {
            super(R.layout.list_item_my_gift, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.item_icon);
            nameView = (TextView) findViewById(R.id.item_name);
            giftDescView = (TextView) findViewById(R.id.item_gift_desc);
            codeCopyArea = (LinearLayout) findViewById(R.id.activity_code_copy_area);
            codeView = (TextView) findViewById(R.id.activity_code);
        }

        /**
         * Takes epoch milliseconds as decimal text and formats them in the default time zone with
         * fixed US digits. Null returns an empty string, and text that is not a whole number makes
         * Long.valueOf throw NumberFormatException.
         */
        private String formatTime(String time) {
            if (time == null) {
                return "";
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.valueOf(time)));
        }

        @Override
        public final void onSetData(int position, Object item) {
            GiftCode giftCode = (GiftCode) item;
            this.gift = giftCode;

            iconView.loadImage(giftCode.icon, 7701);
            nameView.setText(giftCode.title);

            switch (giftCode.status) {
                // Status -1 shows only the start time, 0 shows start and end, and 1 shows a fixed
                // ended message.
                case -1:
                    giftDescView.setText(rowView.getContext().getString(R.string.text_giftDetail_startTime, formatTime("" + giftCode.startTime)));
                    giftDescView.setVisibility(View.VISIBLE);
                    break;
                case 0: //有有效时间
                    giftDescView.setText(rowView.getContext().getString(R.string.text_giftDetail_myGiftendTime, formatTime("" + giftCode.startTime), formatTime("" + giftCode.endTime)));
                    giftDescView.setVisibility(View.VISIBLE);
                    break;
                case 1: //礼物已结束
                    giftDescView.setText(R.string.text_giftDetail_endMessage);
                    giftDescView.setVisibility(View.VISIBLE);
                    break;
            }

            //礼包码存在时显示礼包码，否则隐藏
            if (giftCode.code != null && !TextUtils.isEmpty(giftCode.code.trim())) {
                // Because of the trim check, a code made only of spaces hides the text, while a
                // shown code keeps its original spaces.
                codeView.setText(giftCode.code);
                codeView.setVisibility(View.VISIBLE);
            } else {
                codeView.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            // Copy passes gift.code as stored, not trimmed.
            codeCopyArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCodeCopy(gift.code);
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onGiftClick(gift);
                }
            });
        }
    }
}

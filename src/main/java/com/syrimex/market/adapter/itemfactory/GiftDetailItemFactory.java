/*
 * Shows a GiftCode as a row whose button, remaining count, time line and copyable code change with
 * the gift's actType and status, and hands claim and copy actions to a listener given at
 * construction. onFindViews captures the button's original background and text colors so a later
 * bind can restore them after another state greyed the button out. onSetData stores the bound gift
 * in a field that the claim handler reads when tapped. Start and end times are shown in the
 * yyyy-MM-dd HH:mm pattern through formatTime.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GiftCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class GiftDetailItemFactory extends me.evdanor.adapter.ListItemFactory {
    GiftDetailListener listener;

    public GiftDetailItemFactory(GiftDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof com.syrimex.market.model.GiftCode;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new GiftDetailHolder(viewGroup);
    }

    public final class GiftDetailHolder extends me.evdanor.adapter.ListItemHolder {
        TextView activityCodeText;
        /**
         * The gift from the latest bind; the receive handler sends its id, so it follows the row
         * through recycling.
         */
        GiftCode gift;
        private TextView contentText;
        private TextView timeText;
        private TextView numText;
        private TextView titleText;
        private TextView receiveButton;
        private LinearLayout codeCopyArea;
        /**
         * Saved from the inflated button before any bind changes it, and restored only for a
         * claimable gift.
         */
        private Drawable.ConstantState defaultButtonBackground;
        private ColorStateList defaultButtonTextColors;
        /**
         * actType 0 hides the button, count, time and code area; actType 1 shows the status-driven
         * button. Any other actType changes no view here.
         */
        private final int firstType = 0;
        private final int secondType = 1;

        @Override
        public final void onSetData(int position, Object data) {
            GiftCode giftCode = (GiftCode) data;
            this.gift = giftCode;
            titleText.setText(giftCode.title);
            this.contentText.setText(giftCode.content);
            if (gift.actType == firstType) {
                this.receiveButton.setVisibility(View.GONE);
                this.codeCopyArea.setVisibility(View.GONE);
                this.numText.setVisibility(View.GONE);
                this.timeText.setVisibility(View.GONE);
            } else if (gift.actType == secondType) {
                this.receiveButton.setVisibility(View.VISIBLE);
                Context context = rowView.getContext();
                // Statuses -1, 0 and 1 are handled; any other status returns at once, leaving the
                // count, time, button text and code area as they were, with only the button made
                // visible.
                switch (gift.status) {
                    // Not started: the button is greyed, transparent and disabled, and the start
                    // time is shown.
                    case -1:
                        this.codeCopyArea.setVisibility(View.GONE);
                        this.numText.setVisibility(View.GONE);
                        this.receiveButton.setText(R.string.text_giftDetail_buttonNotStart);
                        this.receiveButton.setBackgroundColor(Color.TRANSPARENT);
                        this.receiveButton.setTextColor(Color.GRAY);
                        this.receiveButton.setEnabled(false);
                        this.receiveButton.setVisibility(View.VISIBLE);
                        // The long is turned into a string only to pass formatTime, which parses
                        // it back into a number.
                        this.timeText.setText(context.getString(R.string.text_giftDetail_startTime, formatTime("" + gift.startTime)));
                        this.timeText.setVisibility(View.VISIBLE);
                        break;
                    // Ongoing: the remaining count and end time are shown first; the branches then
                    // set the button by whether this user already holds a code, none remain, or
                    // one can be claimed.
                    case 0:
                        this.numText.setVisibility(View.VISIBLE);
                        this.numText.setText(context.getString(R.string.text_giftDetail_remainCount, giftCode.leftCount));
                        this.timeText.setText(context.getString(R.string.text_giftDetail_endTime, formatTime("" + gift.endTime)));
                        this.timeText.setVisibility(View.VISIBLE);
                        // grantUserId above 0 is tested first, so a granted code stays visible
                        // even when leftCount is 0. The early return skips the code-area hiding
                        // after the switch.
                        if (giftCode.grantUserId > 0) {
                            this.receiveButton.setText(R.string.text_giftDetail_buttonHasGet);
                            this.receiveButton.setBackgroundColor(Color.TRANSPARENT);
                            this.receiveButton.setTextColor(Color.GRAY);
                            this.receiveButton.setEnabled(false);
                            this.receiveButton.setVisibility(View.VISIBLE);
                            this.activityCodeText.setText(giftCode.code);
                            this.codeCopyArea.setVisibility(View.VISIBLE);
                            return;
                        } else if (giftCode.leftCount <= 0) {
                            this.codeCopyArea.setVisibility(View.GONE);
                            this.receiveButton.setText(R.string.text_giftDetail_buttonNotRemain);
                            this.receiveButton.setEnabled(false);
                            this.receiveButton.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            this.receiveButton.setText(R.string.text_giftDetail_buttonGet);
                            // newDrawable builds a fresh Drawable from the saved state, giving the
                            // button its original background back after a transparent grey state
                            // was applied to this recycled view; with no saved state the
                            // background is removed.
                            this.receiveButton.setBackgroundDrawable(defaultButtonBackground != null ? defaultButtonBackground.newDrawable(context.getResources()) : null);
                            this.receiveButton.setTextColor(defaultButtonTextColors);
                            this.receiveButton.setEnabled(true);
                            this.receiveButton.setVisibility(View.VISIBLE);
                            // This break leaves the switch, not only the else branch, so the code
                            // area is hidden below.
                            break;
                        }
                    // Ended: the end message replaces the time, and the code stays visible only
                    // for a user who was granted one.
                    case 1:
                        this.numText.setVisibility(View.GONE);
                        this.timeText.setText(R.string.text_giftDetail_endMessage);
                        this.timeText.setVisibility(View.VISIBLE);
                        this.receiveButton.setText(R.string.text_giftDetail_buttonEnd);
                        this.receiveButton.setEnabled(false);
                        this.receiveButton.setVisibility(View.VISIBLE);
                        if (giftCode.grantUserId > 0) {
                            this.activityCodeText.setText(giftCode.code);
                            this.codeCopyArea.setVisibility(View.VISIBLE);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Reached after a break from status -1, from status 0 when a code can be claimed,
                // and from status 1 with no code granted; all of these hide the code area.
                this.codeCopyArea.setVisibility(View.GONE);
            }
        }

        public GiftDetailHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_app_gift_detail, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.titleText = (TextView) findViewById(R.id.tv_gift_title);
            this.numText = (TextView) findViewById(R.id.tv_gift_num);
            this.contentText = (TextView) findViewById(R.id.tv_gift_content);
            this.receiveButton = (TextView) findViewById(R.id.gift_receive_btn);
            // Captured here because binds later overwrite the background and text color of this
            // same view.
            Drawable buttonBackground = this.receiveButton.getBackground();
            this.defaultButtonBackground = buttonBackground != null ? buttonBackground.getConstantState() : null;
            this.defaultButtonTextColors = this.receiveButton.getTextColors();
            this.codeCopyArea = (LinearLayout) findViewById(R.id.activity_code_copy_area);
            this.activityCodeText = (TextView) findViewById(R.id.activity_code);
            this.timeText = (TextView) findViewById(R.id.tv_gift_time);
        }

        /**
         * Parses the string as epoch milliseconds and formats it with a US-locale pattern in the
         * device's default time zone; a non-numeric string makes Long.valueOf throw
         * NumberFormatException. Null gives an empty string, though both callers pass a
         * concatenated string that is never null.
         */
        private static String formatTime(String time) {
            if (time == null) {
                return "";
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.valueOf(time).longValue()));
        }

        @Override
        public final void onConfigViews(Context context) {
            this.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // Sends the id of the gift from the latest bind.
                        listener.onGiftReceive(gift.id);
                    }
                }
            });
            this.codeCopyArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // Sends the displayed code with surrounding whitespace removed.
                    listener.onCopyCode(activityCodeText.getText().toString().trim());
                }
            });
        }

    }

    public interface GiftDetailListener {
        void onGiftReceive(int id);

        void onCopyCode(String msg);
    }
}

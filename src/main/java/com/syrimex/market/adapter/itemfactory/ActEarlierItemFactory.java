/*
 * Supplies list rows for Topic items whose sortOrder is 0 and statusFlag is 2, each row showing a
 * banner image, a title and two count labels. Each row gets a holder that looks up its views once.
 * It then sizes the banner and description area to the screen width and attaches the click handler
 * and icons, and finally fills the texts for each item. onFindViews has to run before
 * onConfigViews and onSetData, since both use the view fields it assigns. Clicks go to the shared
 * OnActClickListener, which may be null.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Topic;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class ActEarlierItemFactory extends ListItemFactory {
    /**
     * May be null; the row click checks for it before calling.
     */
    ActItemFactory.OnActClickListener listener;

    public ActEarlierItemFactory(ActItemFactory.OnActClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        // Both fields must match; a Topic with any other sortOrder or statusFlag is refused here,
        // so the casts to Topic in the holder only see matching items.
        return object instanceof Topic && ((Topic) object).sortOrder == 0 && ((Topic) object).statusFlag == 2;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new ActEarlierHolder(parent);
    }

    final class ActEarlierHolder extends ListItemHolder {
        private SelroVanImageView bannerView;
        private TextView titleView;
        private TextView viewCountView;
        private TextView commentCountView;
        private ViewGroup descLayout;

        ActEarlierHolder(ViewGroup parent) {
            super(R.layout.list_item_act_earlier, parent);
        }

        @Override
        public final void onFindViews() {
            bannerView = (SelroVanImageView) findViewById(R.id.image_actEarlierListItem_banner);
            titleView = (TextView) findViewById(R.id.text_actEarlierListItem_title);
            viewCountView = (TextView) findViewById(R.id.text_actEarlierListItem_viewCount);
            commentCountView = (TextView) findViewById(R.id.text_actEarlierListItem_commentCount);
            descLayout = (ViewGroup) findViewById(R.id.linear_actEarlierListItem_desc);
        }

        @Override
        public final void onConfigViews(final Context context) {
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            // The width is the full display width, and the height is that width times 0.39583334,
            // truncated to an int; on a 1080-pixel-wide screen this gives 1080 × 0.39583334 ≈
            // 427.5, so 427 pixels.
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (layoutParams.width * 0.39583334f);
            bannerView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams paramsDesc = descLayout.getLayoutParams();
            // The description area gets the same computed width and height as the banner, so the
            // two always match in size.
            paramsDesc.width = context.getResources().getDisplayMetrics().widthPixels;
            paramsDesc.height = (int) (paramsDesc.width * 0.39583334f);
            descLayout.setLayoutParams(paramsDesc);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemData is read when the click happens, so the listener receives the Topic
                    // bound at that moment, not the one present when the handler was attached.
                    if (listener != null) {
                        listener.onCheckClick((Topic) itemData);
                    }
                }
            });

            // The icons are attached here, once per holder, rather than in onSetData; rebinding
            // only changes the text and visibility beside them.
            TextDrawable passwordDrawable = new FontDrawable(context, FontDrawable.Icon.PASSWORD_STATUS).setTextColor(context.getResources().getColor(R.color.topic_view_color));
            passwordDrawable.setTextSize(13.0F);
            viewCountView.setCompoundDrawablesWithIntrinsicBounds(passwordDrawable, null, null, null);
            TextDrawable usernameDrawable = new FontDrawable(context, FontDrawable.Icon.LOGIN_USERNAME).setTextColor(context.getResources().getColor(R.color.topic_view_color));
            usernameDrawable.setTextSize(13.0F);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(usernameDrawable, null, null, null);
        }

        @Override
        public final void onSetData(int position, Object object) {
            Topic data = (Topic) object;
            bannerView.loadImage(data.bannerUrl, 7702);

            titleView.setText(data.title);

            // A count of zero or less hides the label with INVISIBLE, which keeps its space in the
            // layout; the previous text stays in the view but is not seen.
            if (data.viewCount > 0) {
                viewCountView.setText(String.valueOf(data.viewCount));
                viewCountView.setVisibility(View.VISIBLE);
            } else {
                viewCountView.setVisibility(View.INVISIBLE);
            }

            // The second label shows userCount and follows the same positive-only rule as the view
            // count.
            if (data.userCount > 0) {
                commentCountView.setText(String.valueOf(data.userCount));
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.INVISIBLE);
            }
        }
    }
}

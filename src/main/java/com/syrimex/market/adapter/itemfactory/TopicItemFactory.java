/*
 * Renders flagged Topic2 items as featured cards: a banner, a title, view and comment counts, an
 * enter button with an arrow, and up to seven participant avatars with a total count. Taps on the
 * row and on the enter button go through one listener that reports the holder's position and
 * topic. Appearance, sizes and handlers are built once per holder in onConfigViews. onSetData
 * refills or hides each part for every bound topic.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.model.TopicUser;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

public final class TopicItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Optional. When it is null, taps are ignored.
     */
    OnTopicClickListener listener;

    public TopicItemFactory(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        // Accepts only flagged topics. Unflagged ones are left to TopicEarlierItemFactory.
        return o instanceof Topic2 && ((Topic2) o).flagged;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new TopicHolder(parent);
    }

    /**
     * Also used by TopicEarlierItemFactory. It receives the adapter position and the topic that
     * the tapped holder shows at that moment.
     */
    public interface OnTopicClickListener {
        void onItemClick(int position, Topic2 topic);
    }

    final class TopicHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView bannerImage;
        private TextView title;
        private TextView viewCount;
        private TextView commentCount;
        private TextView enterButton;
        private ViewGroup usersLayout;
        /**
         * Seven slots. Users after the seventh are not shown.
         */
        private SelroVanImageView[] userPortraits;
        private TextView userCountText;

        @Override
        public final void onFindViews() {
            bannerImage = (SelroVanImageView) findViewById(R.id.image_topicListItem_banner);
            title = (TextView) findViewById(R.id.text_topicListItem_title);
            viewCount = (TextView) findViewById(R.id.text_topicListItem_viewCount);
            commentCount = (TextView) findViewById(R.id.text_topicListItem_commentCount);
            enterButton = (TextView) findViewById(R.id.button_topicListItem_enter);
            usersLayout = (ViewGroup) findViewById(R.id.linear_topicListItem_users);
            userPortraits = new SelroVanImageView[]{
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait1),
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait2),
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait3),
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait4),
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait5),
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait6),
                    (SelroVanImageView) findViewById(R.id.image_topicListItem_userPortrait7)};
            userCountText = (TextView) findViewById(R.id.text_topicListItem_userCount);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onConfigViews(Context context) {
            // Sized the same way as TopicEarlierItemFactory: screen width less 16 dp per side,
            // with the height 0.39583334 times that width.
            ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels
                    - DensityUtil.dpToPx(context, 16) * 2;
            layoutParams.height = (int) (0.39583334F * layoutParams.width);
            bannerImage.setLayoutParams(layoutParams);

            // One listener instance serves both the row and the enter button, so either tap
            // reports the same position and topic.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemPosition, (Topic2) itemData);
                    }
                }
            };
            rowView.setOnClickListener(clickListener);
            enterButton.setOnClickListener(clickListener);

            // Arrow icon at text size 16, placed on the right side of the enter button text.
            TextDrawable arrowDrawable = new FontDrawable(
                    enterButton.getContext(),
                    FontDrawable.Icon.ENTER_ARROW);
            arrowDrawable.setTextSize(16.0f);
            enterButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

            // The button shows a primary-color pill while pressed and a window-background pill
            // with a 0.5 stroke otherwise. Both pills share corner radius 100 and minimum size 50
            // by 20.
            GradientDrawable pressedShape = new ShapeBuilder(enterButton.getContext())
                    .primaryColor()
                    .cornerRadius(100f)
                    .minSize(50, 20)
                    .build();
            GradientDrawable defaultShape = new ShapeBuilder(enterButton.getContext())
                    .solidColorRes(R.color.windowBackground)
                    .cornerRadius(100f)
                    .strokeWidth(0.5f)
                    .minSize(50, 20)
                    .build();

            ColorStateList textColor = ColorStateListBuilder.createPressedColorStateList(enterButton.getContext());
            StateListBuilder stateListBuilder = new StateListBuilder();
            // setBackgroundDrawable is deprecated, which is why this method suppresses the
            // warning. The state list holds the pressed shape and the default shape.
            enterButton.setBackgroundDrawable(stateListBuilder
                    .addPressed(pressedShape)
                    .addDefault(defaultShape)
                    .build());
            enterButton.setTextColor(textColor);
            SelroVanImageView[] userPortraits = this.userPortraits;
            for (SelroVanImageView userPortrait : userPortraits) {
                userPortrait.setImageType(7704);
            }
        }

        @Override
        public final void onSetData(int position, Object obj) {
            int playUserImageCount;
            int i;
            Topic2 topic = (Topic2) obj;
            bannerImage.loadImage(topic.bannerUrl, 8802);
            title.setText(topic.title);
            // A count of zero or less hides the text with INVISIBLE rather than GONE, which keeps
            // its space in the layout.
            if (topic.views > 0) {
                viewCount.setText(String.valueOf(topic.views));
                viewCount.setVisibility(View.VISIBLE);
            } else {
                viewCount.setVisibility(View.INVISIBLE);
            }
            if (topic.commentCount > 0) {
                commentCount.setText(String.valueOf(topic.commentCount));
                commentCount.setVisibility(View.VISIBLE);
            } else {
                commentCount.setVisibility(View.INVISIBLE);
            }

            // Without users the block is hidden. Otherwise each slot is filled or hidden so
            // recycled rows drop old portraits. For example, 2 users fill slots 0 and 1 and hide
            // slots 2 to 6.
            if (topic.users == null || topic.users.size() <= 0) {
                usersLayout.setVisibility(View.GONE);
            } else {
                playUserImageCount = userPortraits.length;
                for (i = 0; i < playUserImageCount; i++) {
                    TopicUser topicUser;
                    SelroVanImageView userPortrait = userPortraits[i];
                    if (topic.users.size() > i) {
                        topicUser = topic.users.get(i);
                    } else {
                        topicUser = null;
                    }
                    if (topicUser != null) {
                        userPortrait.setImageUrl(topicUser.profileImageUrl);
                        userPortrait.setVisibility(View.VISIBLE);
                    } else {
                        userPortrait.setVisibility(View.GONE);
                    }
                }
                usersLayout.setVisibility(View.VISIBLE);

                // The text uses topic.userCount rather than users.size(), so it can be larger than
                // the number of portraits shown. The same number also picks the plural form.
                userCountText.setText(rowView.getContext().getResources().getQuantityString(R.plurals.text_topic_playUserCount,
                        topic.userCount, topic.userCount));
                userCountText.setVisibility(View.VISIBLE);
            }
        }

        TopicHolder(ViewGroup parent) {
            super(R.layout.list_item_topic, parent);
        }
    }
}

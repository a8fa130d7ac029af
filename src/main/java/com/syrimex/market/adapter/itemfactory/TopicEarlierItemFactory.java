/*
 * Renders non-flagged Topic2 items as compact cards with a banner, a title, and view and comment
 * counts, and passes taps to the OnTopicClickListener type from TopicItemFactory. TopicItemFactory
 * accepts only flagged topics, so the two factories split Topic2 items by the flagged field.
 * Banner size and the row click are set once per holder, and the counts are filled for each bound
 * topic.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

public final class TopicEarlierItemFactory extends me.evdanor.adapter.ListItemFactory {
    TopicItemFactory.OnTopicClickListener listener;

    public TopicEarlierItemFactory(TopicItemFactory.OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        // Excludes flagged topics and leaves them to TopicItemFactory.
        return o instanceof Topic2 && !((Topic2) o).flagged;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new TopicEarlierHolder(parent);
    }

    final class TopicEarlierHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView bannerImage;
        private TextView title;
        private TextView viewCount;
        private TextView commentCount;

        @Override
        public final void onFindViews() {
            bannerImage = (SelroVanImageView) findViewById(R.id.image_topicEarlierListItem_banner);
            title = (TextView) findViewById(R.id.text_topicEarlierListItem_title);
            viewCount = (TextView) findViewById(R.id.text_topicEarlierListItem_viewCount);
            commentCount = (TextView) findViewById(R.id.text_topicEarlierListItem_commentCount);
        }

        @Override
        public final void onConfigViews(Context context) {
            ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
            // Banner width is the screen width minus 16 dp on each side. If dpToPx(16) returns 48,
            // a 1080 px screen gives 1080 - 96 = 984 px wide and (int)(0.39583334 * 984) = 389 px
            // high.
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels
                    - DensityUtil.dpToPx(context, 16) * 2;
            layoutParams.height = (int) (0.39583334F * layoutParams.width);
            bannerImage.setLayoutParams(layoutParams);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // Passes the holder's position and topic as they are at tap time.
                        listener.onItemClick(itemPosition, (Topic2) itemData);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object obj) {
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
        }

        TopicEarlierHolder(ViewGroup parent) {
            super(R.layout.list_item_topic_earlier, parent);
        }
    }
}

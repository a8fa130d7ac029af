/*
 * Shows each TopicUser as a square avatar in a RecyclerView list and passes avatar taps to an
 * optional listener. The size is chosen so that six avatars and their margins fit across the
 * screen after 64 dp is set aside. The holder computes the size and the click handler once in
 * onConfigViews, and it sets the image for each bound user.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.TopicUser;
import com.syrimex.market.widget.SelroVanImageView;

public final class TopicUserItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    OnTopicUserClickListener listener;

    public TopicUserItemFactory(OnTopicUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof TopicUser;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new TopicUserHolder(parent);
    }

    public interface OnTopicUserClickListener {
        void onUserClick(TopicUser topicUser);
    }

    public final class TopicUserHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private SelroVanImageView portrait;

        public TopicUserHolder(ViewGroup parent) {
            super(R.layout.list_item_topic_user, parent);
        }

        @Override
        public final void onFindViews() {
            portrait = (SelroVanImageView) findViewById(R.id.image_topicUserItem_1);
        }

        @Override
        public final void onConfigViews(Context context) {
            // size is the two margins of one item. If itemMargin_topicUsers resolves to 12 px and
            // 64 dp to 192 px, a 1080 px screen gives width = (1080 - (24 * 6 + 192)) / 6 = 744 /
            // 6 = 124 px.
            float size = context.getResources().getDimension(R.dimen.itemMargin_topicUsers) * 2;
            float iconSize = com.syrimex.market.util.DensityUtil.dpToPx(context, 64);
            int width = (int) ((context.getResources().getDisplayMetrics().widthPixels - ((size * 6.0f) + iconSize)) / 6.0f);
            portrait.setImageType(7704);
            ViewGroup.LayoutParams layoutParams = portrait.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            portrait.setLayoutParams(layoutParams);
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // Reads itemData at tap time, so a recycled holder reports the user it
                        // shows now.
                        listener.onUserClick((TopicUser) itemData);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object obj) {
            TopicUser topicUser = (TopicUser) obj;
            // A null item keeps its slot but shows nothing, because INVISIBLE keeps the view's
            // space in the layout.
            if (topicUser != null) {
                portrait.setImageUrl(topicUser.profileImageUrl);
                portrait.setVisibility(View.VISIBLE);
                return;
            }
            portrait.setVisibility(View.INVISIBLE);
        }
    }
}

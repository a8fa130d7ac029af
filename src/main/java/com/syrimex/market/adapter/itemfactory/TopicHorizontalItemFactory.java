/*
 * Shows each Topic2 as a card in a horizontal row of topics. The holder styles its cover image
 * once in onConfigViews as a pressable rounded rectangle, and each bind loads the topic's banner
 * URL and title.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.sketch.SketchImageView;

public final class TopicHorizontalItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    private TopicListener listener;

    /**
     * The constructor is package-private, so only code in this package can create the factory.
     */
    TopicHorizontalItemFactory(TopicListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Topic2;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new TopicHorizontalItem(parent);
    }

    class TopicHorizontalItem extends BindableViewHolder {
        @BindView(R.id.image_topicHorizontalItem_cover)
        SelroVanImageView coverImageView;
        @BindView(R.id.text_topicHorizontalItem_name)
        TextView titleTextView;

        @Override
        public final void onSetData(int position, Object data) {
            Topic2 topic = (Topic2) data;
            coverImageView.displayUri(topic.bannerUrl);
            titleTextView.setText(topic.title);
        }

        TopicHorizontalItem(ViewGroup parent) {
            super(R.layout.list_item_topic_horizontal, parent);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The image type, shape, radius and pressed-state settings are applied once per holder
            // and kept across binds. onSetData changes only the image and the title.
            coverImageView.setImageType(8802);
            coverImageView.setShowPressedStatusEnabled(true);
            coverImageView.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
            // The corner radius is given as 6 dp and converted to pixels for the current context,
            // so it scales with screen density.
            coverImageView.setImageShapeCornerRadius(DensityUtil.dpToPx(context, 6));
            coverImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public interface TopicListener {

    }
}

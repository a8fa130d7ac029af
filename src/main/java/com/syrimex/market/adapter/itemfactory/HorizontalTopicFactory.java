/*
 * Renders each Banner as a rounded, pressable image cell in a horizontal list and reports taps
 * along with the row's adapter position. Image shape, corner radius and the click handler are set
 * once per holder. Each bind only loads the banner's image URL.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.Banner;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;
import me.evdanor.sketch.SketchImageView;

public final class HorizontalTopicFactory extends RecyclerItemFactory {
    OnTopicClickListener listener;

    public HorizontalTopicFactory(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Any Banner matches; none of its fields are checked.
        return data instanceof Banner;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parentView) {
        return new TopicHolder(parentView);
    }

    interface OnTopicClickListener {
        void onTopicClick(int position, Banner data);
    }

    final class TopicHolder extends RecyclerItemHolder {
        private SelroVanImageView iconView;

        TopicHolder(ViewGroup parent) {
            super(R.layout.list_item_horizontal_topic, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_topic_icon);
        }

        @Override
        public final void onSetData(int position, Object object) {
            Banner banner = (Banner) object;
            iconView.loadImage(banner.imgUrl, 8802);
        }

        @Override
        public final void onConfigViews(Context context) {

            iconView.setShowPressedStatusEnabled(true);
            iconView.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
            // The radius is converted from 6dp to pixels before it is applied.
            int corner = DensityUtil.dpToPx(context, 6);
            iconView.setImageShapeCornerRadius(corner);
            // Only the image takes taps, not the whole row. The Banner is read from itemData at
            // tap time, so a reused holder reports its current item.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onTopicClick(getRowAdapterPosition(), (Banner) itemData);
                    }
                }
            });
        }
    }
}

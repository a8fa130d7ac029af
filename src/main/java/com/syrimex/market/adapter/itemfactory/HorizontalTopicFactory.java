package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.Banner;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.a.s;
import me.evdanor.a.t;
import me.evdanor.sketch.SketchImageView;

public final class HorizontalTopicFactory extends t {
    OnTopicClickListener listener;

    public HorizontalTopicFactory(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean a(Object data) {
        return data instanceof Banner;
    }

    @Override
    public final s a(ViewGroup parentView) {
        return new TopicHolder(parentView);
    }

    interface OnTopicClickListener {
        void onTopicClick(int position, Banner data);
    }

    final class TopicHolder extends s {
        private SelroVanImageView iconView;

        TopicHolder(ViewGroup parent) {
            super(R.layout.list_item_horizontal_topic, parent);
        }

        @Override
        public final void v() {
            iconView = (SelroVanImageView) c(R.id.image_topic_icon);
        }

        @Override
        public final void a(int position, Object object) {
            Banner banner = (Banner) object;
            // Only the image is bound; the click handler reads the current item and position when
            // it fires.
            iconView.loadImage(banner.imgUrl, 8802);
        }

        @Override
        public final void a(Context context) {

            iconView.setShowPressedStatusEnabled(true);
            iconView.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
            // Rounded corners of 6dp, converted to pixels for the current screen density.
            int corner = DensityUtil.dpToPx(context, 6);
            iconView.setImageShapeCornerRadius(corner);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A null listener makes clicks a no-op but still shows the pressed state.
                    if (listener != null) {
                        listener.onTopicClick(e(), (Banner) n);
                    }
                }
            });
        }
    }
}

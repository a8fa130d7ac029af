/*
 * Displays a row of up to three news cover images for a list of NewsArticle objects and reports a
 * tap on the row through NewsImagesCallback. accepts checks only the first element of the list.
 * The holder then fills one image slot per element for the first three elements and hides any
 * slots left over. Tapping the row calls onMoreClick with no argument, so the callback is not told
 * which row or article was tapped.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.NewsArticle;
import com.syrimex.market.widget.SelroVanImageView;

import java.util.List;

/**
 * 我的资讯Item，最多显示三张图片
 */
public final class NewsImagesItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    NewsImagesCallback listener;

    public NewsImagesItemFactory(NewsImagesCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // An empty list is rejected. Only element 0 is type-checked, but onSetData also casts
        // elements 1 and 2, so those must be NewsArticle too.
        if (data instanceof List) {
            List list = (List) data;
            if (list.size() > 0 && list.get(0) instanceof NewsArticle) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new NewsImagesViewHolder(parent);
    }

    public interface NewsImagesCallback {
        void onMoreClick();
    }

    public final class NewsImagesViewHolder extends me.evdanor.adapter.RecyclerItemHolder {

        private SelroVanImageView image1;
        private SelroVanImageView image2;
        private SelroVanImageView image3;

        public NewsImagesViewHolder(ViewGroup parent) {
            super(R.layout.list_item_my_news, parent);
        }

        @Override
        public final void onFindViews() {
            image1 = (SelroVanImageView) findViewById(R.id.image_myNewsItem_news1);
            image2 = (SelroVanImageView) findViewById(R.id.image_myNewsItem_news2);
            image3 = (SelroVanImageView) findViewById(R.id.image_myNewsItem_news3);
        }

        @Override
        public final void onSetData(int position, Object item) {
            List data = (List) item;
            // Slot n shows only when the list has at least n elements. With two articles, slots 1
            // and 2 show their covers and slot 3 is cleared and set to GONE, so a reused holder
            // keeps no old image. Elements past the third are never shown.
            if (data.size() > 0) {
                image1.displayImage(((NewsArticle) data.get(0)).coverImgUrl);
                image1.setVisibility(View.VISIBLE);
            } else {
                image1.setImageDrawable(null);
                image1.setVisibility(View.GONE);
            }

            if (data.size() > 1) {
                image2.displayImage(((NewsArticle) data.get(1)).coverImgUrl);
                image2.setVisibility(View.VISIBLE);
            } else {
                image2.setImageDrawable(null);
                image2.setVisibility(View.GONE);
            }

            if (data.size() > 2) {
                image3.displayImage(((NewsArticle) data.get(2)).coverImgUrl);
                image3.setVisibility(View.VISIBLE);
            } else {
                image3.setImageDrawable(null);
                image3.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            // The image type is set once per holder, before onSetData loads any cover.
            image1.setImageType(8810);
            image2.setImageType(8810);
            image3.setImageType(8810);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        NewsImagesViewHolder.this.getRowPosition();
                        listener.onMoreClick();
                    }
                }
            });
        }
    }
}

/*
 * Produces the header row of an app-set detail list from an AppSet. onConfigViews sizes the cover
 * area once per holder and forwards taps on the description and cover to an
 * OnHeaderActionListener. onSetData fills the title, a combined app-and-view count, the
 * description and the cover image, falling back to string or drawable resources when data is
 * empty. The author icon and name are hidden on every bind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.widget.SelroVanImageView;

public final class AppSetDetailHeaderItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    /**
     * May be null; both forwarding click handlers check it.
     */
    OnHeaderActionListener listener;

    public AppSetDetailHeaderItemFactory(OnHeaderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppSetDetailHeaderItem(parent);
    }

    class AppSetDetailHeaderItem extends BindableViewHolder {

        @BindView(R.id.iv_appset_collect_detail_head_img)
        SelroVanImageView backgroundImageView;
        @BindView(R.id.rl_app_set_collect_detail_head)
        RelativeLayout headImageLayout;
        @BindView(R.id.tv_appset_collect_detail_title)
        TextView nameTextView;
        @BindView(R.id.iv_appset_collect_detail_authorIcon)
        SelroVanImageView authorIconImageView;
        @BindView(R.id.tv_appset_collect_detail_authorName)
        TextView authorNameTextView;
        @BindView(R.id.textview_appset_collect_detail_count)
        TextView countTextView;
        @BindView(R.id.textview_appsetDetail_description)
        TextView descriptionTextView;

        AppSetDetailHeaderItem(ViewGroup parent) {
            super(R.layout.list_item_app_set_header, parent);
        }

        @Override
        public void onConfigViews(Context context) {
            // The cover height is about 7/12 of the screen width: a 1080 px wide screen gives
            // roughly 630 px, truncated and not rounded by the int cast.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int headLayoutHeight = (int) (screenWidth * 0.58333331f);

            // The container and the image inside get the same size; the changed params are passed
            // back through setLayoutParams so the view is laid out again with them.
            ViewGroup.LayoutParams layoutParams = headImageLayout.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = headLayoutHeight;
            headImageLayout.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams backgroundLayoutParams = backgroundImageView.getLayoutParams();
            backgroundLayoutParams.width = screenWidth;
            backgroundLayoutParams.height = headLayoutHeight;
            backgroundImageView.setLayoutParams(backgroundLayoutParams);


            descriptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // itemData is read at tap time, so the listener gets the AppSet bound now,
                        // not one captured at configuration.
                        listener.onDescriptionClick((AppSet) itemData);
                    }
                }
            });

            // 作者信息布局
            findViewById(R.id.rl_appset_collect_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            backgroundImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick((AppSet) itemData);
                    }
                }
            });
            backgroundImageView.setImageType(7705);
        }

        @Override
        public void onSetData(int position, Object data) {
            AppSet appSet = (AppSet) data;

            nameTextView.setText(appSet.name);
            authorIconImageView.setVisibility(View.GONE);
            authorNameTextView.setVisibility(View.GONE);
            // Each plural is chosen by its count and also formatted with it, and both are then
            // inserted into text_appsetDetail_count; for example, size 1 and viewCount 5 pick the
            // singular form for apps and the plural form for views in English.
            countTextView.setText(rowView.getContext().getString(R.string.text_appsetDetail_count, rowView.getContext().getResources().getQuantityString(R.plurals.text_appsetCollect_count, appSet.size, appSet.size), rowView.getContext().getResources().getQuantityString(R.plurals.text_appsetDetail_views, appSet.viewCount, appSet.viewCount)));

            // An empty or null description falls back to text_appsetDetail_empty, so the row never
            // keeps the previous set's text.
            if (!TextUtils.isEmpty(appSet.description)) {
                descriptionTextView.setText(appSet.description);
            } else {
                descriptionTextView.setText(R.string.text_appsetDetail_empty);
            }

            // Without a backgroundUrl, the bundled image_header_background is loaded instead.
            if (!TextUtils.isEmpty(appSet.backgroundUrl)) {
                backgroundImageView.loadImage(appSet.backgroundUrl);
            } else {
                backgroundImageView.loadImageResource(R.drawable.image_header_background);
            }
        }
    }

    /**
     * Each callback receives the AppSet bound to the header when the tap happened.
     */
    public interface OnHeaderActionListener {

        /**
         * 封面点击事件
         */
        void onImageClick(AppSet appSet);

        /**
         * 简介点击事件
         */
        void onDescriptionClick(AppSet appSet);
    }
}

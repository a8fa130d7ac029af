/*
 * Renders a news article with listStyle 1 as a pinned row: a screen-wide banner with the title and
 * view count. onConfigViews sizes the banner and sets up the click and the icon once per holder,
 * while onSetData only fills the text and image. Tapping behaves like the standard news row: it
 * logs news_item_click with the article id and opens NewsDetailActivity, or shows a toast when the
 * article has no url.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.NewsDetailActivity;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.NewsArticle;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

/**
 * 置顶样式的资讯Item
 */
public final class NewsTopItemFactory extends me.evdanor.adapter.ListItemFactory {

    @Override
    public final boolean accepts(Object data) {
        // Only listStyle 1 matches, the counterpart of NewsItemFactory's listStyle 0 filter.
        return data instanceof NewsArticle && ((NewsArticle) data).listStyle == 1;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new NewsTopViewHolder(parent);
    }

    final class NewsTopViewHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView bannerView;
        private TextView titleView;
        private TextView viewNumberView;

        NewsTopViewHolder(ViewGroup parent) {
            super(R.layout.list_item_news_top, parent);
        }

        @Override
        public final void onFindViews() {
            bannerView = (SelroVanImageView) findViewById(R.id.image_newsTopListItem_banner);
            titleView = (TextView) findViewById(R.id.text_newsTopListItem_title);

            viewNumberView = (TextView) findViewById(R.id.text_newsTopListItem_viewNumber);
        }

        @Override
        public final void onSetData(int position, Object item) {
            NewsArticle data = (NewsArticle) item;
            // Uses bannerImgUrl alone, with no fallback to the cover image.
            bannerView.loadImage(data.bannerImgUrl, 7702);
            String title = data.title;
            // Joined with an ASCII colon, so title "A" with quotation "B" shows "A:B".
            if (!TextUtils.isEmpty(data.quotation)) {
                title = title + ":" + data.quotation;
            }
            titleView.setText(title);
            // String.valueOf keeps this on the text overload; setText(int) would look the count up
            // as a resource id.
            viewNumberView.setText(String.valueOf(data.viewCount));
        }

        @Override
        public final void onConfigViews(final Context context) {
            // The width is the full screen and the height is 0.44444445 of it, so a 1080 px screen
            // gives a 480 px tall banner.
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (layoutParams.width * 0.44444445F);
            bannerView.setLayoutParams(layoutParams);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article is read from itemData at tap time, so a reused holder opens its
                    // current article.
                    NewsArticle newsArticle = (NewsArticle) NewsTopViewHolder.this.itemData;
                    if (!TextUtils.isEmpty(newsArticle.url)) {
                        StatFactory.createEventWithString("news_item_click", "" + newsArticle.id).upload(rowView.getContext());
                        context.startActivity(NewsDetailActivity.newIntent(context, newsArticle.id, newsArticle.url));
                        return;
                    }
                    ToastUtils.show(rowView.getContext(), R.string.toast_topic_detailEmtpy);
                }
            });

            // The count icon is tinted white at size 11 and placed left of the number.
            TextDrawable listIcon = new FontDrawable(context, FontDrawable.Icon.PASSWORD_STATUS).setTextColor(context.getResources().getColor(R.color.white));
            listIcon.setTextSize(11.0F);
            viewNumberView.setCompoundDrawablesWithIntrinsicBounds(listIcon, null, null, null);
        }
    }
}

/*
 * Renders a news article as a standard list row with an image, title, view count and author, and
 * opens the article when tapped. By default every NewsArticle matches; the byte constructor limits
 * matching to listStyle 0, leaving listStyle 1 articles to NewsTopItemFactory. A tap logs a
 * news_item_click event with the article id and starts NewsDetailActivity, or shows a toast when
 * the article has no url.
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
 * 资讯Item
 */
public final class NewsItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * False unless the byte constructor was used.
     */
    private boolean filterNormal;

    public NewsItemFactory() {
    }

    /**
     * 只匹配普通样式的资讯
     */
    public NewsItemFactory(byte filterNormal) {
        // The argument's value is ignored: calling this overload at all turns filtering on, even
        // when 0 is passed.
        this.filterNormal = true;
    }

    @Override
    public final boolean accepts(Object data) {
        if (filterNormal) {
            return data instanceof NewsArticle && ((NewsArticle) data).listStyle == 0;
        } else {
            return data instanceof NewsArticle;
        }
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new NewsViewHolder(parent);
    }

    public final class NewsViewHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView iconView;
        private TextView userNameView;
        private TextView viewNumberView;
        private TextView titleView;
        private SelroVanImageView userHeadView;

        public NewsViewHolder(ViewGroup parent) {
            super(R.layout.list_item_news, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_newsItem_icon);
            userHeadView = (SelroVanImageView) findViewById(R.id.image_newsItem_userHeadPortrait);
            titleView = (TextView) findViewById(R.id.text_newsItem_title);
            viewNumberView = (TextView) findViewById(R.id.text_newsItem_viewNumber);
            userNameView = (TextView) findViewById(R.id.text_newsItem_userName);
        }

        @Override
        public final void onSetData(int position, Object item) {
            NewsArticle data = (NewsArticle) item;
            // Prefers the banner image and falls back to the cover when bannerImgUrl is null or
            // empty.
            iconView.loadImage(TextUtils.isEmpty(data.bannerImgUrl) ? data.coverImgUrl : data.bannerImgUrl, 7703);

            // A quotation is appended after a full-width colon, so title "A" with quotation "B"
            // shows "A：B".
            if (TextUtils.isEmpty(data.quotation)) {
                titleView.setText(data.title);
            } else {
                titleView.setText(data.title + "：" + data.quotation);
            }

            // Concatenating with an empty string selects the CharSequence overload; passing the
            // int alone would call setText(int) and treat the count as a string resource id.
            viewNumberView.setText("" + data.viewCount);
            userNameView.setText(data.authorName);
            userHeadView.loadImage(data.authorHeadUrl, 7704);
        }

        @Override
        public final void onConfigViews(final Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemData is read when the row is tapped, so the article is the one currently
                    // bound to this holder.
                    NewsArticle newsArticle = (NewsArticle) NewsViewHolder.this.itemData;
                    if (!TextUtils.isEmpty(newsArticle.url)) {
                        StatFactory.createEventWithString("news_item_click", "" + newsArticle.id).upload(rowView.getContext());
                        context.startActivity(NewsDetailActivity.newIntent(context, newsArticle.id, newsArticle.url));
                        return;
                    }
                    ToastUtils.show(rowView.getContext(), R.string.toast_topic_detailEmtpy);
                }
            });

            // The view-count icon is built once per holder from a font glyph in the view_num
            // colour at size 11 and placed left of the count.
            TextDrawable listIcon = new FontDrawable(context, FontDrawable.Icon.PASSWORD_STATUS).setTextColor(context.getResources().getColor(R.color.view_num));
            listIcon.setTextSize(11.0F);
            viewNumberView.setCompoundDrawablesWithIntrinsicBounds(listIcon, null, null, null);
        }
    }
}

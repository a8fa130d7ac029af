/*
 * Binds AppInfo rows on a ranking list, reusing the common app row layout with the recommend view
 * hidden. Each row gets a rank number: the top three have medal backgrounds and white text. The
 * rank comes from appInfo.position when it is not -1, else from the adapter position adjusted by
 * headerCount and the adapter's own header count. When sourceType is 103 and colorScheme is set,
 * text and button colors come from the scheme. Row taps reach the listener with the position
 * first.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.RecommendByAppView;

/**
 * 排行版榜单详情页，应用列表项工厂
 */
public final class RankedAppItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * May be null, in which case row taps are ignored.
     */
    OnRankedAppClickListener listener;
    int sourceType;

    /**
     * Added into the rank formula so ranks can continue past rows that are not counted as adapter
     * headers.
     */
    int headerCount;
    /**
     * Public; read in onConfigViews for text and button colors and on each bind for the rank text
     * color.
     */
    public com.syrimex.market.net.response.ShowDetail colorScheme;

    /**
     * @param listener  应用列表项点击监听器
     * @param headerCount 列表头数量
     * @param sourceType  数据来源
     */
    public RankedAppItemFactory(OnRankedAppClickListener listener, int headerCount, int sourceType) {
        this.listener = listener;
        this.headerCount = headerCount;
        this.sourceType = sourceType;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new RankedAppHolder(parent);
    }

    public interface OnRankedAppClickListener {
        void onItemClick(int position, AppInfo appInfo);
    }

    final class RankedAppHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView iconView;

        private ImageView cornerView;

        private TextView nameText;

        private DownloadButton downloadButton;

        private TextView sizeText;

        private TextView descriptionText;

        private TextView rankText;

        private TextView scoreText;

        private RecommendByAppView recommendView;

        RankedAppHolder(ViewGroup parent) {
            super(R.layout.list_item_app_common, parent);
        }

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_commonAppItem_icon);
            cornerView = (ImageView) findViewById(R.id.image_commonAppItem_corner);
            nameText = (TextView) findViewById(R.id.text_commonAppItem_name);
            downloadButton = (DownloadButton) findViewById(R.id.button_commonAppItem_download);
            sizeText = (TextView) findViewById(R.id.text_commonAppItem_size);
            descriptionText = (TextView) findViewById(R.id.text_commonAppItem_description);
            rankText = (TextView) findViewById(R.id.text_commonAppItem_rank);
            scoreText = (TextView) findViewById(R.id.text_commonAppItem_score);
            recommendView = (RecommendByAppView) findViewById(R.id.recommend_commonAppItem);
        }

        @Override
        public final void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the position first, unlike OnAppClickListener, which takes the
                        // item first.
                        listener.onItemClick(RankedAppHolder.this.itemPosition, (AppInfo) RankedAppHolder.this.itemData);
                    }
                }
            });

            //隐藏推荐应用列表
            recommendView.setVisibility(View.GONE);

            //设置颜色系列
            if (sourceType == 103 && colorScheme != null) {
                rowView.setBackgroundResource(R.drawable.selector_bg_list_item_transparent);
                nameText.setTextColor(colorScheme.nameTextColor);
                descriptionText.setTextColor(colorScheme.getDescriptionTextColor());
                sizeText.setTextColor(colorScheme.getDescriptionTextColor());
                // The hollow button with scheme colors applies only to schemes that are not the
                // default style; the text colors above apply either way.
                if (!colorScheme.isDefaultStyle()) {
                    downloadButton.setHollowMode(true);
                    downloadButton.setSkinColor(colorScheme.buttonColor);
                    downloadButton.setChagnedColor(colorScheme.buttonChangedColor);
                }
            }
        }

        @Override
        public final void onSetData(final int position, Object object) {
            AppInfo appInfo = (AppInfo) object;
            AppItemBinder.setTitle(nameText, appInfo);
            AppItemBinder.setXpkIcon(nameText, appInfo);
            AppItemBinder.setIcon(iconView, appInfo);
            AppItemBinder.setFlagIcon(cornerView, appInfo);
            AppItemBinder.setSizeText(sizeText, appInfo);
            AppItemBinder.setDescription(descriptionText, appInfo);
            downloadButton.bindApp(appInfo, position);

            Context context = rowView.getContext();
            // A position other than -1 is taken as 0-based, so 0 becomes rank 1. Otherwise the
            // rank is position + 1 + headerCount - getHeaderCount(); for example, position 5,
            // headerCount 0 and getHeaderCount() 2 give rank 4.
            int rank = appInfo.position != -1 ? appInfo.position + 1 : position + 1 + headerCount - RankedAppItemFactory.this.attachedAdapter.getHeaderCount();
            // A rank of 0 or below also takes this branch; no case matches it, so the background
            // is left unchanged.
            if (rank <= 3) {
                rankText.setTextColor(Color.WHITE);
                switch (rank) {
                    case 1:
                        rankText.setBackgroundResource(R.drawable.ic_rank_first);
                        break;
                    case 2:
                        rankText.setBackgroundResource(R.drawable.ic_rank_second);
                        break;
                    case 3:
                        rankText.setBackgroundResource(R.drawable.ic_rank_third);
                        break;
                }
            } else {
                if (sourceType == 103 && colorScheme != null) {
                    rankText.setTextColor(colorScheme.getDescriptionTextColor());
                } else {
                    rankText.setTextColor(context.getResources().getColor(R.color.text_description));
                }
                // Clears any medal background left on a recycled holder from a top-three row.
                rankText.setBackgroundResource(0);
            }
            // Ranks of 1000 or more show a single space, so 999 shows "999" and 1000 shows " ".
            rankText.setText(rank < 1000 ? String.valueOf(rank) : " ");

            // -1 means no score; otherwise the value is formatted with %s and a ℃ suffix, so 37
            // shows "37℃".
            if (appInfo.score2 != -1) {
                scoreText.setText(String.format("%s℃", appInfo.score2));
                scoreText.setVisibility(View.VISIBLE);
            } else {
                scoreText.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Creates one page of the banner carousel for each Banner. It inflates the page layout, sizes the
 * image to the imageSize handed down from the banner row, and loads the high-resolution URL when
 * there is one. A tap reports the row position and page index to stat events and, when a current
 * page record exists, a page event, then opens the banner.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrimex.market.R;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Banner;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.PagerItemFactory;

public final class BannerPageFactory extends PagerItemFactory {
    int position;
    String fromPage;
    Activity activity;
    /**
     * Holds the width and height in pixels computed by the row's onConfigViews. Every page created
     * by this factory uses the same size.
     */
    private Point imageSize;

    public BannerPageFactory(Activity activity, int position, String fromPage, Point imageSize) {
        this.activity = activity;
        this.position = position;
        this.fromPage = fromPage;
        this.imageSize = imageSize;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Banner;
    }

    @Override
    public final View createView(Context context, ViewGroup parent, final int index, Object data) {
        final Banner item = (Banner) data;
        final View pageView = LayoutInflater.from(context).inflate(R.layout.fragment_banner_blurry,
                parent, false);

        SelroVanImageView image = (SelroVanImageView) pageView.findViewById(R.id.image_blurryBanner);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = imageSize.x;
        layoutParams.height = imageSize.y;
        // The top margin is 75dp, or 52dp before Lollipop. Adding the pager's 8dp bottom padding
        // gives exactly the 83dp and 60dp the row adds to its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.topMargin = DensityUtil.dpToPx(context, 75);
            image.setLayoutParams(layoutParams);
        } else {
            layoutParams.topMargin = DensityUtil.dpToPx(context, 52);
            image.setLayoutParams(layoutParams);
        }
        image.setImageType(8808);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                StatFactory.createEventBuilder(fromPage)
                        .put("banner_id", "" + index)
                        .report(v.getContext());
                // The page-level event is sent only when there is a current page record; the other
                // two stat events are sent either way.
                PageRecord selfPage = PageHistory.getInstance().currentPage;
                if (selfPage != null) {
                    PageEventBuilder pageEventBuilder = selfPage.createEvent("banner");
                    pageEventBuilder.blockId = position;
                    PageEventBuilder targetEventBuilder = pageEventBuilder.setTargetId(item.id);
                    targetEventBuilder.index = index;
                    targetEventBuilder.send();
                }

                StatFactory.createFilterEvent("listClick")
                        .setPageInfo(new PageInfo())
                        .setType("Banner")
                        .setPosition(position)
                        .setItemId(item.id)
                        .submit(v.getContext());

                item.open(activity, "", null);
            }
        });
        // Prefers imgUrlHigh and falls back to imgUrl when it is null or empty, matching the
        // background choice in the banner row.
        image.displayImage(TextUtils.isEmpty(item.imgUrlHigh) ? item.imgUrl : item.imgUrlHigh);

        return pageView;
    }
}

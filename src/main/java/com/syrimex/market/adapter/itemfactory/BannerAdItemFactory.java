/*
 * Builds one pager page for each Banner. It inflates the banner layout, sizes the image with
 * BannerItemFactory3.computeBannerSize and loads the banner image. A click sends analytics reports
 * and then calls banner.jump. The constructor fixes the row position, the wide flag and the page
 * name, and every page this factory creates shares them.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Banner;
import com.syrimex.market.widget.SelroVanImageView;

public final class BannerAdItemFactory extends me.evdanor.adapter.PagerItemFactory {
    Activity activity;
    String pageName;
    /**
     * The list row that holds the pager, not the page index; it is recorded as the block id and
     * the list-click position.
     */
    int position;
    private boolean wide;

    public BannerAdItemFactory(Activity activity, int position, boolean wide, String pageName) {
        this.activity = activity;
        this.position = position;
        this.wide = wide;
        this.pageName = pageName;
    }

    @Override
    public final boolean accepts(Object banner) {
        return banner instanceof Banner;
    }

    @Override
    public final View createView(Context context, ViewGroup parent, final int index, Object o) {
        final Banner banner = (Banner) o;
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_banner, parent, false);

        SelroVanImageView imageView = (SelroVanImageView) view.findViewById(R.id.image_banner);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // With wide set, the height is 0.5833333 of the screen width; otherwise it depends on
        // orientation. The width is always the display width, so the image fills the pager.
        Point bannerSize = BannerItemFactory3.computeBannerSize(context, this.wide);
        layoutParams.width = bannerSize.x;
        layoutParams.height = bannerSize.y;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageType(7702);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Three reports go out before banner.jump navigates: a page stat keyed by the page
                // index, a page-history event, and a list-click event carrying the row position.
                StatFactory.createEventBuilder(pageName)
                        .put("banner_id", "" + index)
                        .report(v.getContext());
                PageRecord pageRecord = PageHistory.getInstance().currentPage;
                // With no current page record, only the page-history event is skipped; the other
                // report and the jump still happen.
                if (pageRecord != null) {
                    PageEventBuilder builder = pageRecord.createEvent("banner");
                    builder.blockId = position;
                    PageEventBuilder targetBuilder = builder.setTargetId(banner.id);
                    targetBuilder.index = index;
                    targetBuilder.log();
                }
                StatFactory.createFilterEvent("listClick").setPageInfo(new PageInfo()).setType("Banner").setPosition(position).setItemId(banner.id).submit(v.getContext());
                banner.jump(activity, "", null);
            }
        });

        String imageUrl = banner.imgUrl;
        // The high-resolution URL is used only for wide banners that have a non-empty one;
        // otherwise imgUrl is loaded as is.
        if (wide && !TextUtils.isEmpty(banner.imgUrlHigh)) {
            imageUrl = banner.imgUrlHigh;
        }
        imageView.loadImage(imageUrl);

        return view;
    }
}

/*
 * Builds the carousel banner row for list screens. The factory accepts BannerList data, creates
 * BannerHolder rows and keeps weak references to them, so it can start or stop each row's
 * BannerPlayer when the host fragment's visibility changes. Each holder sizes its pager,
 * background image and row from the screen width in onConfigViews and stores the page size in the
 * factory's bannerSize. onSetData then fills the pager with BannerPageFactory pages of that size,
 * restores the page saved in BannerList.total, and starts auto-play only when autoPlay is set.
 * a(int) runs on each page selection to save the index and refresh the background, indicator and
 * description.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.diagnostics.PagerScaleTransformer;
import com.syrimex.market.mainui.FragmentVisibility;
import com.syrimex.market.model.Banner;
import com.syrimex.market.model.BannerList;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.BannerPlayer;
import com.syrimex.market.util.ColorUtil2;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.view.CircleIndicator;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.CircleDrawable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.adapter.PagerItemAdapter;

public final class BannerItemFactory2 extends ListItemFactory implements FragmentVisibility.VisibilityListener {
    /**
     * The factory-level fields are shared by all its holders: onConfigViews writes screenWidth,
     * bannerHeight and bannerSize, and onSetData reads bannerSize for the pages.
     */
    String fromPage;
    public boolean autoPlay;
    public int bannerType;
    Activity activity;
    /**
     * Weak references, so this list does not by itself keep a discarded holder reachable. Cleared
     * entries are pruned in createHolder.
     */
    private LinkedList<WeakReference<BannerHolder>> holders;
    int screenWidth;
    int bannerHeight;
    Point bannerSize;

    /**
     * Takes the fragment's visibility at construction time and then registers for changes, so
     * autoPlay stays current through onVisibilityChanged.
     */
    public BannerItemFactory2(Activity activity, String fromPage, FragmentVisibility fragmentVisibility, int type) {
        this.activity = activity;
        this.fromPage = fromPage;
        this.autoPlay = fragmentVisibility.isFragmentVisible();
        this.bannerType = type;
        fragmentVisibility.addListener(this);
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof BannerList;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        BannerHolder bannerHolder = new BannerHolder(parent);
        if (this.holders == null) {
            this.holders = new LinkedList<>();
        }
        // Drops cleared references each time a holder is created, so the list does not keep
        // growing with dead entries.
        Iterator<WeakReference<BannerHolder>> iterator = this.holders.iterator();
        while (iterator.hasNext()) {
            WeakReference<BannerHolder> weakReference = iterator.next();
            if (weakReference == null || weakReference.get() == null) {
                iterator.remove();
            }
        }
        this.holders.add(new WeakReference<>(bannerHolder));
        return bannerHolder;
    }

    @Override
    public final void onVisibilityChanged(boolean visibility) {
        // Stores the flag first, so holders bound later start or skip auto-play to match.
        this.autoPlay = visibility;
        if (this.holders != null && this.holders.size() > 0) {
            for (WeakReference<BannerHolder> holderReference : this.holders) {
                BannerHolder holder = holderReference.get();
                if (holder != null) {
                    if (visibility) {
                        // bannerPlayer stays null until a holder has been bound with a non-empty
                        // BannerList, so the null check skips those holders.
                        if (holder.bannerPlayer != null) {
                            holder.bannerPlayer.startPlay();
                        }
                    } else {
                        if (holder.bannerPlayer != null) {
                            holder.bannerPlayer.stopPlay();
                        }
                    }
                }
            }
        }
    }

    public final class BannerHolder extends ListItemHolder {
        BannerPlayer bannerPlayer;
        private TextView descriptionText;
        private ViewPager viewPager;
        private CircleIndicator indicator;
        private ListView listView;
        private BannerList currentBanner;
        private View transparentView;
        private SelroVanImageView backgroundImage;

        public BannerHolder(ViewGroup parent) {
            super(R.layout.list_item_banner_blurry, parent);
            // Only a ListView parent is kept; otherwise listView stays null and null is what
            // reaches setListView.
            if (parent instanceof ListView) {
                listView = (ListView) parent;
            }
        }

        @Override
        public final void onSetData(int position, Object data) {
            final BannerList item = (BannerList) data;
            // A null item, a null items list or an empty list all take the else branch, which
            // collapses the row to zero height.
            if (item != null && item.items != null && item.items.size() > 0) {
                currentBanner = item;
                viewPager.setVisibility(View.VISIBLE);
                transparentView.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);

                indicator.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);

                ViewGroup.LayoutParams para = rowView.getLayoutParams();
                // The row takes the pager's height, which onConfigViews set to bannerHeight. This
                // undoes the zero height an empty bind may have left on a reused row.
                para.height = viewPager.getLayoutParams().height;
                rowView.setLayoutParams(para);

                indicator.setmIndicatorUnselectedBackgroundDrawable(
                        new CircleDrawable(activity, ColorUtil2.withAlphaOf(26, Color.BLACK)));
                indicator.setmIndicatorBackgroundDrawable(
                        new CircleDrawable(activity, SkinManager.getSkin(activity).getPrimaryColor()));
                // A single banner gets an indicator count of 0 instead of 1.
                if (item.items.size() == 1) {
                    indicator.setIndicatorCount(0);
                } else {
                    indicator.setIndicatorCount(item.items.size());
                }

                PagerItemAdapter adapter = new PagerItemAdapter(item.items);
                // A new adapter and page factory are built on every bind. The row position goes to
                // the factory so that its click reports carry it.
                adapter.addItemFactory(new BannerPageFactory(activity, position, fromPage, bannerSize));
                viewPager.setAdapter(adapter);

                // The player is created once per holder and reused on later binds.
                if (bannerPlayer == null) {
                    bannerPlayer = new BannerPlayer();
                }
                // item.total holds the last selected page, written by a(), so rebinding the same
                // BannerList returns to that page. a() is then called directly so the background,
                // indicator and description match it without waiting for a page-change callback.
                viewPager.setCurrentItem(item.total);
                a(viewPager.getCurrentItem());
                bannerPlayer.setViewPager(viewPager, false);
                bannerPlayer.setListView(listView, position);
                if (autoPlay) {
                    bannerPlayer.startPlay();
                } else {
                    Logger.warn("SelroVan", "BannerItem. no start play banner");
                }
            } else {
                viewPager.setAdapter(null);
                viewPager.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);

                ViewGroup.LayoutParams para = rowView.getLayoutParams();
                para.height = 0;
                rowView.setLayoutParams(para);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            double widthAndHeightRatio = 0.583;
            double widthAndScreenRatio = 0.835;
            // Example at 1080px width, density 3: width = (int)(1080 × 0.835) = 901 and height =
            // (int)(901 × 0.583) = 525. bannerHeight is then 525 + 249 = 774 on Lollipop and
            // later, or 525 + 180 = 705 before.
            int width = (int) (screenWidth * widthAndScreenRatio);
            int height = (int) (width * widthAndHeightRatio);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bannerHeight = height + DensityUtil.dpToPx(context, 83);
            } else {
                bannerHeight = height + DensityUtil.dpToPx(context, 60);
            }
            bannerSize = new Point(width, height);

            // With 30dp of padding on each side, a 1080px pager at density 3 leaves 900px for each
            // page, about the 901px bannerSize width.
            viewPager.setPadding(DensityUtil.dpToPx(context, 30), 0,
                    DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 8));
            // Keeps up to three pages on each side of the current one built, so nearby banners do
            // not need to be recreated as the user swipes.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setPageMargin(DensityUtil.dpToPx(context, 15));

            // Installs the scale transformer on the pager with forward child drawing order
            PagerScaleTransformer transformer = new PagerScaleTransformer(context);
            viewPager.setPageTransformer(false, transformer);

            // The background, the pager and the row itself all get the same screen-wide size of
            // screenWidth × bannerHeight.
            ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = bannerHeight;
            backgroundImage.setLayoutParams(layoutParams);
            transparentView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams viewPagerLayoutParams = viewPager.getLayoutParams();
            viewPagerLayoutParams.width = screenWidth;
            viewPagerLayoutParams.height = bannerHeight;
            viewPager.setLayoutParams(viewPagerLayoutParams);

            ViewGroup.LayoutParams yLayoutParams = rowView.getLayoutParams();
            yLayoutParams.width = screenWidth;
            yLayoutParams.height = bannerHeight;
            rowView.setLayoutParams(yLayoutParams);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every selected page goes through a(), which keeps item.total and the
                    // background in step with the pager.
                    BannerHolder.this.a(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setVisibility(View.VISIBLE);
        }

        /**
         * Takes a page index. It writes the index into the bound item's total, then loads that
         * banner's background, preferring imgUrlHigh over imgUrl when it is non-empty. The list
         * lookup comes before any range check, so position must already be a valid index into
         * currentBanner.items.
         */
        final void a(int position) {
            BannerList bannerList = (BannerList) itemData;
            bannerList.total = position;
            position = position + 1;
            Banner banner = currentBanner.items.get(position - 1);
            String url = banner.imgUrl;
            if (!TextUtils.isEmpty(banner.imgUrlHigh)) {
                url = banner.imgUrlHigh;
            }
            backgroundImage.loadImage(url, 8809);
            indicator.setSelectedIndicator(position - 1);
            // Here position is one-based, so the valid range is 1 to size. For example, with 4
            // items, page index 3 becomes 4 and passes. The description is updated only inside
            // that range.
            if (position <= 0 || position >= ((BannerList) itemData).items.size() + 1) {
                // do nothing
            } else {
                String desc = ((BannerList) itemData).items.get(position - 1).description;
                if (!TextUtils.isEmpty(desc)) {
                    descriptionText.setText(desc);
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onFindViews() {
            indicator = (CircleIndicator) findViewById(R.id.indicator_bannerLisItem_indicator);
            descriptionText = (TextView) findViewById(R.id.text_bannerLisItem_description);
            viewPager = (ViewPager) findViewById(R.id.pager_bannerLisItem_content);
            transparentView = findViewById(R.id.image_bannerListItem_transparent);
            backgroundImage = (SelroVanImageView) findViewById(R.id.image_bannerListItem_background);
        }
    }
}

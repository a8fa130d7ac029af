/*
 * Builds the list row that shows a BannerList as an auto-playing ViewPager with a circle indicator
 * and a description line. The pager holds one decorative page before and one after the real
 * banners; selecting either one snaps back to the nearest real banner. The factory follows
 * fragment visibility: the autoPlay flag mirrors it. Each holder is kept through a weak reference,
 * so a visibility change starts or stops the player of every live holder. BannerList.total stores
 * the current page, so a row that is bound again resumes where it left off. computeBannerSize is
 * shared with the two page factories so pages and pager agree on size.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.mainui.FragmentVisibility;
import com.syrimex.market.model.BannerList;
import com.syrimex.market.util.BannerPlayer;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.view.CircleIndicator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public final class BannerItemFactory3 extends me.evdanor.adapter.ListItemFactory implements FragmentVisibility.VisibilityListener {
    public boolean autoPlay;
    public boolean fullWidth;
    public boolean wideBanner;
    Activity activity;
    String pageName;
    /**
     * Weak references so scrolled-away holders can still be collected; the list is created lazily
     * in createHolder and pruned there.
     */
    private LinkedList<WeakReference<BannerHolder>> holderRefs;

    public BannerItemFactory3(Activity activity, String pageName, FragmentVisibility fragmentVisibility) {
        this.activity = activity;
        this.pageName = pageName;
        // Starts from the current visibility, so holders bound before the first change already
        // know whether to play.
        autoPlay = fragmentVisibility.isFragmentVisible();
        fragmentVisibility.addListener(this);
    }

    /**
     * Example: on a 1080px-wide screen, fullWidth gives 1080x630. Otherwise a portrait screen with
     * rect right 1080 gives 1080*190/480 = 427, and a landscape one with right 1920 gives
     * 1920*475/1600 = 570. Any other orientation leaves the height 0.
     */
    static Point computeBannerSize(Context context, boolean fullWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int bannerWidth = dm.widthPixels;
        int bannerHeight = 0;
        if (fullWidth) {
            bannerHeight = (int) (bannerWidth * 0.5833333F);
        } else {
            Rect screenRect = ScreenUtils.getScreenRect(context);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                bannerHeight = screenRect.right * 475 / 1600;
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                bannerHeight = screenRect.right * 190 / 480;
            }
        }
        return new Point(bannerWidth, bannerHeight);
    }

    @Override
    public final boolean accepts(Object item) {
        return item instanceof BannerList;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // The flag is set first so rows bound later follow it. Holders whose player is still null
        // (not yet bound) are skipped.
        autoPlay = visible;
        if (holderRefs != null && holderRefs.size() > 0) {
            for (WeakReference<BannerHolder> ref : holderRefs) {
                BannerHolder holder = ref.get();
                if (holder != null) {
                    if (visible) {
                        if (holder.autoPlayer != null) {
                            holder.autoPlayer.startPlay();
                        }
                    } else {
                        if (holder.autoPlayer != null) {
                            holder.autoPlayer.stopPlay();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        BannerHolder bannerHolder = new BannerHolder(parent);
        if (holderRefs == null) {
            holderRefs = new LinkedList<WeakReference<BannerHolder>>();
        }
        // Cleared or null references are removed before the new holder is added, so the list does
        // not grow with dead entries.
        Iterator<WeakReference<BannerHolder>> iterator = holderRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<BannerHolder> ref = iterator.next();
            if (ref == null || ref.get() == null) {
                iterator.remove();
            }
        }
        holderRefs.add(new WeakReference<BannerHolder>(bannerHolder));
        return bannerHolder;
    }

    final class BannerHolder extends me.evdanor.adapter.ListItemHolder {
        ViewPager pager;
        BannerPlayer autoPlayer;
        private CircleIndicator indicator;
        private TextView description;
        private ListView listView;

        BannerHolder(ViewGroup parent) {
            super(R.layout.list_item_banner, parent);
            // listView stays null when the parent is not a ListView, and that null is then handed
            // to BannerPlayer.setListView.
            if (parent instanceof ListView) {
                this.listView = (ListView) parent;
            }
        }

        @Override
        public final void onFindViews() {
            this.indicator = (CircleIndicator) findViewById(R.id.indicator_bannerLisItem_indicator);
            this.description = (TextView) findViewById(R.id.text_bannerLisItem_description);
            this.pager = (ViewPager) findViewById(R.id.pager_bannerLisItem_content);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The pager and the row are sized from fullWidth, while the pages inside use
            // wideBanner.
            final Point bannerSize = computeBannerSize(context, fullWidth);

            // 通过计算的图片尺寸来指定ViewPager的尺寸
            ViewGroup.LayoutParams viewPagerLayoutParams = this.pager.getLayoutParams();
            viewPagerLayoutParams.width = bannerSize.x;
            viewPagerLayoutParams.height = bannerSize.y;
            this.pager.setLayoutParams(viewPagerLayoutParams);

            ViewGroup.LayoutParams itemViewLayoutParams = this.rowView.getLayoutParams();
            itemViewLayoutParams.width = bannerSize.x;
            itemViewLayoutParams.height = bannerSize.y;
            this.rowView.setLayoutParams(itemViewLayoutParams);

            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageSelected(int page) {
                    // Pages 0 and size + 1 are the decorative pages. With 3 banners, selecting
                    // page 0 moves to 1 and page 4 moves to 3. That move fires this listener again
                    // for the real page, and only real pages update the indicator.
                    if (page == 0) {
                        pager.setCurrentItem(1);
                    } else if (page == ((BannerList) itemData).items.size() + 1) {
                        pager.setCurrentItem(((BannerList) itemData).items.size());
                    } else {
                        updateIndicator(page);
                    }
                }

                @Override
                public final void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public final void onPageScrollStateChanged(int arg0) {
                }
            });

            this.pager.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onSetData(int position, Object objectBanners) {
            BannerList bannerList = (BannerList) objectBanners;

            if (bannerList != null && bannerList.items != null && bannerList.items.size() > 0) {
                this.pager.setVisibility(View.VISIBLE);
                this.indicator.setVisibility(View.VISIBLE);
                this.description.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = this.rowView.getLayoutParams();
                // Copies the pager height set in onConfigViews, which also restores the row after
                // an empty bind collapsed it to 0.
                layoutParams.height = this.pager.getLayoutParams().height;
                this.rowView.setLayoutParams(layoutParams);

                // A single banner shows no indicator dots.
                if (bannerList.items.size() == 1) {
                    this.indicator.setIndicatorCount(0);
                } else {
                    this.indicator.setIndicatorCount(bannerList.items.size());
                }
                me.evdanor.adapter.PagerItemAdapter adapter = new me.evdanor.adapter.PagerItemAdapter(bannerList.items);
                // The header and the footer wrap the banners, so the pager has size + 2 pages and
                // real banners sit at 1..size.
                adapter.addHeaderItem(new BannerImageItemFactory(wideBanner), R.drawable.bg_banner_left);
                adapter.addFooterItem(new BannerImageItemFactory(wideBanner), R.drawable.bg_banner_right);
                adapter.addItemFactory(new BannerAdItemFactory(activity, position, wideBanner, pageName));
                this.pager.setAdapter(adapter);

                if (this.autoPlayer == null) {
                    this.autoPlayer = new BannerPlayer();
                }
                // Resumes at the saved page, or at page 1 (the first real banner) when nothing has
                // been saved yet.
                this.pager.setCurrentItem(bannerList.total != 0 ? bannerList.total : 1);
                this.autoPlayer.setViewPager(pager, true);
                // Also writes the current page back into total and sets the description.
                updateIndicator(pager.getCurrentItem());

                this.autoPlayer.setListView(listView, position);

                // When not playing now, the player is started later by onVisibilityChanged once
                // the fragment becomes visible.
                if (autoPlay) {
                    autoPlayer.startPlay();
                } else {
                    Logger.warn("SelroVan", "BannerItem. no start play banner");
                }
            } else {
                // With no banners, the adapter is removed, every part is hidden and the row height
                // is set to 0 so the row takes no space.
                this.pager.setAdapter(null);
                this.pager.setVisibility(View.GONE);
                this.indicator.setVisibility(View.GONE);
                this.description.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = this.rowView.getLayoutParams();
                layoutParams.height = 0;
                this.rowView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Maps a pager page to a zero-based banner index, e.g. page 1 to dot 0. The description
         * changes only for real pages and is hidden when the banner has none.
         */
        final void updateIndicator(int page) {
            ((BannerList) itemData).total = page;

            this.indicator.setSelectedIndicator(page - 1);

            if (page > 0 && page < (((BannerList) itemData).items.size() + 1)) {
                String description = ((BannerList) itemData).items.get(page - 1).description;
                if (!TextUtils.isEmpty(description)) {
                    this.description.setText(description);
                    this.description.setVisibility(View.VISIBLE);
                } else {
                    this.description.setVisibility(View.GONE);
                }
            }
        }
    }
}

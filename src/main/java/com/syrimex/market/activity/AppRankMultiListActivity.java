/*
 * Shows several ranking lists as tabs under a collapsible header image, all described by a VIEW
 * deep link. parseIntent reads a list name and a JSON array of ShowList entries from the link's
 * query, and setupPager creates one AppRankMultiListFragment per entry. The fragments report back
 * through RankResultListener. onRankLoaded styles the tab strip, header and status bar from the
 * returned ShowDetail, and onRankFailed offers a retry that rebuilds the pager. As the header
 * scrolls, applyHeaderScroll keeps the toolbar's look in step.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.fragment.AppRankMultiListFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripState;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.mainui.TabViewFactory;
import com.syrimex.market.model.ShowList;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.response.ShowDetail;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarTint;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.HintView;

import java.util.List;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;
import me.evdanor.shl.ScrollHeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
public class AppRankMultiListActivity extends BaseActivity2 implements AppRankMultiListFragment.RankResultListener {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ScrollHeaderLayout headerLayout;
    private SelroVanImageView headerImage;
    private HintView hintView;

    private String listName;
    /**
     * One entry per tab and per fragment, in link order; it is only filled by parseIntent and,
     * once that check passes, is non-empty with no null entry.
     */
    private List<ShowList> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing or invalid link data closes the activity before any layout is set.
        if (!parseIntent()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_multi_show_list);
        this.headerImage = (SelroVanImageView) findViewById(R.id.image_multiShowListActivity_header);
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_multiShowListActivity);
        this.viewPager = (ViewPager) findViewById(R.id.pager_multiShowListActivity_content);
        this.hintView = (HintView) findViewById(R.id.hint_multiShowListActivity);
        this.headerLayout = (ScrollHeaderLayout) findViewById(R.id.scrollHeader_multiShowListActivity);
        headerLayout.setTitleBarHeight(getToolbar().getLayoutParams().height);

        ViewGroup.LayoutParams headerParams = headerImage.getLayoutParams();
        headerParams.width = getResources().getDisplayMetrics().widthPixels;
        // The header is the full screen width and 53% of that in height; on a 1080-pixel-wide
        // screen that is 1080 × 0.53 = 572.4, truncated to 572.
        headerParams.height = (int) ((float) getResources().getDisplayMetrics().widthPixels * 0.53f);
        headerImage.setLayoutParams(headerParams);

        setTitle(listName);
        setupPager();
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // Only ACTION_VIEW intents with a data URI are read; anything else leaves listName and
        // items null, which fails the check below.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                this.listName = uri.getQueryParameter(getString(R.string.jump_param_multiShowList_listName));
                // The query parameter names come from string resources, so the link format is
                // defined there.
                String listJson = uri.getQueryParameter(getString(R.string.jump_param_multiShowList_itemList));
                if (listJson != null) {
                    try {
                        items = JsonUtil.parseArray(listJson, new JsonUtil.JsonParser<ShowList>() {
                            @Override
                            public ShowList parse(JSONObject jsonObject) throws JSONException {
                                return ShowList.fromJson(jsonObject);
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed JSON array is only logged; items stays null and the activity
                        // finishes.
                        e.printStackTrace();
                    }
                }
            }
        }

        // The link is valid only with a non-empty listName, at least one entry and no null entry;
        // for example, an array of three whose second entry parses to null rejects the whole link.
        boolean sizeOk = items != null && items.size() > 0;
        boolean itemsOk = true;
        if (sizeOk) {
            for (ShowList item : items) {
                if (item == null) {
                    itemsOk = false;
                    break;
                }
            }
        }
        return !TextUtils.isEmpty(listName) && sizeOk && itemsOk;
    }

    /**
     * Also used as the retry action, so each call shows the loading hint again and installs a new
     * adapter with fresh fragments.
     */
    private void setupPager() {
        hintView.newLoadingBuilder().show();

        Fragment[] contentFragments = new Fragment[items.size()];
        for (int i = 0; i < contentFragments.length; i++) {
            AppRankMultiListFragment contentFragment = new AppRankMultiListFragment();
            // Each fragment receives its position i together with its ShowList entry.
            contentFragment.setArguments(AppRankMultiListFragment.createArguments(i, items.get(i)));
            contentFragments[i] = contentFragment;
        }
        viewPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), contentFragments));
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Titles come from each ShowList name in the same order as the fragments, so title i labels
     * fragment i.
     */
    private String[] getTabTitles() {
        String textTitles[] = new String[items.size()];
        int index = 0;
        for (ShowList item : items) {
            textTitles[index] = item.name;
            index++;
        }

        return textTitles;
    }

    /**
     * Selected tabs use the skin's primary color and all others dark gray; ColorStateList takes
     * the first state set that matches, so the empty set must stay last as the fallback.
     */
    private void applyTabColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                SkinManager.from(getBaseContext()).getPrimaryColor(),
                0xFF333333
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        for (int i = 0; i < tabStrip.getTabCount(); i++) {
            // Only tabs whose text_pagerTab view is a TextView are recolored.
            View tabView = tabStrip.getTabView(i).findViewById(R.id.text_pagerTab);
            if (tabView instanceof TextView) {
                TextView titleView = (TextView) tabView;
                titleView.setTextColor(colorStateList);
            }
        }
    }

    @Override
    public void onRankLoaded(final ShowDetail detail) {
        // A null detail leaves the empty hint showing and applies no styling.
        if (detail == null) {
            hintView.newEmptyBuilder(getString(R.string.hint_rankMultiList_empty)).show();
            return;
        }

        // There are two styles. Without the default background, the strip takes the detail's color
        // and gets a custom white slider. With it, the standard styler draws a white strip with a
        // primary-color indicator.
        if (!detail.hasDefaultBackground()) {
            tabStrip.setTabViewFactory(new TabViewFactory(getBaseContext(), getTabTitles()));
            TabStripState tabStripState = new TabStripState(getBaseContext(), tabStrip);

            // 滑块尺寸按dp换算为px
            int slidingWidth;
            if (tabStripState.wideSlider) {
                // Converts dp to pixels, adding 0.5 to round: at density 3, 60 dp gives 180.5 →
                // 180, 33 dp gives 99.5 → 99, and the 2 dp height gives 6.5 → 6.
                slidingWidth = (int) (tabStripState.context.getResources().getDisplayMetrics().density * 60.0f + 0.5);
            } else {
                slidingWidth = (int) (tabStripState.context.getResources().getDisplayMetrics().density * 33.0f + 0.5);
            }

            int slidingHeight = (int) (tabStripState.context.getResources().getDisplayMetrics().density * 2.0f + 0.5);
            RectShape rectShape = new RectShape();
            rectShape.resize(slidingWidth, slidingHeight);
            ShapeDrawable slidingBlockDrawable = new ShapeDrawable(rectShape);
            slidingBlockDrawable.getPaint().setColor(tabStripState.context.getResources().getColor(R.color.white));
            slidingBlockDrawable.setIntrinsicWidth(slidingWidth);
            slidingBlockDrawable.setIntrinsicHeight(slidingHeight);
            slidingBlockDrawable.setBounds(0, 0, slidingBlockDrawable.getIntrinsicWidth(), slidingBlockDrawable.getIntrinsicHeight());
            // This primary-color background is replaced a few lines later by
            // detail.backgroundColor, which the header image also takes.
            tabStripState.tabStrip.setBackgroundColor(SkinManager.from(tabStripState.context).getPrimaryColor());
            tabStripState.tabStrip.setSlidingBlockDrawable(slidingBlockDrawable);

            tabStrip.setBackgroundColor(detail.backgroundColor);
            headerImage.setBackgroundColor(detail.backgroundColor);
        } else {
            tabStrip.setTabViewFactory(new TabPagerAdapter(getBaseContext(), getTabTitles(), (byte) 0));
            applyTabColors();

            TabStripStyler tabStripStyler = new TabStripStyler(getBaseContext(), tabStrip);
            tabStripStyler.applyStyle();
            tabStripStyler.setStripBackground(new ColorDrawable(0xFFFFFFFF));
            tabStripStyler.setIndicatorColor(SkinManager.from(getBaseContext()).getPrimaryColor());
        }

        headerImage.disableFilter = true;
        headerImage.setImageType(7708);
        // ARGB_8888 keeps full color and alpha precision for the banner bitmap.
        headerImage.getOptions().setBitmapConfig(Bitmap.Config.ARGB_8888);
        headerImage.displayImage(detail.banner);

        // Applies the unscrolled state right away, before any scroll event, and the listener then
        // repeats it with each new offset.
        applyHeaderScroll(0, detail);
        headerLayout.setOnScrollListener(new ScrollHeaderLayout.OnScrollListener() {
            @Override
            public void onScroll(float y) {
                applyHeaderScroll(y, detail);
            }
        });

        // The status bar tone is chosen from the detail's background color, and only then is the
        // hint hidden to reveal the styled page.
        skinHelper.applyStatusBarTone(StatusBarTint.getColorTone(detail.backgroundColor));
        hintView.hide(false);
    }

    private void applyHeaderScroll(float y, ShowDetail detail) {
        // With the default background, the toolbar uses its standard scroll styling; otherwise it
        // is given detail.backgroundColor and white as its color pair.
        if (detail.hasDefaultBackground()) {
            toolbarHelper.applyScroll(y, true, true);
        } else {
            toolbarHelper.applyScroll(y, detail.backgroundColor, 0xFFFFFFFF, true, true);
        }
    }

    @Override
    public void onRankFailed(RequestError error) {
        // Retry calls setupPager, which rebuilds every fragment rather than only the one that
        // failed.
        error.bindHintView(hintView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPager();
            }
        });
    }

    @Override
    public final void scrollToTop() {

    }
}

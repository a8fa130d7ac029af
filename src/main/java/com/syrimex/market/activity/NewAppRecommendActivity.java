/*
 * Walks a newly set-up user through pages of recommended app groups, passed in as a serializable
 * list, and lets them pick apps to download. Page fragments report selection changes back here,
 * where apps with adFlag set are counted as selected, and that count drives the bottom button
 * text, the hint text and the close button's visibility. A dot strip tracks the pager position,
 * with the highlighted dot slid by pixel offsets during scrolling. Pressing the bottom button
 * either queues every selected app for download on a background thread and closes, advances one
 * page, or closes on the last page.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppRecommendItemFactory;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.fragment.AppRecommendFragment;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppGroup;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.NetworkUtils;
import com.syrimex.market.util.StatusBarUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;

@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle( getColor = StatusBarColor.LIGHT)
public class NewAppRecommendActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, AppRecommendFragment.SelectionListener {
    /**
     * The same list is given to the pager adapter, so selection flags set by the fragments are
     * visible here when collecting downloads.
     */
    private List<AppGroup> recommendApps;
    private ImageView closeButton;
    private ViewPager pager;
    private TextView bottomButton;
    private TextView bottomTipsText;
    private me.evdanor.adapter.FragmentItemPagerAdapter pagerAdapter;

    LinearLayout dotContainer;
    View selectedDot;

    /**
     * Pixel distance between the left edges of two neighbouring dots, measured after the first
     * layout; it stays 0 until then.
     */
    int dotSpacing;

    @Override
    public void onSelectionChanged() {
        // Recounts from scratch over every group rather than adjusting by one, e.g. groups with 1
        // and 2 flagged apps give 3.
        selectedCount = 0;
        for (Object group : pagerAdapter.dataList) {
            for (AppInfo appInfo : ((AppGroup) group).apps) {
                if (appInfo.adFlag) {
                    selectedCount++;
                }
            }
        }
        refreshViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The highlighted dot moves continuously with the scroll, e.g. a spacing of 16 px at
        // position 1 with offset 0.5 puts it at 24 px.
        float left = dotSpacing * (position + positionOffset);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedDot.getLayoutParams();
        layoutParams.leftMargin = (int) left;
        selectedDot.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        refreshViews();
        StatFactory.createEventWithInt("page_selected", position).submit(this);
    }

    private void refreshViews() {
        refreshTipsText();
        refreshCloseButton();
        refreshDownloadButton();
    }

    private int selectedCount;

    /**
     * With a selection the button offers to download that many apps; otherwise it reads "enter" on
     * the last page and "next" elsewhere, matching what onClick does.
     */
    private void refreshDownloadButton() {
        if (selectedCount > 0) {
            bottomButton.setText(getString(R.string.app_recommend_download, selectedCount));
        } else {
            if (pager.getCurrentItem() == recommendApps.size() - 1) {
                bottomButton.setText(getString(R.string.app_recommend_enter_app));
            } else {
                bottomButton.setText(getString(R.string.app_recommend_next_pager));
            }
        }
    }

    private void refreshTipsText() {
        if (selectedCount > 0) {
            // The hint differs for Wi-Fi and other connections, since the selected apps will be
            // downloaded right away.
            if (NetworkUtils.isWifi(getBaseContext())) {
                bottomTipsText.setText(R.string.text_newRecommend_wifi);
            } else {
                bottomTipsText.setText(R.string.text_newRecommend_3g);
            }
        } else {
            bottomTipsText.setText(R.string.text_newRecommend_select_hint);
        }
    }

    private void refreshCloseButton() {
        // On the last page with nothing selected the bottom button already closes the screen, so
        // the close button is hidden.
        if (pager.getCurrentItem() == recommendApps.size() - 1 && selectedCount <= 0) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean consumed = false;
        if (intent != null) {
            if (intent.getExtras() != null) {
                //noinspection unchecked
                ArrayList<AppGroup> appGroups = (ArrayList<AppGroup>) intent.getSerializableExtra("PARAM_REQUIRED_SERIALIZABLE_APP_LIST");
                if (appGroups != null && appGroups.size() > 0) {
                    recommendApps = appGroups;
                    consumed = true;
                }
            }
        }
        // Without at least one group there is nothing to show; returning here keeps the rest of
        // onCreate from using a null list.
        if (!consumed) {
            finish();
            return;
        }

        setContentView(R.layout.activity_new_installed_recommend);

        closeButton = findViewById(R.id.image_app_recommend_closed);
        pager = findViewById(R.id.viewpager_app_recommend);

        dotContainer = findViewById(R.id.linear_app_recommend_dot);
        selectedDot = findViewById(R.id.view_app_recommend_selected_dot);

        bottomButton = findViewById(R.id.button_app_recommend_tips_bottom);
        bottomTipsText = findViewById(R.id.text_app_recommend_tips_bottom);

        pagerAdapter = new me.evdanor.adapter.FragmentItemPagerAdapter(getSupportFragmentManager(), recommendApps);
        pagerAdapter.addItemFactory(new AppRecommendItemFactory(this));
        pager.setAdapter(pagerAdapter);

        // One 8 dp dot per page with an 8 dp gap before every dot but the first, so the measured
        // spacing equals 16 dp in pixels.
        for (int i = 0; i < recommendApps.size(); i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.shape_oval_app_recommend_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 8), DensityUtil.dpToPx(this, 8));
            view.setLayoutParams(layoutParams);
            if (i != 0) {
                layoutParams.leftMargin = DensityUtil.dpToPx(this, 8);
            }
            dotContainer.addView(view);
        }
        selectedDot.setVisibility(View.VISIBLE);
        selectedDot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the spacing is measured only
                // once.
                selectedDot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // a single page has only one dot, so there is no spacing to measure
                if (dotContainer.getChildCount() > 1) {
                    dotSpacing = dotContainer.getChildAt(1).getLeft() - dotContainer.getChildAt(0).getLeft();
                }
            }
        });

        TextDrawable closeDrawable = new FontDrawable(this, FontDrawable.Icon.CANCEL_BIG).setTextColor(getResources()
                .getColor(R.color.white));
        closeDrawable.setTextSize(20.0F);
        closeButton.setImageDrawable(closeDrawable);

        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getResources());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        // When the status bar is translucent the content is drawn under it, so its height is added
        // to keep the close button below it.
        if (SkinBarHelper.supportsTranslucentBar()) {
            layoutParams.topMargin = statusBarHeight + DensityUtil.dpToPx(this, 10);
        } else {
            layoutParams.topMargin = DensityUtil.dpToPx(this, 10);
        }
        layoutParams.rightMargin = DensityUtil.dpToPx(this, 10);
        closeButton.setLayoutParams(layoutParams);

        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_app_recommend_tips_bottom) {
            if (selectedCount > 0) {
                logClick("download_button_click");
                StatFactory.createEvent("allDownload_click").submit(this);
                List<AppInfo> list = new ArrayList<AppInfo>();
                // Selected apps are gathered in page order across all groups and handed to a
                // worker thread, and the screen closes without waiting for the downloads to be
                // queued.
                for (AppGroup appGroup : recommendApps) {
                    for (AppInfo appInfo : appGroup.apps) {
                        if (appInfo.adFlag) {
                            list.add(appInfo);
                        }
                    }
                }
                new Thread(new DownloadRunnable(list)).start();
                finish();

            } else {
                if (pager.getCurrentItem() == recommendApps.size() - 1) {
                    logClick("enter_button_click");
                    StatFactory.createEvent("enterApp_click").submit(this);
                    finish();
                } else {
                    logClick("next_button_click");
                    StatFactory.createEvent("nextPager_click").submit(this);
                    pager.setCurrentItem(pager.getCurrentItem()+1, true);
                }
            }
        } else if (id == R.id.image_app_recommend_closed) {
            logClick("close_button_click");
            StatFactory.createEvent("topClose_click").submit(this);
            finish();
        }
    }

    private void logClick(String name) {
        // Sends the button name as a parameter with no value, under one shared event.
        StatFactory.createEventBuilder("new_installed_necessary").addParam(name, null).send(getBaseContext());
    }

    /**
     * Queues or installs each chosen app off the main thread.
     */
    final class DownloadRunnable implements Runnable {
        private List<AppInfo> appInfos;
        private String channel;

        DownloadRunnable(List<AppInfo> appInfos) {
            this.appInfos = appInfos;
            // The page history is read when the runnable is built, on the main thread before the
            // activity finishes, and is tagged onto every download it starts.
            this.channel = PageHistory.getInstance().getHistory();
        }

        @Override
        public void run() {
            for (int i = 0; i < this.appInfos.size(); i++) {
                AppInfo appInfo = this.appInfos.get(i);
                // The position reported is the app's index in the selected list, not its place on
                // the page.
                StatFactory.createFilterEvent("listDLClick").setKeyword("").setPosition(i).setAppId(appInfo.appId).setAction("download").submit(getBaseContext());
                PackageState packageState = DownloadCache.getState(getBaseContext(), appInfo.category, appInfo.categoryId);
                // An app with no cached state is treated as never downloaded.
                if (packageState == null) {
                    packageState = PackageState.INITIAL;
                }
                // A finished or ready download is installed instead of fetched again; an app
                // already downloading or queued is left alone, so a repeated selection does not
                // start a duplicate download.
                if (packageState.isDownloadSuccess()) {
                    InstallManager.getInstance().createPackageInstall(appInfo.category, appInfo.categoryId).install(getBaseContext());
                } else if (packageState.isDownloadReady()) {
                    InstallManager.getInstance().createPackageInstall(appInfo.category, appInfo.categoryId).install(getBaseContext());
                } else if (!packageState.isDownloading() && !packageState.isDownloadQueueing()) {
                    if (appInfo.extraInfo != null) {
                        // The ignore flag is set only when extra info exists, while the channel is
                        // always recorded before the download starts.
                        appInfo.extraInfo.ignoreFlag = true;
                    }
                    appInfo.extraText = channel;
                    DownloadManager2.getInstance(getBaseContext()).startDownload2(appInfo);
                }
            }
        }
    }

}

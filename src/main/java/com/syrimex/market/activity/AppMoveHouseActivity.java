/*
 * Hosts the app-move manager, with one tab for apps in internal storage and one for apps on the SD
 * card, each backed by its own fragment in a ViewPager. Alongside this it asks the server for a
 * recommended tool. If the answer is complete, it adds a toolbar menu that either launches that
 * tool or opens its display page. The pager is only built when the SDK and storage check allows
 * moving. Through AppMoveHost the fragments share one refresh flag: markNeedRefresh sets it and
 * onPostResume clears it. NameComparator orders AppInfo entries with locale-aware collation.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.feature.appmove.AppMoveHost;
import com.syrimex.market.fragment.InInternalAppListFragment;
import com.syrimex.market.fragment.InSDCardAppListFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.ToolsChangeRequest;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.text.Collator;
import java.util.Comparator;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

/**
 * 搬家管理器
 */
@PageHistoryDisabled
public class AppMoveHouseActivity extends BaseActivity2 implements AppMoveHost {
    /**
     * Refresh flag shared with the child fragments through AppMoveHost; it stays false until some
     * caller marks it.
     */
    private boolean refreshPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.software_removal_title);
        setContentView(R.layout.activity_app_move_house);

        // The request is committed before the storage check below, so the tool menu can appear
        // even when the page shows the disabled layout.
        ToolsChangeRequest request = new ToolsChangeRequest(getBaseContext(), "move", new ResponseListener<MessageItem>() {
            @Override
            public void onSuccess(final MessageItem item) {
                // All four conditions must hold; a null item, a blank content or imageUrl, or a
                // missing appInfo adds no menu.
                if (item != null && !TextUtils.isEmpty(item.content) && !TextUtils.isEmpty(item.imageUrl) && item.appInfo != null) {
                    final AppInfo appInfo = item.appInfo;
                    getToolbar().addMenuItem(new SimpleMenu(getBaseContext())
                            .setText(item.title)
                            .addItem(new SimpleMenu.ItemClickListener() {
                                @Override
                                public void onClick(SimpleMenu menu) {
                                    StatFactory.createEvent("changedToolsClick").setId(item.id).report(getBaseContext());

                                    // 已安装则直接打开，否则进入推荐工具页
                                    boolean installed = LocalAppObservers.isRecorded(getBaseContext(), appInfo.category);
                                    // Both the installed check and the launch intent key on
                                    // appInfo.category.
                                    if (installed) {
                                        try {
                                            Intent intent = MediaScanner.getLaunchIntent(getBaseContext().getPackageManager(), appInfo.category);
                                            // A null launch intent shows a failure toast; any
                                            // Throwable raised while resolving or starting it is
                                            // only printed, so errors here do not escape the click
                                            // handler.
                                            if (intent != null) {
                                                getBaseContext().startActivity(intent);
                                            } else {
                                                ToastUtils.show(getBaseContext(), R.string.toast_move_open_failure);
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // When the tool is not installed, the whole MessageItem is
                                        // handed to ToolsChangeDisplayActivity.
                                        startActivity(ToolsChangeDisplayActivity.createIntent(getBaseContext(), item));
                                    }
                                }
                            }));
                }
            }

            @Override
            public void onError(RequestError requestError) {
            }
        });
        request.commitFor(this);

        ViewPager contentPager = (ViewPager) findViewById(R.id.pager_appMoveHouseActivity_content);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_appMoveHouseActivity);
        ViewGroup disableLayout = (ViewGroup) findViewById(R.id.layout_appMoveHouseActivity_disable);

        // Moving is offered only from Honeycomb upward and only when external storage is not
        // emulated, meaning it is not backed by internal storage.
        boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Environment.isExternalStorageEmulated();
        // On an unsupported device the disabled layout is shown and setup stops, so the pager gets
        // no adapter and the tab strip is never bound.
        if (!enabled) {
            disableLayout.setVisibility(View.VISIBLE);
            return;
        }
        disableLayout.setVisibility(View.GONE);

        // The toolbar shadow is switched off only on the enabled path, where the tab strip is set
        // up.
        toolbarHelper.setShadowEnabled(false);

        // Fragment order fixes the tab indices: 0 is internal storage and 1 is the SD card,
        // matching the title array and the click statistics below.
        contentPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{
                new InInternalAppListFragment(),
                new InSDCardAppListFragment()
        }));
        tabStrip.setViewPager(contentPager);
        tabStrip.setTabViewFactory(new TabPagerAdapter(getBaseContext(),
                new String[]{getString(R.string.arr_move_phone), getString(R.string.arr_move_sdCard)}, (byte) 0));
        TabStripStyler tabStripStyler = new TabStripStyler(getBaseContext(), tabStrip);
        tabStripStyler.applyStyle();
        tabStrip.setOnClickTabListener(new PagerSlidingTabStrip.OnClickTabListener() {
            @Override
            public void onClickTab(int index) {
                // Any index other than 0 is reported as sd_memory; with two tabs, that is exactly
                // the SD card tab.
                if (index == 0) {
                    StatFactory.createEventBuilder("removal_manager_click").put("update_click_type", "phone_memory").send(getBaseContext());
                } else {
                    StatFactory.createEventBuilder("removal_manager_click").put("update_click_type", "sd_memory").send(getBaseContext());
                }
            }
        });
        // A double tap on the tabs scrolls every child fragment to the top, the same as
        // scrollToTop.
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
            }
        });
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag set by markNeedRefresh is cleared once the fragments have resumed (after
        // onResume) and read it. needsRefresh reports true only between a mark and that resume.
        if (needsRefresh()) {
            refreshPending = false;
        }
    }

    @Override
    public final boolean needsRefresh() {
        return refreshPending;
    }

    @Override
    public final void markNeedRefresh() {
        refreshPending = true;
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }

    /**
     * Sorts AppInfo objects by a label taken from packageName, falling back to category when
     * packageName is null.
     */
    public static final class NameComparator implements Comparator {
        /**
         * Collator for the default locale, so labels sort by language rules rather than by raw
         * char codes; for example "apple" comes before "Banana", whereas String.compareTo would
         * put "Banana" first.
         */
        Collator collator = Collator.getInstance();

        @Override
        public final int compare(Object a, Object b) {
            AppInfo appA = (AppInfo) a;
            AppInfo appB = (AppInfo) b;
            String labelA;
            String labelB;
            // Example: packageName null and category "x" gives the label "x"; when packageName is
            // set, it is used even if category is also set.
            if (appA.packageName == null) {
                labelA = appA.category;
            } else {
                labelA = appA.packageName;
            }
            if (appB.packageName == null) {
                labelB = appB.category;
            } else {
                labelB = appB.packageName;
            }
            return collator.compare(labelA, labelB);
        }
    }
}

/*
 * Builds a developer settings screen from ten MenuSection groups of debug items. The groups are
 * listed in a right-hand drawer, and the items of the picked group fill the main list. onCreate
 * builds the sections and the drawer adapter, then calls onOptionClick for section 0 so a group is
 * visible from the start. onOptionClick is the single path that updates the highlighted drawer
 * row, the toolbar toggle text and the main list, and it reuses one options adapter after its
 * first call. The toolbar toggle created in onToolbarAttached opens the drawer, and each
 * @Subscribe handler redraws the current items when a switch event arrives.
 */
package com.syrimex.market.activity;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.DeveloperOptionsTitleItemFactory;
import com.syrimex.market.adapter.itemfactory.DeveloperOptionsItemFactory;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.DebugSwitchEvent;
import com.syrimex.market.eventbus.DownloadStopSwitchEvent;
import com.syrimex.market.eventbus.ImageHostUpdateEvent;
import com.syrimex.market.eventbus.OptionsMenuEvent;
import com.syrimex.market.eventbus.RootSwitchEvent;
import com.syrimex.market.eventbus.ShareCommentSwitchEvent;
import com.syrimex.market.eventbus.ShowGzzSwitchEvent;
import com.syrimex.market.eventbus.SkipLinkSwitchEvent;
import com.syrimex.market.eventbus.SkipSplashAdvertSwitchEvent;
import com.syrimex.market.eventbus.VersionInfoSwitchEvent;
import com.syrimex.market.feature.debug.AddUnreadMessagesItem;
import com.syrimex.market.feature.debug.AllianceChannelInfoItem;
import com.syrimex.market.feature.debug.ApkCommentItem;
import com.syrimex.market.feature.debug.AppChannelInfoItem;
import com.syrimex.market.feature.debug.AppInfoItem;
import com.syrimex.market.feature.debug.AppUpdateNotifyTestItem;
import com.syrimex.market.feature.debug.BrowserJumpSwitchItem;
import com.syrimex.market.feature.debug.CommentNotifyTestMenu;
import com.syrimex.market.feature.debug.DataStatLogItem;
import com.syrimex.market.feature.debug.DigitalReminderItem;
import com.syrimex.market.feature.debug.DnsCleanItem;
import com.syrimex.market.feature.debug.DnsConfigItem;
import com.syrimex.market.feature.debug.DnsSwitchItem;
import com.syrimex.market.feature.debug.DownloadDebugItem;
import com.syrimex.market.feature.debug.DownloadNotifyTestMenu;
import com.syrimex.market.feature.debug.DownloadTestModeItem;
import com.syrimex.market.feature.debug.DumpLogItem;
import com.syrimex.market.feature.debug.DumpNotifyTestMenu;
import com.syrimex.market.feature.debug.ExtraParamItem;
import com.syrimex.market.feature.debug.FormatRequestLogItem;
import com.syrimex.market.feature.debug.FragmentLifecycleLogItem;
import com.syrimex.market.feature.debug.FragmentVisibleLogSwitch;
import com.syrimex.market.feature.debug.GameShortcutItem;
import com.syrimex.market.feature.debug.GooglePlayLinkItem;
import com.syrimex.market.feature.debug.GuidInfoItem;
import com.syrimex.market.feature.debug.HostEditItem;
import com.syrimex.market.feature.debug.HttpsSettingItem;
import com.syrimex.market.feature.debug.ImageHostTestItem;
import com.syrimex.market.feature.debug.IpTestServerSettingItem;
import com.syrimex.market.feature.debug.JumpPageTestItem;
import com.syrimex.market.feature.debug.ManageCenterJumpItem;
import com.syrimex.market.feature.debug.MainTabConfigItem;
import com.syrimex.market.feature.debug.MenuSection;
import com.syrimex.market.feature.debug.NetTestLogItem;
import com.syrimex.market.feature.debug.NewRecommendPageItem;
import com.syrimex.market.feature.debug.OtherJumpItem;
import com.syrimex.market.feature.debug.PrintRunLogSwitch;
import com.syrimex.market.feature.debug.RootInstallNotifyItem;
import com.syrimex.market.feature.debug.SecTabConfigItem;
import com.syrimex.market.feature.debug.SecTabTestSwitch;
import com.syrimex.market.feature.debug.ServerAddressItem;
import com.syrimex.market.feature.debug.ShareCommentSwitchItem;
import com.syrimex.market.feature.debug.ShowDownloadedRecordsItem;
import com.syrimex.market.feature.debug.ShowDownloadingRecordsItem;
import com.syrimex.market.feature.debug.SketchBaseLogSwitch;
import com.syrimex.market.feature.debug.SketchBitmapPoolDisableSwitch;
import com.syrimex.market.feature.debug.SketchBitmapPoolStatusItem;
import com.syrimex.market.feature.debug.SketchCacheLogSwitch;
import com.syrimex.market.feature.debug.SketchDiskCacheDisableSwitch;
import com.syrimex.market.feature.debug.SketchDiskCacheStatusItem;
import com.syrimex.market.feature.debug.SketchLargeImageLogSwitch;
import com.syrimex.market.feature.debug.SketchLogItem;
import com.syrimex.market.feature.debug.SketchMemoryCacheStatusItem;
import com.syrimex.market.feature.debug.SketchMemoryCacheSwitch;
import com.syrimex.market.feature.debug.SketchRequestLogSwitch;
import com.syrimex.market.feature.debug.SketchTimeLogSwitch;
import com.syrimex.market.feature.debug.SketchZoomLogSwitch;
import com.syrimex.market.feature.debug.SkipLinkStickSwitch;
import com.syrimex.market.feature.debug.SplashAdInfoItem;
import com.syrimex.market.feature.debug.SplashAdvertItem;
import com.syrimex.market.feature.debug.StethoAlwaysRunSwitch;
import com.syrimex.market.feature.debug.StethoInitItem;
import com.syrimex.market.feature.debug.StopDownloadSwitch;
import com.syrimex.market.feature.debug.StrictModeActivityLeakSwitch;
import com.syrimex.market.feature.debug.StrictModeBroadcastLeakSwitch;
import com.syrimex.market.feature.debug.StrictModeClosableLeakSwitch;
import com.syrimex.market.feature.debug.StrictModeCursorLeakSwitch;
import com.syrimex.market.feature.debug.StrictModeDeathPenaltySwitch;
import com.syrimex.market.feature.debug.StrictModeEnableSwitch;
import com.syrimex.market.feature.debug.StrictModeFileUriSwitch;
import com.syrimex.market.feature.debug.StrictModeLogPenaltySwitch;
import com.syrimex.market.feature.debug.TempChannelItem;
import com.syrimex.market.feature.debug.TempVersionItem;
import com.syrimex.market.feature.debug.TestPromoteSwitch;
import com.syrimex.market.feature.debug.ThrowErrorItem;
import com.syrimex.market.feature.debug.ThrowExceptionItem;
import com.syrimex.market.feature.debug.UmengDebugModeSwitch;
import com.syrimex.market.feature.debug.UserCenterJumpTestItem;
import com.syrimex.market.feature.debug.VersionInfoItem;
import com.syrimex.market.feature.debug.WebActTestItem;
import com.syrimex.market.feature.debug.WebJsTestItem;
import com.syrimex.market.feature.debug.WebNewsTestItem;
import com.syrimex.market.feature.debug.WebPageTestItem;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Developer settings screen. A drawer lists the menu sections, and picking one fills the main list
 * with that section's items. This class receives the drawer clicks as the listener passed to
 * DeveloperOptionsTitleItemFactory.
 */
@AutoRegister
@PageHistoryDisabled
public class DeveloperOptionsActivity extends BaseActivity2 implements DeveloperOptionsTitleItemFactory.OnDeveloperOptionClickListener {
    /**
     * Factory for the drawer rows; its public selectedPosition is written by onOptionClick to mark
     * the chosen section row.
     */
    private DeveloperOptionsTitleItemFactory menuFactory;
    private DrawerLayout drawerLayout;
    private ListView menuList;
    /**
     * Toolbar button that opens the drawer and shows the current section title. It stays null
     * until onToolbarAttached runs, and onOptionClick calls setText on it without a null check.
     */
    private SimpleMenu drawerToggle;
    private ListView optionsList;
    /**
     * Adapter over the list of MenuSection objects shown in the drawer; it is built once in
     * onCreate.
     */
    private me.evdanor.adapter.ItemListAdapter menuAdapter;
    /**
     * Adapter for the main list. It is created on the first onOptionClick and afterwards only
     * given new data, so the event handlers must check it for null.
     */
    private me.evdanor.adapter.ItemListAdapter optionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the drawer and both lists that are looked up below.
        setContentView(R.layout.activity_developer_options);
        setTitle("开发者选项");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_developerOptions);
        optionsList = (ListView) findViewById(R.id.list_developerOptions_options);
        menuList = (ListView) findViewById(R.id.list_developerOptions_menus);

        // Sets the drawer list width to 60% of the screen width, truncated by the int cast: on a
        // 1080 px wide screen, 1080 * 0.6 = 648 px.
        ViewGroup.LayoutParams params = menuList.getLayoutParams();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6F);
        menuList.setLayoutParams(params);

        // Draws the shadow on the end edge, where the drawer list sits.
        drawerLayout.setDrawerShadow(R.drawable.ic_shadow_left, GravityCompat.END);

        // The order of the adds below is the order of rows in the drawer and the index passed as
        // position. Index 0 is the info section, which is opened at the end of onCreate.
        ArrayList<MenuSection> menus = new ArrayList<>();

        // Each addItem returns the section, which lets the calls be chained; items appear in the
        // main list in the order they are added.
        MenuSection infoMenu = new MenuSection("信息");
        infoMenu
                .addItem(new AppInfoItem())
                .addItem(new VersionInfoItem(getBaseContext()))
                .addItem(new AllianceChannelInfoItem(getBaseContext()))
                .addItem(new AppChannelInfoItem(getBaseContext()))
                .addItem(new GuidInfoItem(getBaseContext()))
                .addItem(new ApkCommentItem(getBaseContext()));
        menus.add(infoMenu);

        MenuSection debugMenu = new MenuSection("调试");
        // The StrictMode enable switch is added first, followed by the penalty and leak detector
        // switches.
        debugMenu
                .addItem(new StethoInitItem(getBaseContext()))
                .addItem(new StethoAlwaysRunSwitch(getBaseContext()))
                .addItem(new UmengDebugModeSwitch(getBaseContext()))
                .addItem(new StrictModeEnableSwitch(getBaseContext()))
                .addItem(new StrictModeLogPenaltySwitch(getBaseContext()))
                .addItem(new StrictModeDeathPenaltySwitch(getBaseContext()))
                .addItem(new StrictModeCursorLeakSwitch(getBaseContext()))
                .addItem(new StrictModeActivityLeakSwitch(getBaseContext()))
                .addItem(new StrictModeClosableLeakSwitch(getBaseContext()))
                .addItem(new StrictModeBroadcastLeakSwitch(getBaseContext()))
                .addItem(new StrictModeFileUriSwitch(getBaseContext()));
        menus.add(debugMenu);

        MenuSection logMenu = new MenuSection("日志");
        // The Sketch log switches here are separate instances from the ones built again in the
        // Sketch section below, so the same switches appear in both groups.
        logMenu
                .addItem(new PrintRunLogSwitch(getBaseContext()))
                .addItem(new DataStatLogItem(getBaseContext()))
                .addItem(new FragmentVisibleLogSwitch(getBaseContext()))
                .addItem(new FragmentLifecycleLogItem(getBaseContext()))
                .addItem(new SketchRequestLogSwitch(getBaseContext()))
                .addItem(new SketchCacheLogSwitch(getBaseContext()))
                .addItem(new SketchZoomLogSwitch(getBaseContext()))
                .addItem(new SketchLargeImageLogSwitch(getBaseContext()))
                .addItem(new SketchTimeLogSwitch(getBaseContext()))
                .addItem(new SketchBaseLogSwitch(getBaseContext()))
                .addItem(new SketchLogItem(getBaseContext()))
                .addItem(new DumpLogItem(getBaseContext()));
        menus.add(logMenu);

        MenuSection sketchMenu = new MenuSection("Sketch");
        sketchMenu
                .addItem(new SketchMemoryCacheStatusItem(getBaseContext()))
                .addItem(new SketchBitmapPoolStatusItem(getBaseContext()))
                .addItem(new SketchDiskCacheStatusItem(getBaseContext()))
                .addItem(new SketchMemoryCacheSwitch(getBaseContext()))
                .addItem(new SketchBitmapPoolDisableSwitch(getBaseContext()))
                .addItem(new SketchDiskCacheDisableSwitch(getBaseContext()))
                .addItem(new SketchRequestLogSwitch(getBaseContext()))
                .addItem(new SketchCacheLogSwitch(getBaseContext()))
                .addItem(new SketchZoomLogSwitch(getBaseContext()))
                .addItem(new SketchLargeImageLogSwitch(getBaseContext()))
                .addItem(new SketchTimeLogSwitch(getBaseContext()))
                .addItem(new SketchBaseLogSwitch(getBaseContext()))
                .addItem(new SketchLogItem(getBaseContext()));
        menus.add(sketchMenu);

        MenuSection apiMenu = new MenuSection("API");
        // The API items from DnsSwitchItem onward receive the activity itself through this; the
        // earlier ones receive the base context.
        apiMenu
                .addItem(new HttpsSettingItem(getBaseContext()))
                .addItem(new ServerAddressItem(getBaseContext()))
                .addItem(new IpTestServerSettingItem(getBaseContext()))
                .addItem(new DnsSwitchItem(this))
                .addItem(new DnsConfigItem(this))
                .addItem(new DnsCleanItem(this))
                .addItem(new FormatRequestLogItem(this))
                .addItem(new HostEditItem(this))
                .addItem(new ExtraParamItem(this));
        menus.add(apiMenu);

        MenuSection downloadMenu = new MenuSection("下载");
        // StopDownloadSwitch, DownloadTestModeItem and ThrowErrorItem are built without any
        // context.
        downloadMenu
                .addItem(new ShowDownloadingRecordsItem(this))
                .addItem(new ShowDownloadedRecordsItem(this))
                .addItem(new StopDownloadSwitch())
                .addItem(new DownloadDebugItem(getBaseContext()))
                .addItem(new DownloadTestModeItem())
                .addItem(new ThrowErrorItem());
        menus.add(downloadMenu);

        MenuSection notificationMenu = new MenuSection("通知");
        notificationMenu
                .addItem(new DownloadNotifyTestMenu(this))
                .addItem(new RootInstallNotifyItem(this))
                .addItem(new AppUpdateNotifyTestItem(this))
                .addItem(new DumpNotifyTestMenu(this))
                .addItem(new CommentNotifyTestMenu(this));
        menus.add(notificationMenu);

        MenuSection jumpMenu = new MenuSection("统一跳转");
        jumpMenu
                .addItem(new JumpPageTestItem(this))
                .addItem(new UserCenterJumpTestItem(this))
                .addItem(new ManageCenterJumpItem(this))
                .addItem(new OtherJumpItem(this))
                .addItem(new WebJsTestItem(this))
                .addItem(new WebPageTestItem(this))
                .addItem(new WebNewsTestItem(this))
                .addItem(new WebActTestItem(this))
                .addItem(new GooglePlayLinkItem(this))
                .addItem(new BrowserJumpSwitchItem(getBaseContext()))
                .addItem(new SplashAdvertItem(getBaseContext()));
        menus.add(jumpMenu);

        MenuSection messageTipMenu = new MenuSection("数字提醒");
        messageTipMenu
                .addItem(new DigitalReminderItem(this))
                .addItem(new AddUnreadMessagesItem(this));
        menus.add(messageTipMenu);

        MenuSection otherMenu = new MenuSection("其它");
        otherMenu
                .addItem(new GameShortcutItem(this))
                .addItem(new NetTestLogItem(this))
                .addItem(new TestPromoteSwitch(getBaseContext()))
                .addItem(new ImageHostTestItem(this))
                .addItem(new ShareCommentSwitchItem(getBaseContext()))
                .addItem(new NewRecommendPageItem(getBaseContext()))
                .addItem(new SkipLinkStickSwitch(getBaseContext()))
                .addItem(new SecTabTestSwitch(getBaseContext()))
                .addItem(new ThrowExceptionItem())
                .addItem(new TempChannelItem(this))
                .addItem(new TempVersionItem(this))
                .addItem(new SplashAdInfoItem(this))
                .addItem(new MainTabConfigItem(this))
                .addItem(new SecTabConfigItem(this));
        menus.add(otherMenu);

        menuAdapter = new me.evdanor.adapter.ItemListAdapter(menus);
        menuFactory = new DeveloperOptionsTitleItemFactory(this);
        menuAdapter.addFactory(menuFactory);
        menuList.setAdapter(menuAdapter);

        // Shows the first section without a user click. This needs drawerToggle to be set already
        // by onToolbarAttached, since onOptionClick calls setText on it.
        onOptionClick(0, menus.get(0));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(optionsList);
    }

    @Override
    public final void onOptionClick(int position, MenuSection menuSection) {
        // Writing selectedPosition and then notifying the drawer adapter redraws the rows so the
        // new choice is highlighted. Without the notify, the old highlight would stay.
        menuFactory.selectedPosition = position;
        menuAdapter.notifyDataSetChanged();

        // The toggle text follows the chosen section title, for example "API" after picking the
        // fifth section.
        drawerToggle.setText(menuSection.title);

        // The first call builds the adapter with its item factory and attaches it. Later calls
        // only swap the data list, so one adapter and one factory serve every section.
        if (optionsAdapter == null) {
            optionsAdapter = new me.evdanor.adapter.ItemListAdapter(menuSection.items);
            optionsAdapter.addFactory(new DeveloperOptionsItemFactory());
            optionsList.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.setDataList(menuSection.items);
            optionsAdapter.notifyDataSetChanged();
        }
        // Replays the list's layout animation on each switch of section.
        optionsList.startLayoutAnimation();
        // Closes the drawer after a pick. On the call from onCreate the drawer is still closed, so
        // this has no visible effect.
        drawerLayout.closeDrawers();
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);

        drawerToggle = new SimpleMenu(getBaseContext());
        drawerToggle.setItemClickListener(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu itemView) {
                // Opens the right-hand drawer that holds the section list.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        simpleToolbar.addMenuItem(drawerToggle);
    }

    @Subscribe
    public void onEvent(DebugSwitchEvent debugSwitch) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(VersionInfoSwitchEvent versionInfoSwitch) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(OptionsMenuEvent optionsMenu) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(DownloadStopSwitchEvent downloadStopSwitch) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(RootSwitchEvent rootSwitch) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(ShareCommentSwitchEvent switchShareComment) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(ShowGzzSwitchEvent switchShowGzzSwitch) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(ImageHostUpdateEvent imageHostUpdate) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(SkipSplashAdvertSwitchEvent skipSplashAdvertSwitch) {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(SkipLinkSwitchEvent skipLinkSwitch) {
        // Like every handler above, this one refreshes only the main list and leaves the drawer
        // rows untouched.
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }
}

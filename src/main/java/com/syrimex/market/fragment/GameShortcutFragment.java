/*
 * Shows two grids: the user's installed games and a shuffled set of recommended apps. loadData
 * starts CachedGamesLoadTask, which shows the game list cached in preferences and then calls
 * loadInstalledApps. That path sends the keys of the installed_app_infos preferences through
 * GameAppFilterRequest, and GameFilterListener passes the returned package names to
 * InstalledListBuildTask. That task builds and sorts AppInfo entries, rewrites the cache and
 * redraws the grid only when the cache text changed. Each time an installed list is shown, a
 * CheckGiftRequest is sent, and GiftCheckListener marks games that have unseen gift ids, which
 * InstalledAppItemListener turns into a dialog on tap.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppGiftDetailActivity;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.adapter.itemfactory.ShortcutInstalledItemFactory;
import com.syrimex.market.adapter.itemfactory.ShortcutRecommendItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.installed.GameShortcut;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CheckGiftRequest;
import com.syrimex.market.net.request.FeatureAppListRequest;
import com.syrimex.market.net.request.GameAppFilterRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;
import com.syrimex.market.widget.ArrowTipPopup;
import com.syrimex.market.widget.DrawableCenterTextView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.NestedGridView;
import com.syrimex.market.widget.TextDrawable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The package-visible fields below are written by the nested static tasks and listeners through
 * their fragment reference. The private ones are used only by the fragment and its inner listener.
 */
@PageName(value = "ShortcutGame")
public class GameShortcutFragment extends SelroVanFragment implements View.OnClickListener {
    /**
     * Replaced by a new adapter each time a non-empty installed list is shown. GiftCheckListener
     * and the item listener call notifyDataSetChanged on it after changing AppInfo fields.
     */
    me.evdanor.adapter.ItemListAdapter installedAdapter;
    private me.evdanor.adapter.ItemListAdapter recommendAdapter;
    /**
     * Set from the cache first and then from InstalledListBuildTask. It is null when the filter
     * request reports no games.
     */
    List<AppInfo> installedList;
    /**
     * At most 24 shuffled entries. It stays null until the first recommend response that has at
     * least one app.
     */
    private List<AppInfo> recommendList;
    /**
     * Holds copies of the first four recommended entries at most. It is trimmed together with
     * recommendList when a package is installed.
     */
    private List<AppInfo> previewList;
    /**
     * Faded in behind the gift dialog and hidden again by that dialog's dismiss listener.
     */
    private View greyBackground;
    /**
     * Created in onViewStateRestored and replaced on every long press. It is set to null in
     * onDestroy.
     */
    private ArrowTipPopup uninstallBubble;
    HintView hintView;
    TextView loadingText;
    private TextView retryText;
    TextView noGameText;
    NestedGridView installedGrid;
    private NestedGridView recommendGrid;
    private DrawableCenterTextView searchButton;
    private DrawableCenterTextView moreButton;
    View installedLayout;
    private View recommendArea;
    private View divider;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_shortcut_game;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks redraw the recommend grid, so download progress and state shown by its
        // items stay current.
        registerDownloadListener(new DownloadStateRegistry.DownloadListener2() {
            @Override
            public void onStateChanged() {
                if (recommendAdapter != null) {
                    recommendAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onBroadcast(Intent intent) {
                if (recommendAdapter != null) {
                    recommendAdapter.notifyDataSetChanged();
                }

                // A newly installed package reloads the installed list and is removed from the
                // recommend lists, so it is no longer offered for download.
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    // keepContent is true when the grid already shows at least one item. A failed
                    // filter request then leaves that content in place instead of showing the
                    // error hint.
                    loadInstalledApps(installedGrid.getAdapter() != null && installedGrid.getAdapter().getCount() > 0);

                    if (recommendAdapter != null) {
                        removeByPackage(recommendList, packageName);
                        removeByPackage(previewList, packageName);
                        recommendAdapter.notifyDataSetChanged();
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();

                    // The entry is removed only if the package is really gone. A package that is
                    // still present, for example during an update, keeps its entry.
                    if (installedAdapter != null && !PackageUtil.isPackageInstalled(getActivity(), packageName)) {
                        removeByPackage(installedList, packageName);
                        installedAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Removes only the first entry with this package: an installed entry's packageName, or a
     * server item's category. A null or empty list is left alone.
     * packageName must not be null.
     */
    private static void removeByPackage(List<AppInfo> appInfoList, String packageName) {
        if (appInfoList != null && appInfoList.size() > 0) {
            for (Iterator<AppInfo> it = appInfoList.iterator(); it.hasNext(); ) {
                AppInfo appInfo = it.next();
                if (packageName.equals(appInfo.packageName) || packageName.equals(appInfo.category)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Binds every view the rest of the class uses. The bubble created here gives onItemLongClick a
     * non-null bubble to check with isShowing before the first long press.
     */
    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        uninstallBubble = new ArrowTipPopup(getActivity(), getString(R.string.bubble_shortcut_uninstall));
        installedGrid = (NestedGridView) findChildView(R.id.grid_shortcutGame_installedList);
        recommendGrid = (NestedGridView) findChildView(R.id.grid_shortcutGame_recommendList);
        loadingText = (TextView) findChildView(R.id.text_shortcutGame_loading);
        // Stays visible until showData or a filter error hides it.
        loadingText.setVisibility(View.VISIBLE);
        hintView = (HintView) findChildView(R.id.hint_shortcut_hint);
        recommendArea = findChildView(R.id.layout_shortcutGame_recommendArea);
        divider = findChildView(R.id.view_shortcutGame_divider);
        greyBackground = findChildView(R.id.grey_background);
        retryText = (TextView) findChildView(R.id.text_shortcutGame_retry_recommend);
        noGameText = (TextView) findChildView(R.id.text_shortcut_no_game);
        installedLayout = findChildView(R.id.layout_shortcutGame_installed);
        searchButton = (DrawableCenterTextView) findChildView(R.id.text_shortcut_search);
        moreButton = (DrawableCenterTextView) findChildView(R.id.text_shortcut_more);
        TextDrawable searchDrawable = new FontDrawable(getActivity(), FontDrawable.Icon.SEARCH).a(getResources().getColor(R.color.text_title));
        searchDrawable.a(14.0f);
        // The search and more icons are drawn to the left of each button's text.
        searchButton.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
        TextDrawable moreDrawable = new FontDrawable(getActivity(), FontDrawable.Icon.TAB_GAME).a(getResources().getColor(R.color.text_title));
        moreDrawable.a(14.0f);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(moreDrawable, null, null, null);
        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public boolean isViewReady() {
        // True once either grid has an adapter, that is, once the recommend response or any
        // installed list has arrived.
        return recommendAdapter != null || installedAdapter != null;
    }

    @Override
    public void showData() {
        hintView.hide(false);
        if (recommendAdapter != null) {
            // The list can drop to zero after package-added broadcasts remove every entry.
            // INVISIBLE, unlike GONE, keeps the area's space in the layout.
            if (recommendList.size() == 0) {
                recommendArea.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.INVISIBLE);
            } else {
                recommendArea.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            // The adapter is given the current recommendList, which onBroadcast may have trimmed
            // since the adapter was created.
            recommendAdapter.setDataList(recommendList);
            recommendAdapter.notifyDataSetChanged();
        }
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
        // The cached list and the recommend request load independently. The integer array is not
        // read by doInBackground.
        new CachedGamesLoadTask(this).execute(new Integer[]{0});
        loadRecommendList();
    }

    /**
     * Runs in two steps: doInBackground snapshots the preference keys, and onPostExecute sends
     * them to GameAppFilterRequest. keepContent only affects how GameFilterListener handles a
     * request error.
     */
    void loadInstalledApps(final boolean keepContent) {
        new SelroVanAsyncTask() {
            @Override
            public Object doInBackground() {
                Activity activity = getActivity();
                // The fragment can be detached by the time the task runs, and then nothing is read
                // or sent.
                if (activity == null) {
                    return null;
                }
                // Mode 0 is Context.MODE_PRIVATE. The keys are copied into a new list. An empty or
                // missing map yields null, which is still passed on to the request.
                SharedPreferences installedAppInfoPreferences = activity.getSharedPreferences("installed_app_infos", 0);
                Map<String, ?> installedAppInfoMap = installedAppInfoPreferences.getAll();
                if (installedAppInfoMap != null) {
                    Set<String> installedAppKye = installedAppInfoMap.keySet();
                    if (installedAppKye != null && installedAppKye.size() > 0) {
                        List<String> installedAppKeyList = new ArrayList<String>(installedAppKye.size());
                        installedAppKeyList.addAll(installedAppKye);
                        return installedAppKeyList;
                    } else {
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                List<String> installedAppKeyList = (List<String>) object;
                // Checked again here because the activity may have gone away while the keys were
                // being read.
                if (getActivity() == null) {
                    return;
                }
                new GameAppFilterRequest(getActivity(), installedAppKeyList,
                        new GameFilterListener(GameShortcutFragment.this, keepContent)).commitFor(GameShortcutFragment.this);
            }
        }.execute(new Integer[]{0});
    }

    private void loadRecommendList() {
        // The retry text doubles as the loading label. Its click listener is cleared so taps
        // during loading do nothing.
        retryText.setText(R.string.text_shortcut_loading);
        retryText.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(null);
        FeatureAppListRequest request = new FeatureAppListRequest(getActivity(), 9015,
                new ResponseListener() {
                    @Override
                    public void onSuccess(Object result) {
                        AppListResponse response = (AppListResponse) result;
                        if (response != null && response.apps != null && response.apps.size() > 0) {
                            List<AppInfo> appInfoList = response.apps;
                            // For example, 30 apps are cut to the first 24 in a new list. With 10
                            // apps, the response list itself is used and shuffled in place.
                            if (appInfoList.size() > 24) {
                                appInfoList = new ArrayList<AppInfo>();
                                for (int i = 0; i < 24; i++) {
                                    appInfoList.add((AppInfo) response.apps.get(i));
                                }
                            }
                            // The order changes on every successful load, so the grid and the
                            // preview show a different selection each time.
                            Collections.shuffle(appInfoList);
                            recommendList = appInfoList;
                            previewList = new ArrayList<AppInfo>(4);
                            // Copies min(4, size) entries. With 3 recommended apps, previewList
                            // holds those same 3.
                            for (int i = 0; i < 4; i++) {
                                if (i < recommendList.size()) {
                                    previewList.add(recommendList.get(i));
                                }
                            }
                            // Creating the adapter here also makes isViewReady return true.
                            recommendAdapter = new me.evdanor.adapter.ItemListAdapter(appInfoList);
                            recommendAdapter.addFactory(new ShortcutRecommendItemFactory());
                            recommendGrid.setAdapter(recommendAdapter);
                            beginExternalProcess();
                        }
                        // The retry text is hidden even when the response had no apps. In that
                        // case the recommend grid keeps whatever it showed before.
                        retryText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(RequestError error) {
                        // The offline hint becomes tappable and calls loadRecommendList again,
                        // which resets the text and clears this listener before sending the next
                        // request.
                        retryText.setText(R.string.text_shortcut_offline_hint);
                        retryText.setVisibility(View.VISIBLE);
                        retryText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadRecommendList();
                            }
                        });
                    }
                });
        request.filterHidden = true;
        request.size = 999;
        request.commitFor(this);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            SearchActivity.launch(getActivity());
            StatFactory.createEvent("search").submit(getActivity());
            StatFactory.createEventBuilder("game_shortcut_search_click").send(getActivity());
        }
        // A click whose source is the installed grid closes an open uninstall bubble. The three
        // checks are independent, so only the one matching the source view acts.
        if (v == installedGrid && uninstallBubble != null && uninstallBubble.isShowing()) {
            uninstallBubble.dismiss();
        }
        if (v == moreButton) {
            // Opens the new-game jump target, passing this page's logger name as the source page.
            new JumpAction(getString(R.string.jump_type_newGame)).jump(getActivity(), getDefaultLogger().pageName, null);
            StatFactory.createEvent("more").submit(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, with keepContent true so a network error keeps the games already
        // on screen.
        loadInstalledApps(true);
    }

    @Override
    public void onDestroy() {
        // The bubble is dismissed before the fragment goes away so no popup window outlives it.
        // Setting it to null also drops its reference.
        if (uninstallBubble != null) {
            if (uninstallBubble.isShowing()) {
                uninstallBubble.dismiss();
            }
            uninstallBubble = null;
        }
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {

    }

    /**
     * Non-static so it can reach the fragment's views, installedAdapter and uninstallBubble. A new
     * instance is given to each installed-item factory.
     */
    final class InstalledAppItemListener implements ShortcutInstalledItemFactory.ShortcutListener {

        @Override
        public void onItemClick(final AppInfo app) {
            // GiftCheckListener puts unseen gift ids in detailText. When it holds none, a tap just
            // launches the game.
            if (app.detailText == null || app.detailText.equals("")) {
                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(app.packageName);
                if (i != null) {
                    // Launching from a fragment's activity context does not strictly need this
                    // flag. It makes the game start in its own task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity or is no longer installed.
                    ToastUtils.show(getActivity(), R.string.toast_shortcut_open_game_failure);
                }
            } else {
                // Fades the grey backdrop in over 300 ms while the gift dialog is shown.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                greyBackground.setVisibility(View.VISIBLE);
                greyBackground.startAnimation(animation);
                MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                builder.setTitle2(R.string.title_shortcut_dialog_gift);
                builder.message = app.appName + getString(R.string.message_shortcut_dialog_gift);
                builder.setConfirmButton(R.string.button_shortcut_dialog_gift_receive, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        AppGiftDetailActivity.start(getActivity(), app.packageName);
                        StatFactory.createEventBuilder("game_shortcut_download_from_add").send(getActivity());
                        return false;
                    }
                });
                builder.setCancelButton(R.string.button_shortcut_dialog_open_game, new MessageDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(MessageDialog dialog, View v) {
                        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(app.packageName);
                        if (i != null) {
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            ToastUtils.show(getActivity(), R.string.toast_shortcut_open_game_failure);
                        }
                        StatFactory.createEventBuilder("game_shortcut_enter_game").send(getActivity());
                        return false;
                    }
                });
                builder.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        greyBackground.setVisibility(View.GONE);
                    }
                };
                builder.show();
                // Marks the shown gift ids as seen by adding them to the comma-separated list
                // under "shortcut_gifiid". For example, stored "12,15" and detailText "20,21"
                // become "12,15,20,21", and GiftCheckListener will leave those ids out next time.
                String cachedGiftApp = PrefsHelper.getString2(getActivity(), null, "shortcut_gifiid", "");
                String giftId = app.detailText;
                if (cachedGiftApp.equals("")) {
                    PrefsHelper.putString(getActivity(), null, "shortcut_gifiid", giftId);
                } else {
                    StringBuilder stringBuilder = new StringBuilder(cachedGiftApp);
                    stringBuilder.append(",").append(giftId);
                    PrefsHelper.putString(getActivity(), null, "shortcut_gifiid", stringBuilder.toString());
                }
                // Clearing the ids makes the next tap launch the game directly. The notify redraws
                // the item without its gift state.
                app.detailText = null;
                installedAdapter.notifyDataSetChanged();
            }
            // These click stats are sent on both paths, direct launch and gift dialog.
            StatFactory.createEventBuilder("game_shortcut_installed_app_click").send(getActivity());
            StatFactory.createEventWithInt("app", 0).submit(getActivity());
        }

        @Override
        public void onItemLongClick(View view, final int position, final AppInfo app) {
            // Uses the bubble from onViewStateRestored or the previous long press. A new bubble is
            // then anchored to the pressed item each time.
            if (uninstallBubble.isShowing()) {
                uninstallBubble.dismiss();
            }
            uninstallBubble = new ArrowTipPopup(getActivity(), getString(R.string.bubble_shortcut_uninstall));
            uninstallBubble.setOutsideTouchable(false);
            uninstallBubble.setFocusable(true);
            uninstallBubble.show2(view);
            uninstallBubble.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninstallBubble.dismiss();
                    // When the app's expanded flag is set, the uninstall goes through a
                    // confirmation dialog. Otherwise it starts as soon as the bubble is tapped.
                    if (app.expanded) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                        builder.setTitle2(R.string.warning);
                        builder.setMessage(R.string.message_uninstall_dialog);
                        builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(MessageDialog dialog, View view) {
                                MediaScanner.uninstall(getActivity(), MediaScanner.buildUri(app.packageName));
                                StatFactory.createEventBuilderWithParam("xpk_function_ralated", "btn_xpk_uninstall_click", "success").send(getActivity());
                                StatFactory.createEventBuilderWithParam("uninstall_manager_click", "update_click_type", "uninstall").send(getActivity());
                                // Reports the adapter position of the long-pressed item with the
                                // app's group info.
                                StatFactory.createFilterEvent("manageUninstall").setPageInfo(new PageInfo("")).setPosition(position).setGroupInfo(app.groupInfo).submit(getActivity());
                                return false;
                            }
                        });
                        builder.setCancelButton(R.string.cancel);
                    builder.show();
                    } else {
                        StatFactory.createEventBuilderWithParam("uninstall_manager_click", "update_click_type", "uninstall").send(getActivity());
                        StatFactory.createFilterEvent("manageUninstall").setPageInfo(new PageInfo("")).setPosition(position).setGroupInfo(app.groupInfo).submit(getActivity());
                        MediaScanner.uninstall(getActivity(), MediaScanner.buildUri(app.packageName));
                    }
                }
            });
        }

    }

    /**
     * Reads the cached installed-game list in doInBackground so the grid can show it before the
     * network filter answers. It then starts the live reload.
     */
    static final class CachedGamesLoadTask extends SelroVanAsyncTask {
    final GameShortcutFragment fragment;


    CachedGamesLoadTask(GameShortcutFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public Object doInBackground() {
        return loadCachedGames();
    }

    /**
     * A non-empty cache is shown and followed by a reload with keepContent true. An empty or
     * unreadable cache calls loadInstalledApps(false), so a request error shows the hint. A
     * detached fragment does nothing.
     */
    public void onPostExecute(Object result) {
        List<AppInfo> cachedInstalledGameList = (List<AppInfo>) result;
        List<AppInfo> installedApps;
        if (fragment.getActivity() != null) {
            if (cachedInstalledGameList != null && cachedInstalledGameList.size() > 0) {
                Logger.debug("ActivityShortcutGame", "installed game list from local cache");
                fragment.installedList = cachedInstalledGameList;

                if (fragment.installedList != null && fragment.installedList.size() > 0) {
                    installedApps = fragment.installedList;
                    List<String> packageNameList = new ArrayList<String>(installedApps
                            .size());

                    for (AppInfo installed : installedApps) {
                        packageNameList.add(installed.packageName);
                    }
                    // GiftCheckListener changes the same AppInfo objects this adapter displays, so
                    // its notifyDataSetChanged redraws them with their gift state.
                    new CheckGiftRequest(fragment.getActivity(), packageNameList, new GiftCheckListener(fragment, installedApps)).commitFor(fragment);
                    fragment.installedAdapter = new me.evdanor.adapter.ItemListAdapter(fragment.installedList);
                    fragment.installedAdapter.addFactory(new ShortcutInstalledItemFactory(fragment.new InstalledAppItemListener()));
                    fragment.installedGrid.setAdapter(fragment.installedAdapter);
                    fragment.installedGrid.setVisibility(View.VISIBLE);
                    fragment.noGameText.setVisibility(View.GONE);
                } else {
                    fragment.installedLayout.setVisibility(View.GONE);
                    fragment.noGameText.setVisibility(View.VISIBLE);
                }
                // This reload can replace the cached content through InstalledListBuildTask,
                // unless the rebuilt cache text is identical.
                fragment.loadInstalledApps(true);
                return;
            }
            fragment.loadInstalledApps(false);
        }
    }

    /**
     * Returns null for a detached fragment, a missing, blank or unparsable cache, or any entry
     * lacking versionCode. Entries with no package name, or whose package is no longer installed,
     * are skipped. Example: an entry for an installed package with an empty appName becomes an
     * AppInfo named by the package's label.
     */
    private List<AppInfo> loadCachedGames() {
        List<AppInfo> cachedInstalledGameList = null;

        Context context = fragment.getActivity();
        if (context == null) {
            return null;
        }
        String cachedJson = PrefsHelper.getString2(context, null, "KEY_CACHED_INSTALLED_GAME_LIST", null);
        // Blank or whitespace-only text counts as no cache, and null is returned below.
        if (cachedJson != null && !"".equals(cachedJson.trim())) {
            JSONArray jsonArray;
            try {
                jsonArray = new NullSafeJsonArray(cachedJson);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ActivityShortcutGame", "cachedInstalledGameList parse error");
                return null;
            }

            // Entries keep the cached order, which InstalledListBuildTask sorted by name before
            // writing.
            cachedInstalledGameList = new LinkedList<AppInfo>();

            PackageManager packageManager = context.getPackageManager();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // A non-object element is logged and skipped, and the rest are still read.
                if (jsonObject == null) {
                    Log.e("ActivityShortcutGame", "cachedInstalledGameList optJSONObject error");
                } else if (!jsonObject.has("versionCode")) {
                    // A single entry without versionCode discards the whole cache, so
                    // onPostExecute falls back to loadInstalledApps(false).
                    return null;
                } else {

                    String packageName = jsonObject.optString("packageName");
                    if (packageName == null || "".equals(packageName.trim())) {
                        Logger.warn("ActivityShortcutGame", "not found packageName from " + jsonObject.toString());
                    } else {

                        ApplicationInfo applicationInfo;
                        try {
                            // Confirms the package is still installed and supplies the label used
                            // when appName is blank.
                            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Logger.warn("ActivityShortcutGame", "app " + packageName + " uninstalled");
                            continue;
                        }
                        String appName = jsonObject.optString("appName");
                        if (appName == null || "".equals(appName.trim())) {
                            Logger.debug("ActivityShortcutGame", "not found appName from " + jsonObject.toString());
                            appName = applicationInfo.loadLabel(packageManager).toString();
                        }

                        AppInfo appInfo = new AppInfo();
                        appInfo.packageName = packageName;
                        appInfo.appName = appName;
                        appInfo.versionCode = jsonObject.optInt("versionCode");

                        cachedInstalledGameList.add(appInfo);
                    }
                }
            }
        } else {
            Logger.debug("ActivityShortcutGame", "not found cachedInstalledGameList");
            return cachedInstalledGameList;
        }
        return cachedInstalledGameList;
    }

}

    /**
     * Carries the keepContent flag from loadInstalledApps to the request result, so success and
     * error are handled as the caller chose.
     */
    static final class GameFilterListener extends ResponseListener {
    final GameShortcutFragment fragment;
    final boolean keepContent;

    GameFilterListener(GameShortcutFragment fragment, boolean keepContent) {
        super();
        this.fragment = fragment;
        this.keepContent = keepContent;
    }

    public final void onSuccess(Object result) {
        // The result is treated as the list of package names reported for the sent keys. The
        // string array given to execute is not read by doInBackground.
        ArrayList packageNameList = (ArrayList)result;
        (new InstalledListBuildTask(fragment, packageNameList)).execute(new String[] {
            ""
        });
    }

    public final void onError(RequestError error) {
        // The loading text is hidden on every error. The hint view is bound only when there is no
        // content to keep.
        fragment.loadingText.setVisibility(View.GONE);
        if(!keepContent)
            error.bindHintView(fragment.hintView, new android.view.View.OnClickListener() {

                public final void onClick(View view) {
                    fragment.endExternalProcess();
                }

            });
    }

}

    /**
     * Rebuilds the installed list from the filtered package names in doInBackground, writes it to
     * the cache and tells onPostExecute whether a redraw is needed.
     */
    static final class InstalledListBuildTask extends SelroVanAsyncTask {
    /**
     * Written by buildCachedList and read in onPostExecute. It is true only when the rebuilt JSON
     * equals the stored cache, and then the grid keeps the list already shown.
     */
    private boolean uiUnchanged;
    final GameShortcutFragment fragment;
    final ArrayList packageNameList;


    InstalledListBuildTask(GameShortcutFragment fragment, ArrayList packageNameList) {
        super();
        this.fragment = fragment;
        
        this.packageNameList = packageNameList;
    }

    public Object doInBackground() {
        return buildCachedList();
    }

    public void onPostExecute(Object result) {
        ArrayList cachedInstalledAppList = (ArrayList)result;
        // When uiUnchanged is true, nothing here runs and no gift request is sent. The list shown
        // by CachedGamesLoadTask already sent one.
        if(fragment.getActivity() != null && !uiUnchanged) {
            fragment.installedList = cachedInstalledAppList;
            
            List<AppInfo> installedApps;
            // A null result means the server reported no games, and the branch below switches to
            // the no-game text.
            if(fragment.installedList != null && fragment.installedList.size() > 0) {
                installedApps = fragment.installedList;
                List<String> packageNameList = new ArrayList<String>(installedApps.size());

                for (AppInfo installed : installedApps) {
                    packageNameList.add(installed.packageName);
                }
                new CheckGiftRequest(fragment.getActivity(), packageNameList,
                        new GiftCheckListener(fragment, installedApps)).commitFor(fragment);
                fragment.installedAdapter = new me.evdanor.adapter.ItemListAdapter(fragment.installedList);
                fragment.installedAdapter.addFactory(new ShortcutInstalledItemFactory(fragment.new InstalledAppItemListener()));
                fragment.installedGrid.setAdapter(fragment.installedAdapter);
                fragment.installedLayout.setVisibility(View.VISIBLE);
                fragment.installedGrid.setVisibility(View.VISIBLE);
                fragment.noGameText.setVisibility(View.GONE);
            } else {
                fragment.installedLayout.setVisibility(View.GONE);
                fragment.noGameText.setVisibility(View.VISIBLE);
            }
        }
    }

    private ArrayList<AppInfo> buildCachedList() {
        if (fragment.getActivity() == null) {
            return null;
        }
            // The stored value is compared with ArrayList.toString of the new names, for example
            // "[com.example.a, com.example.b]". Any change in set or order counts as changed.
            String gameList = PrefsHelper.getString2(fragment.getActivity(), null, "shortcut_game", "");
            String newGame = packageNameList == null ? "" : packageNameList.toString();

            if(!newGame.equals(gameList))
            {
                Logger.debug("ActivityShortcutGame", "installed game list changed");
                // refreshGameShortcut runs only when the list changed and is non-empty.
                if(packageNameList != null && packageNameList.size() > 0)
                    GameShortcut.refreshGameShortcut(fragment.getActivity(), packageNameList);
            }
            // With no games, the cache is cleared and null is returned. uiUnchanged stays false,
            // so onPostExecute shows the no-game text.
            if(packageNameList == null || packageNameList.size() == 0)
            {
                Logger.warn("ActivityShortcutGame", "clean cached installed game list");
                PrefsHelper.putString(fragment.getActivity(), null, "KEY_CACHED_INSTALLED_GAME_LIST", null);
                return null;
            }

            android.support.v4.app.FragmentActivity activity = fragment.getActivity();
            ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>(packageNameList.size());
            // One AppInfo per package, so installedApps is as long as packageNameList.
            for(Iterator it = packageNameList.iterator(); it.hasNext(); installedApps.add(PackageUtil.getInstalledAppInfo(activity, (String)it.next())));
            // Sorts by appName with a Collator for Locale.CHINA instead of by raw character codes.
            // The cached JSON below is therefore written in this display order.
            Collections.sort(installedApps, new Comparator() {

                Collator collator;

                public int compare(Object obj1, Object obj2)
                {
                    AppInfo app1 = (AppInfo)obj1;
                    AppInfo app2 = (AppInfo)obj2;
                    return collator.compare(app1.appName, app2.appName);
                }

                
                {
                    
                    // The instance initializer creates one collator per comparator, and every
                    // comparison in this sort reuses it.
                    collator = Collator.getInstance(Locale.CHINA);
                }
            }
);
            String cachedInstalledAppList;
            if(installedApps.size() == 0) {
                Logger.warn("ActivityShortcutGame", "clean cached installed game list");
                cachedInstalledAppList = null;
            } else {
                // Each entry is written with packageName, appName and versionCode, the keys
                // loadCachedGames reads. It requires versionCode to be present.
                NullSafeJsonArray jsonArray = new NullSafeJsonArray();
                int size = packageNameList.size();
                for(int i = 0; i < size; i++)
                {
                    AppInfo appInfo = installedApps.get(i);
                    JSONObject jsonObject = new NullSafeJsonObject();
                    try
                    {
                    	jsonObject.put("packageName", appInfo.packageName);
                        jsonObject.put("appName", appInfo.appName);
                        jsonObject.put("versionCode", appInfo.versionCode);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                        // An entry whose put fails is left out of the JSON and the loop continues
                        // with the next one.
                        continue;
                    }
                    jsonArray.put(jsonObject);
                }

                cachedInstalledAppList = jsonArray.toString();
                Logger.debug("ActivityShortcutGame", "update cached installed game list");

                // Example: the same games with the same names and version codes produce identical
                // text, so uiUnchanged becomes true and the grid is not rebuilt.
                uiUnchanged = cachedInstalledAppList.equals(PrefsHelper.getString2(fragment.getActivity(), null, "KEY_CACHED_INSTALLED_GAME_LIST", null));
                if(uiUnchanged) {
                    Logger.debug("ActivityShortcutGame", "no update ui");
                }
            }
            // The cache is written on every run, including unchanged runs and the null case for an
            // empty sorted list.
            PrefsHelper.putString(fragment.getActivity(), null, "KEY_CACHED_INSTALLED_GAME_LIST", cachedInstalledAppList);
            return installedApps;
    }

}

    /**
     * Receives a JSON object that maps package names to arrays of integer gift ids. It sets
     * detailText on each installed AppInfo to the ids the user has not yet seen.
     */
    static final class GiftCheckListener extends ResponseListener {
    final GameShortcutFragment fragment;
    final List installedList;

    GiftCheckListener(GameShortcutFragment fragment, List installedList) {
        super();
        this.fragment = fragment;
        this.installedList = installedList;
    }

    public void onSuccess(Object result) {
        String giftIdsByPackage = (String) result;
        try {
            JSONObject jsonObject = new NullSafeJsonObject(giftIdsByPackage);
            // Comma-separated ids already shown in the gift dialog, as written by
            // InstalledAppItemListener.
            String giftIds = PrefsHelper.getString2(fragment.getActivity(), null, "shortcut_gifiid", "");
            for(int i=0; i<installedList.size(); i++) {
                AppInfo app = (AppInfo) installedList.get(i);
                // getJSONArray throws JSONException when a package has no key. The catch below
                // then ends the loop, and later apps keep their detailText.
                JSONArray giftIdArray = jsonObject.getJSONArray(app.packageName);
                if(giftIdArray.length() > 0) {
                    if(giftIds.equals("")) {
                        // With nothing seen yet, the array text without its brackets is used. For
                        // example, [3,7] becomes "3,7".
                        app.detailText = giftIdArray.toString().substring(1, giftIdArray.toString().length()-1);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder("");
                        for(int j=0; j<giftIdArray.length(); j++) {
                            // giftIds is a comma separated list; match whole ids only
                            if(!("," + giftIds + ",").contains("," + giftIdArray.getInt(j) + ",")) {
                                stringBuilder.append(giftIdArray.getInt(j)).append(",");
                            }
                        }
                        // Example: seen "3,12" and server [3,7] leave "7,", which is trimmed to
                        // "7". When every id is already seen, detailText is left as it was.
                        if(stringBuilder.length() > 0) {
                            app.detailText = stringBuilder.toString().substring(0, stringBuilder.toString().length()-1);
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the grid reflects whatever detailText values were set
        // before it.
        fragment.installedAdapter.notifyDataSetChanged();
    }

    /**
     * On error, no detailText is changed and the grid is not redrawn.
     */
    public void onError(RequestError error){
        
    }
}
}

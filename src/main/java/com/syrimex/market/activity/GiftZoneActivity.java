/*
 * Builds the gift overview page: up to three new, three hot and three installed-app gifts, each
 * group under a header that opens GiftMoreActivity for its type. reload() sends the new and hot
 * requests as one SelroVanRequestGroup, caches their lists and has-more flags in fields, then
 * posts InstalledAppsLoader to a background HandlerThread. That loader reads installed package
 * names, returns to the main looper, fetches installed-app gifts and merges all three cached
 * groups into a fresh adapter. Package install and remove broadcasts rerun only the loader, so the
 * hot and new groups come from the last reload().
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GiftZoneHeaderItemFactory;
import com.syrimex.market.adapter.itemfactory.GiftZoneItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.GiftEntry;
import com.syrimex.market.model.GiftMessage;
import com.syrimex.market.model.GiftType;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.GiftListRequest;
import com.syrimex.market.net.request.InstalledGiftListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.Pair;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 礼包总览
 */

@PageName("GiftZone")
public class GiftZoneActivity extends BaseActivity2 {

    /**
     * Returns the overview list to its first row through the shared helper.
     */
    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * This activity, set in onCreate() and used by listeners to log stats and start other screens.
     */
    Context context;
    ListView listView;
    HintView hintView;
    /**
     * 从跳转链接获得的标题
     */
    private String title;
    /**
     * Posts to handlerThread's looper; reload() and the package broadcast listener both use it to
     * run InstalledAppsLoader off the main thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Latest installed package names, replaced on each loader run.
     */
    private JSONArray installedAppArray;

    /**
     * Cached first-page lists from reload(); each is replaced only when its response has a
     * non-empty list, and InstalledAppsLoader merges whatever they hold.
     */
    List<GiftMessage> newGifts;
    List<GiftMessage> hotGifts;
    List<GiftMessage> installedGifts;
    /**
     * Rebuilds the whole list: reads packages on the background handler, then posts the
     * installed-gift request to the main looper, whose success handler merges the installed, hot
     * and new groups in that order.
     */
    final class InstalledAppsLoader implements Runnable {
        private InstalledAppsLoader() {
        }

        @Override
        public final void run() {
            ArrayList<Pair<String, String>> pkgs =
                    PackageUtil.getInstalledVersions(GiftZoneActivity.this.context);
            // Built in a local final array so the main-thread runnable sends exactly this
            // snapshot, even if a later run replaces the field.
            final JSONArray apps = new NullSafeJsonArray();
            for (Pair<String, String> pkg : pkgs) {
                apps.put(pkg.first);
            }
            GiftZoneActivity.this.installedAppArray = apps;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SelroVanListRequest request = new InstalledGiftListRequest(getBaseContext(),
                            apps, new ResponseListener() {

                        @Override
                        public void onSuccess(Object object) {
                            AppListResponse r = (AppListResponse) object;
                            if (r != null) {
                                // The request asks for four gifts but at most three are shown; a
                                // fourth item only signals that more exist. Example: 4 returned
                                // gives installedHasMore true and keeps items 0 to 2; 3 returned
                                // gives false and keeps all three.
                                installedHasMore = r.list != null && r.list.size() > 3 ? true : false;
                                if(installedHasMore) {
                                    installedGifts = new ArrayList<>();
                                    for (int i=0;i<3;i++) {
                                        installedGifts.add((GiftMessage) r.list.get(i));
                                    }
                                } else {
                                    installedGifts = r.list;
                                }
                            }
                            // Each non-empty group is preceded by a GiftEntry header carrying its
                            // type and has-more flag, which the header factory renders.
                            List mergedGifts = new ArrayList<>();
                            if (installedGifts != null && installedGifts.size() > 0) {
                                // 添加已安装的
                                mergedGifts.add(new GiftEntry(GiftType.INSTALLED_GIFT, installedHasMore));
                                mergedGifts.addAll(installedGifts);
                            }
                            if (hotGifts != null && hotGifts.size() > 0) {
                                // 添加最热礼包
                                mergedGifts.add(new GiftEntry(GiftType.HOT_GIFT, hotHasMore));
                                mergedGifts.addAll(hotGifts);
                            }
                            if (newGifts != null && newGifts.size() > 0) {
                                // 添加最新礼包
                                mergedGifts.add(new GiftEntry(GiftType.NEW_SHELVES_GIFT, newHasMore));
                                mergedGifts.addAll(newGifts);
                            }
                            // Empty only when all three groups are empty or missing.
                            if (mergedGifts.size() <= 0) {
                                hintView.newEmptyBuilder(getString(R.string.hint_giftZone_empty))
                                        .show();
                            } else {
                                me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(mergedGifts);
                                // Header taps log the type and open the full list for that
                                // GiftType.
                                adapter.addFactory(new GiftZoneHeaderItemFactory(new GiftZoneHeaderItemFactory.GiftTitleClickListener() {
                                    @Override
                                    public void onGiftTitleClick(GiftType giftType) {
                                        StatFactory.createEventBuilder("event_gift_zone")
                                                .addParam("key_gift_more_click", giftType.toString())
                                                .commit(context);
                                        GiftMoreActivity.start(context, giftType);
                                    }
                                }));
                                // Gift rows log their type and open the gift's detail page by
                                // name.
                                adapter.addFactory(new GiftZoneItemFactory(new GiftZoneItemFactory.OnGiftZoneClickListener() {
                                    @Override
                                    public void onGiftClick(String giftName, GiftType type) {
                                        StatFactory.createEventBuilder("event_gift_zone")
                                                .addParam("key_gift_item_click", type.toString())
                                                .commit(context);
                                        AppGiftDetailActivity.start(context, giftName);
                                    }
                                }));
                                listView.setAdapter(adapter);
                                hintView.hide(false);
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            // A failed installed request replaces the whole page with an error
                            // hint whose tap reruns reload(), including the new and hot requests.
                            error.bindHintView(hintView, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reload();
                                }
                            });
                        }
                    });
                    // One more than the three shown, so the size check in the success handler can
                    // tell whether more exist.
                    request.pageSize = 4;
                    request.commitFor(GiftZoneActivity.this);
                }
            });

        }
    }
    /**
     * Boxed flags that stay null until their response arrives; each is set together with its list,
     * so a group's header always has a flag once its list is present.
     */
    Boolean installedHasMore;
    Boolean hotHasMore;
    Boolean newHasMore;


    /**
     * Accepts a plain launch or an ACTION_VIEW link with a non-blank query; other links finish the
     * activity before any view is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean handle = false;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String query = uri.getEncodedQuery();
                if (query != null && query.trim().length() != 0) {
                    String host = uri.getHost();
                    // The title parameter is read only when the host matches the gift zone jump
                    // type, but any link with a query is still handled.
                    if (getString(R.string.jump_type_giftZone).equalsIgnoreCase(host)) {
                        title = uri.getQueryParameter("title");
                    }
                    handle = true;
                }
            }
        } else {
            handle = true;
        }
        if (!handle) {
            // 关闭当前界面
            finish();
            return;
        }
        setContentView(R.layout.activity_gift_list);
        context = this;
        // The background thread must exist before reload(), because reload()'s success handler
        // posts InstalledAppsLoader to this handler.
        handlerThread = new HandlerThread("getInstalledApp");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Falls back to the default page title when the link gave none.
        setTitle(title != null ? title : getString(R.string.title_giftZone));
        hintView = (HintView) findViewById(R.id.hintview);
        listView = (ListView) findViewById(R.id.giftzone_list_listview);

        reload();
        // Reruns only the installed part when a package is added or removed, so the installed
        // group follows the device while hot and new stay cached.
        addDownloadListener(new DownloadStateRegistry.DownloadListener2() {
            @Override
            public void onBroadcast(Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                        || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    handler.post(new InstalledAppsLoader());
                }
            }

            @Override
            public void onStateChanged() {

            }
        });
    }

    /**
     * Shows the loading hint and sends the new and hot requests together; the installed request
     * runs afterwards from InstalledAppsLoader, so all three groups land in one list.
     */
    final void reload() {
        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup group = new SelroVanRequestGroup(getBaseContext(), new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                Object[] objects = (Object[]) object;
                if (objects != null) {
                    // Index 0 is read as the new-gift response and index 1 as the hot-gift
                    // response, matching the order r1 and r2 are added below.
                    if (objects[0] != null && ((AppListResponse)objects[0]).list != null
                            && ((AppListResponse)objects[0]).list.size() > 0) {
                        newHasMore = !((AppListResponse)objects[0]).isEnd();
                        newGifts = ((AppListResponse)objects[0]).list;
                    }
                    if (objects[1] != null && ((AppListResponse)objects[1]).list != null
                            && ((AppListResponse)objects[1]).list.size() > 0) {
                        hotHasMore = !((AppListResponse)objects[1]).isEnd();
                        hotGifts = ((AppListResponse)objects[1]).list;
                    }
                }
                // Posted even when objects is null, so the installed group and any cached lists
                // are still shown.
                handler.post(new InstalledAppsLoader());

            }

            @Override
            public void onError(RequestError error) {
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
            }
        });
        // Null listeners: results come back through the group's listener as one array.
        SelroVanListRequest r1 = new GiftListRequest(getBaseContext(),"activity.list.new", null);
        // Three gifts per group fill the overview; isEnd() on these responses sets the has-more
        // flags shown on the headers.
        r1.pageSize = 3;
        SelroVanListRequest r2 = new GiftListRequest(getBaseContext(),"activity.list.hot", null);
        r2.pageSize = 3;
        group.addRequest2(r1).addRequest2(r2).commitFor(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 121 is the request code the toolbar uses for login; on RESULT_OK the my-gift click is
        // logged and MyGiftActivity opens.
        if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                StatFactory.createEventBuilder("event_gift_zone")
                        .addParam("key_my_gift_click", "key_my_gift_click").commit(context);
                MyGiftActivity.start(context);
            }
        }
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // Adds the my-gift item; when isSafeToShow() returns false the tap goes to login first and
        // onActivityResult() opens the page afterwards.
        toolbar.addMenuItem(
                new SimpleMenu(getBaseContext()).setTextRes(R.string.my_gift)
                        .setItemClickListener(new SimpleMenu.ItemClickListener() {
                            @Override
                            public void onClick(SimpleMenu simpleMenu) {
                                if (isSafeToShow()) {
                                    StatFactory.createEventBuilder("event_gift_zone")
                                            .addParam("key_my_gift_click", "key_my_gift_click").commit(context);
                                    MyGiftActivity.start(context);
                                } else {
                                    startActivityForResult(LoginActivity.createIntent(getBaseContext()), 121);
                                }
                            }
                        })
        );
    }

    @Override
    public void onDestroy() {
        // Quits the background looper so loader runs still queued on it are dropped along with the
        // activity.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

}

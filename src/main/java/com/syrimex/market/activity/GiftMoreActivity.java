/*
 * Shows one full, paged list of gifts for a single GiftType passed in the launch intent by
 * start(). onCreate() checks the type, sets a matching title and calls reload(), which shows a
 * loading hint and lets loadData() pick the hot, new or installed request. Each success handler
 * builds the ItemListAdapter, stores nextPage and swaps the hint for the list. For hot and new
 * gifts, onLoadMore() calls the same endpoint with startIndex = nextPage and appends to the shared
 * adapter. The installed list first gathers package names on a HandlerThread and is fetched as a
 * single page.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GiftZoneItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.GiftMessage;
import com.syrimex.market.model.GiftType;
import com.syrimex.market.net.SelroVanListRequest;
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
import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;

import org.json.JSONArray;

/**
 * 更多礼包详情
 */

@PageName("GiftMore")
public class GiftMoreActivity extends BaseActivity2 implements OnListLoadMoreListener {

    /**
     * Delegates to the shared helper so the list jumps back to its first row; listView is only
     * assigned in onCreate(), after the gift type check passes.
     */
    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * Same object as this, kept so inner listeners can pass the activity to stats and start calls.
     */
    Activity activity;
    /**
     * Shows loading, empty and error states over the list; hidden once a non-empty first page
     * arrives.
     */
    HintView hintView;
    ListView listView;
    /**
     * Read once from the launch extras; loadData() and onLoadMore() both switch on it, and
     * onCreate() finishes early when it is absent.
     */
    GiftType giftType;
    /**
     * The first page's list, handed to the adapter constructor in each success handler.
     */
    List<GiftMessage> gifts;
    /**
     * Start index for the next page request in onLoadMore(), taken from each response's getNextIndex().
     */
    int nextPage;
    /**
     * Replaced on each successful first-page load; onLoadMore() appends to whichever adapter is
     * current and marks load-more as ended or failed on it.
     */
    me.evdanor.adapter.ItemListAdapter adapter;
    /**
     *  接口返回的响应对象
     */
    AppListResponse<GiftMessage> response;

    /**
     * Installed package names, filled on the background thread in loadData() and read when the
     * request is built on the main thread.
     */
    private JSONArray installedAppArray;
    /**
     * Background thread for reading installed packages; recreated on each installed reload and
     * quit in onDestroy().
     */
    private HandlerThread handlerThread;

    /**
     * Checks the launch intent before any view setup: without a Serializable GiftType under
     * GIFT_MORE_TYPE the activity finishes, so later code can assume giftType is non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean handle = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                giftType = (GiftType) extras.getSerializable(GIFT_MORE_TYPE);
                if (giftType != null) {
                    handle = true;
                }
            }
        }
        // Returning right after finish() skips setContentView(), so hintView and listView stay
        // null on this path.
        if (!handle) {
            // 关闭当前界面
            finish();
            return;
        }
        activity = this;
        setContentView(R.layout.activity_gift_list);
        // Starts empty so an unlisted GiftType reaches setTitle() with an empty title.
        String title = "";
        switch (giftType) {
            case HOT_GIFT:
                title = getString(R.string.title_giftMore_hot);
                break;
            case NEW_SHELVES_GIFT:
                title = getString(R.string.title_giftMore_new);
                break;
            case INSTALLED_GIFT:
                title = getString(R.string.title_giftMore_installed);
                break;
            default:
                break;
        }
        setTitle(title);
        hintView = (HintView) findViewById(R.id.hintview);
        listView = (ListView) findViewById(R.id.giftzone_list_listview);
        // Starts the first load only after both views are found, since reload() uses hintView at
        // once.
        reload();
    }

    /**
     * Extras key shared by start() and onCreate(); the two must agree for the type to arrive.
     */
    private static final String GIFT_MORE_TYPE = "gift_more_type";

    /**
     * 启动当前Activity
     *
     * @param context   当前启动Activity的上下文
     * @param giftType  礼包类型
     */
    public static void start(Context context, GiftType giftType) {
        Intent intent = new Intent(context, GiftMoreActivity.class);
        // GiftType is stored as a Serializable extra, which onCreate() reads back with
        // getSerializable().
        intent.putExtra(GIFT_MORE_TYPE, giftType);
        context.startActivity(intent);
    }

    /**
     * Entry point for the first load and for every retry: puts the loading hint up, then the
     * request's callback replaces it with the list, an empty hint or an error hint.
     */
    final void reload() {
        hintView.newLoadingBuilder().show();
        loadData();
    }

    /**
     * 点击重试监听
     */
    final class RetryListener implements View.OnClickListener {
        private RetryListener() {
        }

        @Override
        public final void onClick(View v) {
            reload();
        }
    }

    /**
     * Dispatches on giftType; an unknown type does nothing, leaving the loading hint showing.
     */
    private void loadData() {
        switch (giftType) {
            case HOT_GIFT:
                loadHotGifts();
                break;
            case NEW_SHELVES_GIFT:
                loadNewGifts();
                break;
            case INSTALLED_GIFT:
                // A retry on the installed list quits any earlier thread first, so each reload
                // owns one fresh HandlerThread.
                if (handlerThread != null) {
                    handlerThread.quit();
                }
                handlerThread = new HandlerThread("getMoreInstalledApp");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the background looper; only each pair's first element is put
                        // into the JSON array sent with the request.
                        ArrayList<Pair<String, String>> pkgs = PackageUtil.getInstalledVersions(activity);
                        installedAppArray = new NullSafeJsonArray();
                        for (Pair<String, String> pkg : pkgs) {
                            installedAppArray.put(pkg.first);
                        }
                        // The request and its listener touch views, so they are built and
                        // committed back on the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SelroVanListRequest request = new InstalledGiftListRequest(getBaseContext(), installedAppArray, new ResponseListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        // Same outcomes as loadHotGifts(): a non-empty list shows
                                        // the adapter, a null or empty list shows the empty hint,
                                        // and a null response shows a retry hint.
                                        AppListResponse responseObject = (AppListResponse) object;
                                        if (responseObject != null) {
                                            response = responseObject;
                                            if (response.list != null && response.list.size() > 0) {
                                                gifts = response.list;
                                                adapter = new me.evdanor.adapter.ItemListAdapter(gifts);
                                                adapter.addFactory(new GiftZoneItemFactory(new GiftZoneItemFactory.OnGiftZoneClickListener() {
                                                    @Override
                                                    public void onGiftClick(String giftName, GiftType type) {
                                                        StatFactory.createEventBuilder("event_gift_zone")
                                                                .addParam("key_gift_item_click", type.toString()).commit(activity);
                                                        AppGiftDetailActivity.start(activity, giftName);
                                                    }
                                                }));
                                                // The installed list is never paged: no load-more
                                                // item is added here, and onLoadMore() does nothing for
                                                // INSTALLED_GIFT.
                                                if (!response.isEnd() && giftType != GiftType.INSTALLED_GIFT) {
                                                    adapter.setLoadMoreFactory(new LoadMoreItemFactory(GiftMoreActivity.this));
                                                }
                                                // Saved so that the next page request in onLoadMore() starts
                                                // where this response ended.
                                                nextPage = response.getNextIndex();
                                                listView.setAdapter(adapter);
                                                hintView.hide(false);
                                            } else {
                                                hintView.newEmptyBuilder(getString(R.string.hint_giftMore_empty)).show();
                                            }
                                        } else {
                                            hintView.newErrorBuilder(new RetryListener()).show();
                                        }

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
                                // Asks for up to 99 entries in one request, since this list has no
                                // load-more paging.
                                request.pageSize = 99;
                                request.commitFor(GiftMoreActivity.this);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 加载热门礼包
     */
    private void loadHotGifts() {
        // Method name passed to GiftListRequest; onLoadMore() uses the same value so later pages
        // come from the same endpoint.
        SelroVanListRequest request = new GiftListRequest(getBaseContext(), "activity.list.hot", new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                AppListResponse responseObject = (AppListResponse) object;
                if (responseObject != null) {
                    response = responseObject;
                    // Both a null list and an empty list fall to the empty hint rather than an
                    // empty adapter.
                    if (response.list != null && response.list.size() > 0) {
                        gifts = response.list;
                        adapter = new me.evdanor.adapter.ItemListAdapter(gifts);
                        adapter.addFactory(new GiftZoneItemFactory(new GiftZoneItemFactory.OnGiftZoneClickListener() {
                            @Override
                            public void onGiftClick(String giftName, GiftType type) {
                                StatFactory.createEventBuilder("event_gift_zone")
                                        .addParam("key_gift_item_click", type.toString()).commit(activity);
                                AppGiftDetailActivity.start(activity, giftName);
                            }
                        }));
                        // Adds the load-more row only when the server reports more data; the
                        // INSTALLED_GIFT test never fires here because this method only runs for
                        // HOT_GIFT.
                        if (!response.isEnd() && giftType != GiftType.INSTALLED_GIFT) {
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(GiftMoreActivity.this));
                        }
                        // Example: if getNextIndex() returns 20, nextPage becomes 20 and the first
                        // onLoadMore() call sends startIndex 20.
                        nextPage = response.getNextIndex();
                        listView.setAdapter(adapter);
                        hintView.hide(false);
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_giftMore_empty)).show();
                    }
                } else {
                    // A null response is treated as a failure with a tap-to-retry hint, unlike a
                    // missing list, which is shown as empty.
                    hintView.newErrorBuilder(new RetryListener()).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // Lets the error present itself on the hint view, with a click that starts
                // reload() again.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
            }
        });
        request.commitFor(this);
    }

    /**
     * 加载最新礼包（和礼包总览里的礼包是同一个接口）
     */
    private void loadNewGifts() {
        // Same flow as loadHotGifts() with the new-gift endpoint name; keep the two handlers in
        // step when changing one.
        SelroVanListRequest request1 = new GiftListRequest(getBaseContext(), "activity.list.new", new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                AppListResponse responseObject = (AppListResponse) object;
                if (responseObject != null) {
                    response = responseObject;
                    if (response.list != null && response.list.size() > 0) {
                        gifts = response.list;
                        adapter = new me.evdanor.adapter.ItemListAdapter(gifts);
                        adapter.addFactory(new GiftZoneItemFactory(new GiftZoneItemFactory.OnGiftZoneClickListener() {
                            @Override
                            public void onGiftClick(String giftName, GiftType type) {
                                StatFactory.createEventBuilder("event_gift_zone")
                                        .addParam("key_gift_item_click", type.toString()).commit(activity);
                                AppGiftDetailActivity.start(activity, giftName);
                            }
                        }));
                        if (!response.isEnd() && giftType != GiftType.INSTALLED_GIFT) {
                            adapter.setLoadMoreFactory(new LoadMoreItemFactory(GiftMoreActivity.this));
                        }
                        nextPage = response.getNextIndex();
                        listView.setAdapter(adapter);
                        hintView.hide(false);
                    } else {
                        hintView.newEmptyBuilder(getString(R.string.hint_giftMore_empty)).show();
                    }
                } else {
                    hintView.newErrorBuilder(new RetryListener()).show();
                }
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

        request1.commitFor(this);
    }

    /**
     * Completes the my-gift path after login: 121 matches the request code used by the toolbar
     * item, and only RESULT_OK logs the click and opens MyGiftActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            if (resultCode == RESULT_OK) {
                StatFactory.createEventBuilder("event_gift_zone")
                        .addParam("key_my_gift_click", "key_my_gift_click").commit(activity);
                MyGiftActivity.start(activity);
            }
        }
    }

    /**
     * Adds a my-gift menu item; when isSafeToShow() returns false the tap opens the login screen
     * for result 121 instead, and onActivityResult() finishes the trip.
     */
    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        toolbar.addMenuItem(
                new SimpleMenu(getBaseContext()).setTextRes(R.string.my_gift)
                        .setItemClickListener(new SimpleMenu.ItemClickListener() {
                            @Override
                            public void onClick(SimpleMenu simpleMenu) {
                                if (isSafeToShow()) {
                                    StatFactory.createEventBuilder("event_gift_zone")
                                            .addParam("key_my_gift_click", "key_my_gift_click").commit(activity);
                                    MyGiftActivity.start(activity);
                                } else {
                                    startActivityForResult(LoginActivity.createIntent(activity), 121);
                                }
                            }
                        })
        );
    }

    /**
     * Called by the load-more row for HOT_GIFT and NEW_SHELVES_GIFT; it fetches the same endpoint
     * from nextPage and appends the results to the current adapter.
     */
    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter listAdapter) {
        switch (giftType) {
            case HOT_GIFT:
                SelroVanListRequest request = new GiftListRequest(getBaseContext(),"activity.list.hot", new ResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        AppListResponse r = (AppListResponse) object;
                        // A null response appends nothing and, through the check below, marks
                        // load-more as finished so the row stops asking.
                        if (r != null) {
                            adapter.addAll((Collection) r.list);
                            nextPage = r.getNextIndex();
                        }
                        // isEnd() on the new page decides whether the load-more row stays; r ==
                        // null is tested first so isEnd() is never called on null.
                        adapter.setLoadMoreEnd(r == null || r.isEnd());
                    }

                    @Override
                    public void onError(RequestError error) {
                        // Marks the load-more row failed on the adapter and shows the error as a
                        // message; the list keeps the rows it already has.
                        adapter.loadMoreFailed();
                        error.showMessage(getBaseContext());
                    }
                });
                // Set after the request is built but before commitFor(), so the request carries
                // the saved offset.
                request.startIndex = nextPage;
                request.commitFor(this);
                break;
            case NEW_SHELVES_GIFT:
                SelroVanListRequest request1 = new GiftListRequest(getBaseContext(),"activity.list.new", new ResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        AppListResponse r = (AppListResponse) object;
                        if (r != null) {
                            adapter.addAll((Collection) r.list);
                            nextPage = r.getNextIndex();
                        }
                        adapter.setLoadMoreEnd(r == null || r.isEnd());
                    }

                    @Override
                    public void onError(RequestError error) {
                        adapter.loadMoreFailed();
                        error.showMessage(getBaseContext());
                    }
                });
                // Same paging rule as the hot branch, using the new-gift endpoint and the shared
                // nextPage.
                request1.startIndex = nextPage;
                request1.commitFor(this);
                break;
            case INSTALLED_GIFT:
                break;
            default:
                break;
        }
    }

    /**
     * Quits the package-reading thread so it does not outlive the activity; the thread only exists
     * if an installed load ran.
     */
    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }
}

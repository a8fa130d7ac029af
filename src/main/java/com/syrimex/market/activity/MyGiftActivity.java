/*
 * Lists gift codes fetched with the feature key, with a load-more footer. onCreate finishes at
 * once when that key is missing or blank. Otherwise it sets up the layout and calls
 * loadGiftList(), which builds a new adapter from the first page, or shows an empty hint or an
 * error hint with retry. onLoadMore() then appends pages, using totalCount as the start index that
 * each page moves forward. Tapping a code copies it to the clipboard; tapping a gift opens its
 * app's gift detail.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GiftItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.GiftCode;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.MyGiftCodeListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.ClipboardUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.evdanor.adapter.OnListLoadMoreListener;

@PageName(value = "MyGift")
public class MyGiftActivity extends BaseActivity2 implements OnListLoadMoreListener {
    private String giftKey;
    /**
     * Set to this in onCreate; the copy and click callbacks use it as their context.
     */
    Activity activity;
    HintView hintView;
    ListView giftList;
    /**
     * Start index for the next page, set by the first page and advanced by each later one.
     */
    int totalCount;
    me.evdanor.adapter.ItemListAdapter adapter;

    /**
     * Starts the screen with no extras; onCreate takes the key from getFeatureKey(), not from this
     * intent.
     */
    public static void start(Context context) {
        Intent localIntent = new Intent(context, MyGiftActivity.class);
        context.startActivity(localIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        giftKey = getFeatureKey();
        // A null key, or one that is blank after trim(), closes the screen before any layout is
        // set; the return keeps the rest of onCreate from running.
        boolean isValidParams = giftKey != null && !TextUtils.isEmpty(giftKey.trim());
        if (!isValidParams) {
            finish();
            return;
        }
        this.activity = this;
        setTitle(R.string.my_gift);
        setContentView(R.layout.activity_list);
        // The refresh view in the shared list layout is disabled, so reloading goes only through
        // the hint's retry.
        findViewById(R.id.refresh_listActivity).setEnabled(false);
        hintView = (HintView) findViewById(R.id.hint_listActivity_hint);
        giftList = (ListView) findViewById(R.id.list_listActivity_content);
        loadGiftList();
    }

    final void loadGiftList() {
        hintView.newLoadingBuilder().show();
        new MyGiftCodeListRequest(getBaseContext(), giftKey, new ResponseListener() {
            public void onSuccess(Object response) {
                AppListResponse appListResponse = (AppListResponse) response;
                if (appListResponse != null) {
                    // Only a non-empty item list builds the adapter. An empty list falls through
                    // to the empty hint, and a null response shows an error hint whose retry
                    // reloads.
                    if (appListResponse.items != null && appListResponse.items.size() > 0) {
                        // The items are copied into a new ArrayList, so the adapter is given this
                        // list rather than the response's list.
                        List list = new ArrayList();
                        if (appListResponse.items.size() > 0) {
                            list.addAll(appListResponse.items);
                        }
                        adapter = new me.evdanor.adapter.ItemListAdapter(list);
                        adapter.addFactory(new GiftItemFactory(new GiftItemFactory.GiftItemCallback() {
                            public void onCodeCopy(String code) {
                                // A null or empty code does nothing: no copy, no toast and no
                                // event.
                                if (code != null && !TextUtils.isEmpty(code)) {
                                    ClipboardUtil.copyToClipboard(getBaseContext(), code);
                                    ToastUtils.show(activity, MyGiftActivity.this.getString(R.string.toast_copy_clipboard, code));
                                    StatFactory.createEventBuilder("event_gift_zone").put("key_gift_detail_click", "gift_copy_code_click").send(activity);
                                    return;
                                }
                            }

                            @Override
                            public void onGiftClick(GiftCode gift) {
                                AppGiftDetailActivity.start(activity, gift.appInfo.packageName);
                            }
                        }));
                        adapter.setLoadMoreFactory(new LoadMoreItemFactory(MyGiftActivity.this));
                        // The first page sets the start of the next request. setLoadMoreEnd gets
                        // true when hasMore() is false, so a single-page result shows no further
                        // loading.
                        totalCount = appListResponse.getNextStart();
                        adapter.setLoadMoreEnd(!appListResponse.hasMore());
                        giftList.setAdapter(adapter);
                        hintView.hide(false);
                        return;
                    }
                    hintView.newEmptyBuilder(getString(R.string.hint_myGift_empty)).show();
                } else {
                    hintView.newErrorBuilder(new RetryClickListener()).show();
                }
            }

            public void onError(RequestError error) {
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadGiftList();
                    }
                });
            }
        }).commitFor(this);
    }

    /**
     * Next page, starting at totalCount and using the adapter parameter. A null response still
     * passes true to adapter.setLoadMoreEnd. On error, adapter.loadMoreFailed() is called and the message is shown.
     */
    @Override
    public void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest myGiftCodeListRequest = new MyGiftCodeListRequest(getBaseContext(), giftKey, new ResponseListener() {
            public void onSuccess(Object response) {
                AppListResponse appListResponse = (AppListResponse) response;
                if (appListResponse != null) {
                    // totalCount is updated first, so the next request starts where this page ended.
                    totalCount = appListResponse.getNextStart(totalCount);
                    adapter.addAll((Collection) appListResponse.items);
                }
                adapter.setLoadMoreEnd(appListResponse == null || !appListResponse.hasMore());
            }

            public void onError(RequestError error) {
                adapter.loadMoreFailed();
                error.showMessage(getBaseContext());
            }
        });
        // startIndex must be set before commitFor so the request asks for the page after the last
        // one loaded.
        myGiftCodeListRequest.startIndex = totalCount;
        myGiftCodeListRequest.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        // giftList is still null when onCreate finished early, so the check skips scrolling a list
        // that was never found.
        if (giftList != null) {
            ScrollToTopHelper.scrollListToTop(giftList);
        }
    }

    /**
     * Retry for the error hint shown on a null first-page response; it reruns the full first load,
     * loading hint included.
     */
    final class RetryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            loadGiftList();
        }
    }
}

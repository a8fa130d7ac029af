/*
 * Shows a user's news entries as a paged list, with a footer entry that opens the full news list.
 * The first load always builds the adapter, even for a null response, so the footer appears
 * instead of an empty hint. loadData creates the adapter and the first next index. onLoadMore
 * appends later pages using the shared page field, and onViewMoreClick logs an event and then
 * jumps to the news list screen.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.adapter.itemfactory.NewsItemFactory;
import com.syrimex.market.adapter.itemfactory.UserNewsFooterItemFactory;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.UserNewsListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 用户的新闻列表
 */
@PageName(value = "AccountCenterNewsPage")
public class UserNewsListFragment extends SelroVanFragment implements OnListLoadMoreListener,
        UserNewsFooterItemFactory.OnViewMoreListener {
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    private ListView listView;
    private int page;
    /**
     * Held as a string under the argument key that newInstance sets, and passed unchanged to each
     * news request.
     */
    private String userId;

    public static UserNewsListFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_INT_USER_ID", userId);
        UserNewsListFragment fragment = new UserNewsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("PARAM_REQUIRED_INT_USER_ID");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        // The extra 6 dp of top padding, with clipping off, moves the first item down while the
        // list can still scroll through that gap; the 16 dp divider spaces the items apart.
        int dividerHeight = DensityUtil.dpToPx(getActivity(), 6);
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop() + dividerHeight,
                        listView.getPaddingRight(), listView.getPaddingBottom());
        listView.setClipToPadding(false);
        listView.setDividerHeight(DensityUtil.dpToPx(getActivity(), 16));
        hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();
        new UserNewsListRequest(getActivity(), userId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                setResultHandlerEnabled(false);

                // A null response gives the adapter a null list, but the footer and load-more
                // factories are still added, so the page always has the view-more entry.
                adapter = new me.evdanor.adapter.ItemListAdapter(response != null ? response.list : null);
                adapter.addFactory(new NewsItemFactory());
                adapter.addFooterItem(new UserNewsFooterItemFactory(UserNewsListFragment.this));
                adapter.setLoadMoreFactory(new LoadMoreItemFactory(UserNewsListFragment.this));
                // Loading counts as finished when the response is null or reports the end, which
                // stops further load-more requests.
                adapter.setNoMore(response == null || response.isEnd());

                // Uses the response's next index with 0 as the fallback it is given, and 0 when
                // there is no response at all.
                page = response != null ? response.getNextIndexOrDefault(0) : 0;

                beginExternalProcess();
            }

            @Override
            public void onError(RequestError error) {
                setResultHandlerEnabled(false);

                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endExternalProcess();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onViewMoreClick() {
        // Logs the click, then opens the news-list screen through its jump type string, with no
        // extra data passed.
        StatFactory.createEventWithString("toMoreNews", "").send(getActivity());
        new JumpAction(getActivity().getString(R.string.jump_type_newsList)).jump(getActivity(), null, null);
    }

    @Override
    public final void onLoadMore(final me.evdanor.adapter.ItemListAdapter adapter) {
        SelroVanListRequest request = new UserNewsListRequest(getActivity(), userId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                // Appends through the fragment's adapter field; a null response passes a null
                // collection, marks the end and resets page to 0.
                UserNewsListFragment.this.adapter.addAll((Collection) (response != null ? response.list : null));
                UserNewsListFragment.this.adapter.setNoMore(response == null || response.isEnd());

                page = response != null ? response.getNextIndexOrDefault(0) : 0;
            }

            @Override
            public void onError(RequestError error) {
                // A failed page marks the load-more item as failed and shows the error as a
                // message rather than in the hint view, so the items already loaded stay visible.
                UserNewsListFragment.this.adapter.loadMoreFailed();
                error.showMessage(getActivity());
            }
        });
        // Each request starts at the index saved from the previous response, or 0 when there was
        // none.
        request.startIndex = page;
        request.commitFor(UserNewsListFragment.this);
    }
}

/*
 * Shows the users of one topic in a six-column grid and, when the topic has apps, a horizontal app
 * row. The topic id travels from newInstance through the fragment arguments into onCreate, and
 * every request sends it. loadData fetches users and apps together. A non-empty user page builds
 * the user adapter with a count header, and a non-empty app page builds the app adapter. showData
 * attaches them and hides the app container when no app adapter exists. Each list pages on its own
 * through its own loader class and next-start field.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.UserInfoActivity;
import com.syrimex.market.adapter.itemfactory.EmptyItemFactory;
import com.syrimex.market.adapter.itemfactory.HorizontalLoadMoreFooterFactory;
import com.syrimex.market.adapter.itemfactory.SimpleHorizontalAppItemFactory;
import com.syrimex.market.adapter.itemfactory.SimpleLoadMoreFactory;
import com.syrimex.market.adapter.itemfactory.TopicUserItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.TopicUser;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.TopicAppListRequest;
import com.syrimex.market.net.request.TopicUserListRequest;
import com.syrimex.market.widget.HintView;

import java.util.Collection;

import me.evdanor.adapter.OnRecyclerLoadMoreListener;
import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerItemFactory;

@PageName(value = "TopicUsers")
public class TopicUsersFragment extends SelroVanFragment implements SimpleHorizontalAppItemFactory.SimpleAppListener, TopicUserItemFactory.OnTopicUserClickListener {
    private HintView hintView;

    private RecyclerView userList;
    private ItemRecyclerAdapter userAdapter;

    private RecyclerView appList;
    private ItemRecyclerAdapter appAdapter;
    private ViewGroup appContainer;
    /**
     * appNextPage and userNextPage hold the start index of the next page for each list, taken from
     * getNextStart() of the latest accepted response for that list.
     */
    private int appNextPage;

    /**
     * Stays -1 when the fragment has no arguments; newInstance always stores the id.
     */
    private int topicId = -1;
    private int userNextPage;

    public static TopicUsersFragment newInstance(int topicId) {
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_REQUIRED_INT_TOPIC_ID", topicId);
        TopicUsersFragment fragment = new TopicUsersFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The current value, -1, is the fallback if the key is missing.
            topicId = arguments.getInt("PARAM_REQUIRED_INT_TOPIC_ID", topicId);
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        userList = (RecyclerView) findChildView(R.id.list_topicUsersFragment_users);
        appList = (RecyclerView) findChildView(R.id.recycler_topicUsersFragment_apps);
        hintView = (HintView) findChildView(R.id.hint_topicUsersFragment_hint);
        appContainer = (ViewGroup) findChildView(R.id.linear_topicUsersFragment_apps);

        // Six spans per row, with each item's width taken from its factory's spanSize: a factory
        // with spanSize 2 gives three items per row, and one with spanSize 6 fills a row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        // Span size comes from the item factory of the header, data, footer or load-more item at the position
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Reads the field on each call, so the lookup follows whatever userAdapter holds
                // when the grid lays out.
                ItemRecyclerAdapter adapter = userAdapter;

                // Positions run as headers, then data, then footers, then the load-more row.
                // Example with 1 header, 10 users, no footers and load-more on: position 0 is the
                // header, 1 to 10 are users, and 11 is the load-more row if getTotalCount() is 12.
                int headerCount = adapter.getHeaderCount();
                if (position >= 0 && position <= headerCount - 1 && headerCount > 0) {
                    return adapter.headerItems.get(position).getFactory().spanSize;
                }

                int dataCount = adapter.getDataCount();
                if (position >= headerCount && position <= headerCount - 1 + dataCount && dataCount > 0) {
                    int positionInDataList = position - headerCount;

                    Object dataObject = adapter.dataList.get(positionInDataList);
                    int factoryCount = adapter.itemFactories.size();
                    // The first factory in adapter.itemFactories for which accepts(dataObject) is true supplies the
                    // span size, so the order factories were added in decides.
                    for (int w = 0; w < factoryCount; w++) {
                        RecyclerItemFactory assemblyItemFactory = adapter.itemFactories.get(w);
                        if (assemblyItemFactory.accepts(dataObject)) {
                            return assemblyItemFactory.spanSize;
                        }
                    }
                    // A data item that no factory accepts throws here instead of getting a default
                    // span.
                    throw new IllegalStateException("Didn't find suitable AssemblyItemFactory. positionInDataList=" +
                            positionInDataList + ", dataObject=" + (dataObject != null ? dataObject.getClass().getName() : "null"));
                }

                int footerCount = adapter.getFooterCount();
                if (position >= headerCount + dataCount && position <= headerCount - 1 + dataCount + footerCount && footerCount > 0) {
                    return adapter.footerItems.get(position - headerCount - dataCount).getFactory().spanSize;
                }

                // Only checked when there is data and the position is the last one counted by
                // adapter.getTotalCount().
                if (dataCount > 0 && adapter.hasLoadMore() && position == adapter.getTotalCount() - 1) {
                    return adapter.loadMoreHandle.getFactory().spanSize;
                }

                // Any position outside the ranges above gets a single span.
                return 1;
            }
        });

        userList.setLayoutManager(layoutManager);

        // Apps scroll in one horizontal row, separate from the user grid.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        appList.setLayoutManager(linearLayoutManager);

        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // Only the user adapter decides readiness; the app adapter is optional.
        return userAdapter != null;
    }

    @Override
    public final void showData() {
        userList.setAdapter(userAdapter);

        if (appAdapter != null) {
            appList.setAdapter(appAdapter);
            appContainer.setVisibility(View.VISIBLE);
        } else {
            appContainer.setVisibility(View.GONE);
        }

        hintView.hide(false);
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        hintView.newLoadingBuilder().show();

        SelroVanRequestGroup requestGroup = new SelroVanRequestGroup(getActivity(), new ResponseListener<Object[]>() {
            @Override
            public void onSuccess(Object[] results) {
                setResultHandlerEnabled(false);
                // Results follow the addRequest2 order below: users first, apps second.
                AppListResponse userListResponse = (AppListResponse) results[0];
                AppListResponse appListResponse = (AppListResponse) results[1];

                // No users means the empty hint and no adapters built, even if apps were returned.
                if (userListResponse == null || userListResponse.list == null || userListResponse.list.size() <= 0) {
                    hintView.newEmptyBuilder(getString(R.string.hint_topicUsers_empty)).show();
                    return;
                }

                userAdapter = new ItemRecyclerAdapter(userListResponse.list);

                // The header text uses getTotal() from the response, not the size of this page,
                // both to pick the plural form and as the number shown.
                int userListCount = userListResponse.getTotal();
                TextView headerView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_topic_users_title, userList, false);
                headerView.setText(getResources().getQuantityString(R.plurals.text_topicUsers_count, userListCount, userListCount));
                // The header is the inflated title view with null data, passed through
                // setFullSpan(userList) just as the load-more factory below is.
                userAdapter.addHeaderItem(new EmptyItemFactory(headerView).setFullSpan(userList), null);

                userAdapter.addItemFactory(new TopicUserItemFactory(TopicUsersFragment.this));

                userAdapter.setLoadMoreFactory(new SimpleLoadMoreFactory(new UserListLoader()).setLoadMoreFullSpan(userList));

                userNextPage = userListResponse.getNextStart();
                userAdapter.setLoadMoreEnd(userListResponse.isEnd());

                // Apps are optional. With none, no app adapter is built here and showData hides
                // the app container.
                if (appListResponse != null && appListResponse.list != null && appListResponse.list.size() > 0) {
                    appAdapter = new ItemRecyclerAdapter(appListResponse.list);

                    appAdapter.addItemFactory(new SimpleHorizontalAppItemFactory(TopicUsersFragment.this));

                    HorizontalLoadMoreFooterFactory appLoadMoreFactory = new HorizontalLoadMoreFooterFactory(new AppListLoader());
                    appAdapter.setLoadMoreFactory(appLoadMoreFactory);

                    appNextPage = appListResponse.getNextStart();
                    appAdapter.setLoadMoreEnd(appListResponse.isEnd());
                }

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
        });

        TopicUserListRequest userListRequest = new TopicUserListRequest(getActivity(), topicId, null);
        // Users are requested 100 per page; UserListLoader sends the same size for later pages.
        userListRequest.pageSize = 100;
        requestGroup.addRequest2(userListRequest);

        TopicAppListRequest appListRequest = new TopicAppListRequest(getActivity(), topicId, null);
        requestGroup.addRequest2(appListRequest);

        requestGroup.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        // Both the user grid and the app row are scrolled back.
        ScrollToTopHelper.scrollRecyclerToTop(userList);
        ScrollToTopHelper.scrollRecyclerToTop(appList);
    }

    @Override
    public void onUserClick(TopicUser user) {
        StatFactory.createEvent("user").submit(getActivity());
        startActivity(UserInfoActivity.createIntent(getActivity(), user.userName));
    }

    @Override
    public void onAppClick(AppInfo appInfo) {
        StatFactory.createEvent("app").submit(getActivity());
        getActivity().startActivity(AppDetailActivity.createIntent(getActivity(), appInfo.id, appInfo.category));
    }

    /**
     * Loads further user pages into the grid, starting at userNextPage with the same topic id and
     * page size as the first request.
     */
    final class UserListLoader implements OnRecyclerLoadMoreListener {

        @Override
        public void onLoadMore(final ItemRecyclerAdapter adapter) {
            TopicUserListRequest request = new TopicUserListRequest(getActivity(), topicId, new ResponseListener<AppListResponse>() {
                @Override
                public void onSuccess(AppListResponse response) {
                    // Only a non-empty page is added and advances userNextPage. An empty list with
                    // isEnd false leaves the index unchanged and keeps load-more on.
                    if (response != null && response.list != null && response.list.size() > 0) {
                        adapter.addAll((Collection) response.list);
                        // Items go into the adapter handed in by the load-more factory, while the
                        // change notice goes to userAdapter, the grid's adapter.
                        userAdapter.notifyDataSetChanged();
                        userNextPage = response.getNextStart();
                    }
                    adapter.setLoadMoreEnd(response == null || response.isEnd());
                }

                @Override
                public void onError(RequestError error) {
                    adapter.loadMoreFailed();
                    error.showMessage(getActivity());
                }
            });
            request.startIndex = userNextPage;
            request.pageSize = 100;
            request.commitFor(TopicUsersFragment.this);
        }
    }

    /**
     * Loads further app pages into the horizontal row, starting at appNextPage with the request's
     * default page size.
     */
    final class AppListLoader implements OnRecyclerLoadMoreListener {

        @Override
        public void onLoadMore(final ItemRecyclerAdapter adapter) {
            TopicAppListRequest request = new TopicAppListRequest(getActivity(), topicId, new ResponseListener<AppListResponse>() {
                @Override
                public void onSuccess(AppListResponse response) {
                    // Unlike the user loader, any non-null response is passed to addAll and
                    // updates appNextPage, whatever its list holds.
                    if (response != null) {
                        adapter.addAll((Collection) response.list);
                        appNextPage = response.getNextStart();
                    }
                    adapter.setLoadMoreEnd(response == null || response.isEnd());
                }

                @Override
                public void onError(RequestError error) {
                    adapter.loadMoreFailed();
                    error.showMessage(getActivity());
                }
            });
            request.startIndex = appNextPage;
            // Both loaders commit their requests for the outer fragment, not the inner loader
            // instance.
            request.commitFor(TopicUsersFragment.this);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_topic_users;
    }
}

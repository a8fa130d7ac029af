/*
 * Shows one of four honor leaderboards in a list, picking the board either from a deep-link host
 * or from an int extra named "type", then fetching pages from the server. onCreate resolves
 * rankType and the account ticket, builds a header holding a guide text and a login prompt, and
 * calls loadRankList. A successful first load creates the adapter, and later pages come through
 * onLoadMore, which the adapter's load-more factory triggers. rankUsers, rankAdapter and
 * totalCount are shared between the first load and later pages, so onLoadMore and onRankItemClick
 * depend on a successful first load. Tapping a row logs a metric event and opens that user's
 * profile.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.HonorRankItemFactory;
import com.syrimex.market.adapter.itemfactory.LoadMoreItemFactory;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.HonorRank;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.HonorRankListRequest;
import com.syrimex.market.net.response.RankListResponse;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.Collection;

import me.evdanor.adapter.OnListLoadMoreListener;

/**
 * 个人信息-荣誉排行界面
 */

public class HonorRankActivity extends BaseActivity2 implements HonorRankItemFactory.HonorRankClickListener, OnListLoadMoreListener {

    /**
     * Created only by a successful first load; onLoadMore appends rows to it.
     */
    private me.evdanor.adapter.ItemListAdapter rankAdapter;

    private View headerView;

    /**
     * Values 1 to 4 select the board, its title and its empty hint; -1 marks an unrecognised
     * deep-link host.
     */
    private int rankType;

    /**
     * List handed to the adapter; onRankItemClick looks rows up in it by position.
     */
    private ArrayList<HonorRank> rankUsers;
    private ListView listView;
    private HintView hintView;
    TextView guideTextView;
    TextView loginTextView;

    /**
     * Account ticket sent with every request, or an empty string when isSafeToShow is false.
     */
    private String currentUserId;
    /**
     * Only decides whether the header shows rank text. Deep links set it from the signed-in
     * account; explicit intents take it from the "username" extra.
     */
    private String targetUserName;
    /**
     * Start offset for the next page, copied from response.getNextStart().
     */
    private int totalCount = 0;

    /**
     * Lets anonymous listeners pass this activity to item factories and to event submission.
     */
    private HonorRankActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor_rank);
        activity = this;

        Intent intent = getIntent();
        boolean isRightIntent = true;
        // Deep-link path: the URI host chooses the board. A missing URI, a missing host or an
        // unknown host finishes the activity before any view is built.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    if (host.equals(getString(R.string.jump_type_amazingRank))) {
                        rankType = 1;
                    } else if (host.equals(getString(R.string.jump_type_squareRank))) {
                        rankType = 2;
                    } else if (host.equals(getString(R.string.jump_type_commentUpRank))) {
                        rankType = 3;
                    } else if (host.equals(getString(R.string.jump_type_appsetFavRank))) {
                        rankType = 4;
                    } else {
                        rankType = -1;
                    }
                    if (rankType == -1) {
                        isRightIntent = false;
                    } else {
                        // 获取并保存当前用户信息
                        if (isSafeToShow()) {
                            // For deep links the target is the signed-in user, so the header can
                            // show that user's own rank.
                            this.targetUserName = AccountManager.getUserName(HonorRankActivity.this);
                        }
                    }
                } else {
                    isRightIntent = false;
                }
            } else {
                isRightIntent = false;
            }
        } else {
            // Explicit-intent path: rankType and the target name come straight from extras, and
            // isRightIntent stays true, so only the deep-link path can finish early.
            rankType = intent.getIntExtra("type", -1);
            this.targetUserName = intent.getStringExtra("username");
        }
        if (!isRightIntent) {
            finish();
            return;
        }

        // With no ticket an empty string is sent, and the request still goes out.
        if (isSafeToShow()) {
            currentUserId = AccountManager.getTicket(this);
        } else {
            currentUserId = "";
        }

        switch (rankType) {
            case 1:
                setTitle(R.string.title_honorRank_amazing);
                break;
            case 2:
                setTitle(R.string.title_honorRank_wall);
                break;
            case 3:
                setTitle(R.string.title_honorRank_mark);
                break;
            case 4:
                setTitle(R.string.title_honorRank_appSetFav);
                break;
        }
        listView = (ListView) findViewById(R.id.lv_recomment_comment_list_content);
        hintView = (HintView) findViewById(R.id.hintview);
        // Inflated against the list for layout params but not attached (false), so that
        // addHeaderView can take it.
        headerView = LayoutInflater.from(this).inflate(R.layout.list_header_recommend_comment, listView, false);
        guideTextView = (TextView) headerView.findViewById(R.id.tv_recommend_comments_list_guide);
        loginTextView = (TextView) headerView.findViewById(R.id.tv_recommend_comments_list_login);
        // The header is added before any adapter is set; older Android versions refuse a header
        // once the ListView has an adapter.
        listView.addHeaderView(headerView);

        loadRankList();

        // Event name carries the board number; board 2, for example, logs "userRank-2".
        logPageEvent("userRank-" + rankType);
    }

    /**
     * 加载排行榜列表
     */
    private void loadRankList() {
        // Signed-out users see the not-logged-in guide and the login prompt until a response
        // changes them.
        if (!isSafeToShow()) {
            this.guideTextView.setText(R.string.account_amaing_comment_rank_no_login);
            loginTextView.setVisibility(View.VISIBLE);
        }
        // The loading hint covers the list until onSuccess hides it or replaces it with an empty
        // or error state.
        hintView.newLoadingBuilder().show();
        new HonorRankListRequest(getBaseContext(), currentUserId, HonorRankListRequest.getRankMethod(rankType), new ResponseListener() {
            @Override
            public final void onSuccess(Object o) {
                RankListResponse response = (RankListResponse) o;
                // A null response, a null list or an empty list shows the board's empty hint and
                // returns, so no adapter is created and load more never starts.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    switch (rankType) {
                        case 1:
                            hintView.newEmptyBuilder(getString(R.string.hint_honorRank_amazing_empty)).show();
                            break;
                        case 2:
                            hintView.newEmptyBuilder(getString(R.string.hint_honorRank_wall_empty)).show();
                            break;
                        case 3:
                            hintView.newEmptyBuilder(getString(R.string.hint_honorRank_mark_empty)).show();
                            break;
                        case 4:
                            hintView.newEmptyBuilder(getString(R.string.hint_honorRank_collect_empty)).show();
                            break;
                    }
                    return;
                }
                hintView.hide(false);
                rankUsers = response.list;

                // A positive userRank is the user's place and 0 means unranked; a negative value
                // skips both branches and leaves the header as it was set before the request.
                int rank = response.userRank;
                if (rank > 0) {
                    // Even with a rank, the guide is hidden when no target name is known.
                    if (!TextUtils.isEmpty(targetUserName)) {
                        guideTextView.setVisibility(View.VISIBLE);
                        switch (rankType) {
                            case 1:
                                guideTextView.setText(getString(R.string.account_amaing_comment_rank, rank));
                                break;
                            case 2:
                                guideTextView.setText(getString(R.string.text_honorRank_wall_rank, rank));
                                break;
                            case 3:
                                guideTextView.setText(getString(R.string.text_honorRank_mark_rank, rank));
                                break;
                            case 4:
                                guideTextView.setText(getString(R.string.text_honorRank_collect_rank, rank));
                                break;
                        }
                    } else {
                        guideTextView.setVisibility(View.GONE);
                    }
                    // The login prompt is hidden whenever the server returned a rank of 0 or more.
                    loginTextView.setVisibility(View.GONE);
                } else if (rank == 0) {
                    if (!TextUtils.isEmpty(targetUserName)) {
                        guideTextView.setVisibility(View.VISIBLE);
                        switch (rankType) {
                            case 1:
                                // Board 1 has its own unranked text; boards 2 to 4 share
                                // text_honorRank_empty.
                                guideTextView.setText(R.string.account_no_amazing_comment_rank);
                                break;
                            case 2:
                                guideTextView.setText(R.string.text_honorRank_empty);
                                break;
                            case 3:
                                guideTextView.setText(R.string.text_honorRank_empty);
                                break;
                            case 4:
                                guideTextView.setText(R.string.text_honorRank_empty);
                                break;
                        }
                    } else {
                        guideTextView.setVisibility(View.GONE);
                    }
                    loginTextView.setVisibility(View.GONE);
                }

                // Each successful first load builds a new adapter, so a retry after an error
                // starts from fresh list state.
                rankAdapter = new me.evdanor.adapter.ItemListAdapter(rankUsers);
                rankAdapter.addFactory(new HonorRankItemFactory(rankType, activity));
                rankAdapter.setLoadMoreFactory(new LoadMoreItemFactory(activity));

                // If getNextStart returns 20, the next onLoadMore sends start = 20.
                totalCount = response.getNextStart();
                // When hasMore is false the footer is marked as ended, so no further pages are
                // requested.
                rankAdapter.setLoadMoreEnd(!response.hasMore());
                listView.setAdapter(rankAdapter);
            }

            @Override
            public final void onError(RequestError error) {
                // The retry button reruns the whole first load, including the header setup and the
                // loading hint.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        loadRankList();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void onLoadMore(me.evdanor.adapter.ItemListAdapter adapter) {
        // Same request as the first load; only start, set below before commit, moves it to the
        // next page.
        HonorRankListRequest rankListRequest
                = new HonorRankListRequest(getBaseContext(), currentUserId, HonorRankListRequest.getRankMethod(rankType), new ResponseListener() {
            @Override
            public final void onSuccess(Object o) {
                RankListResponse response = (RankListResponse) o;
                if (response != null) {
                    // Rows are appended and the offset advances. A null response changes neither
                    // and ends load more.
                    rankAdapter.addAll((Collection) response.list);
                    totalCount = response.getNextStart();
                }
                rankAdapter.setLoadMoreEnd(response == null || !response.hasMore());
            }

            @Override
            public final void onError(RequestError error) {
                // Marks the footer as failed and shows the error's message; totalCount is
                // unchanged, so a later call asks for the same page.
                rankAdapter.loadMoreFailed();
                error.showMessage(getBaseContext());
            }
        });
        rankListRequest.start = totalCount;
        rankListRequest.commitFor(this);
    }

    @Override
    public final void onRankItemClick(int position) {
        // This local hides the field of the same name: it holds the signed-in account's user name,
        // not the ticket.
        String currentUserId = AccountManager.getUserName(HonorRankActivity.this);

        // The logged target is the page's target user name, not the tapped row's user.
        String targetUserId = targetUserName;

        ActionLogBuilder event = StatFactory.createMetricEvent();
        PageInfo pageInfo = new PageInfo("");
        event.setLogId(1029);
        event.setAction("listClick");
        event.addParam("page", pageInfo.build());
        event.addParam("item", "commentRank");
        event.addParam("packageId", "");
        event.addParam("currentUserId", currentUserId);
        event.addParam("targetUserId", targetUserId);
        event.submit(activity);

        // The profile is opened for the row's user, found by position in rankUsers.
        String userName = rankUsers.get(position).userName;
        startActivity(UserInfoActivity.createIntent(getBaseContext(), userName));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }
}

/*
 * Shows one group's home page. It reads a group id above 0 from either a VIEW deep-link URI or
 * intent extras, and otherwise closes itself before any view work. It then sizes the header,
 * builds a three-tab pager of comment fragments and loads the group detail and its top comments in
 * one combined request. The success callback fills the header texts and images, up to five member
 * and five app icons, and the top-comment rows; on failure the hint view offers a retry that calls
 * loadData again. The toolbar's progress follows the scroll header's offset, and both the header
 * and the toolbar menu open GroupDetailActivity with the loaded group.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.fragment.GroupCommentFragment;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.model.Comment;
import com.syrimex.market.model.GroupDetail;
import com.syrimex.market.net.SelroVanListRequest;
import com.syrimex.market.net.SelroVanRequestGroup;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.request.GroupDetailRequest;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ArrowTipPopup;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;
import me.evdanor.shl.ScrollHeaderLayout;

/**
 * 圈子主页Activity
 */
@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
public class GroupContentActivity extends BaseActivity2 implements ScrollToTopHelper.Refreshable {

    /**
     * Holds three GroupCommentFragment pages, created with kinds 0, 1 and 2 in tab order new,
     * square, all; onActivityResult switches it back to page 0.
     */
    private ViewPager contentPager;
    /**
     * Kept, with the two fields below, so onActivityResult can reload or scroll the fragments
     * directly instead of looking them up.
     */
    private GroupCommentFragment newCommentFragment;

    private GroupCommentFragment squareCommentFragment;
    private GroupCommentFragment allCommentFragment;

    /**
     * Row of member avatars filled in onSuccess; hidden when the group has no users.
     */
    private LinearLayout midArea;

    /**
     * Row of app icons filled in onSuccess; hidden when the group has no apps.
     */
    private LinearLayout bottomArea;

    /**
     * Cleared and rebuilt by bindTopComments on every successful load.
     */
    private LinearLayout topCommentsLayout;

    /**
     * Stays -1 until onCreate parses it. Only values above 0 let the page open, and the same id
     * goes to every fragment and request.
     */
    private int groupId = -1;

    private PagerSlidingTabStrip tabStrip;
    /**
     * Order must match the fragment array given to the pager, since the tab at position i names
     * page i.
     */
    private String[] tabTitles;

    /**
     * One-time tip shown by refresh; scrollToTop and onDestroy dismiss it and clear the field.
     */
    private ArrowTipPopup scrollTopBubble;
    private HintView hintView;
    private SelroVanImageView headerImage;
    private SelroVanImageView groupIcon;
    private TextView descText;
    private TextView numberText;
    /**
     * Null until the detail request succeeds, and also null when the response carries no detail;
     * the header click and toolbar menu pass it on as it is.
     */
    GroupDetail groupInfo;

    /**
     * Source page name from the from_page query parameter or extra; used in page logging and
     * passed on by the toolbar menu.
     */
    private String fromPage;
    /**
     * Set to this near the end of onCreate and used as the Context in listeners and callbacks,
     * which only run after that point.
     */
    Activity activity;
    /**
     * Parses the group id first and finishes before setContentView when it is missing, so no view
     * lookups or requests run for an invalid launch; otherwise wires the views and ends by calling
     * loadData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取出参数
        boolean validParams = false;
        Intent intent = getIntent();
        // A deep link counts only when the URI host matches the groupDetail jump type, ignoring
        // case, and the query is not blank. For example, an id parameter of 12 gives groupId 12,
        // while a missing or unparsable id falls back to 0 and fails the check below.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && getString(R.string.jump_type_groupDetail).equalsIgnoreCase(data.getHost())) {
                String query = data.getEncodedQuery();
                if (query != null && query.trim().length() != 0) {
                    fromPage = data.getQueryParameter("from_page");
                    groupId = NumberParser.parseInt(data.getQueryParameter(getString(R.string.jump_param_groupDetail_id)), 0);
                }
            }

        } else {
            // Extras path: with no extras, groupId becomes 0 and fromPage an empty string; with
            // extras but no id, getInt returns 0.
            Bundle bundle = getIntent().getExtras();
            groupId = bundle != null ? bundle.getInt("id") : 0;
            fromPage = bundle != null ? bundle.getString("from_page") : "";
        }
        // Zero and negative ids close the activity, including the -1 default left when a deep link
        // fails the host or query check.
        if (groupId > 0) {
            validParams = true;
        }

        if (!validParams) { // 没有参数则退出
            finish();
            return;
        }
        
        tabTitles = new String[]{getString(R.string.arr_groupContent_new), getString(R.string.arr_groupContent_square), getString(R.string.arr_groupContent_all)};
        setTitle(R.string.title_groupContent);
        setContentView(R.layout.activity_group_content);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.rl_group_head);
        ScrollHeaderLayout scrollHeader = (ScrollHeaderLayout) findViewById(R.id.scrollHeader_groupContent);
        hintView = (HintView) findViewById(R.id.hint_groupContent_hint);
        headerImage= (SelroVanImageView) findViewById(R.id.account_center_head_img);
        groupIcon= (SelroVanImageView) findViewById(R.id.group_content_header_icon);
        descText= (TextView) findViewById(R.id.group_content_header_text_desc);
        numberText= (TextView) findViewById(R.id.group_content_header_text_number);
        midArea= (LinearLayout) findViewById(R.id.group_content_header_mid_area);
        bottomArea= (LinearLayout) findViewById(R.id.group_content_header_bot_area);
        topCommentsLayout = (LinearLayout) findViewById(R.id.top_comments);
        tabStrip= (PagerSlidingTabStrip) findViewById(R.id.group_tab_host);
        contentPager = (ViewPager) findViewById(R.id.group_tab_content);
        // Header height is 0.5833333 of the screen width, truncated to an int: a 1080-pixel-wide
        // screen gives 629 pixels. The same width and height go to the header container and its
        // background image.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int headerHeight = (int) (screenWidth * 0.5833333f);
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = headerHeight;
        headerLayout.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = headerImage.getLayoutParams();
        layoutParams1.width = screenWidth;
        layoutParams1.height = headerHeight;
        headerImage.setLayoutParams(layoutParams1);
        // Each fragment gets the same group id plus its kind index, and each reference is stored
        // in its field as it is created.
        contentPager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{newCommentFragment = GroupCommentFragment.newInstance(this.groupId, 0) ,
                squareCommentFragment=GroupCommentFragment.newInstance(groupId , 1),

                allCommentFragment = GroupCommentFragment.newInstance(groupId, 2)}));
        // With only three pages, a limit of 3 keeps all three fragments alive while swiping, so
        // onActivityResult can call into any of them.
        contentPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(contentPager);

        tabStrip.setTabViewFactory(new TabPagerAdapter(this, tabTitles));
        // 美化导航栏
        new TabStripStyler(getBaseContext(), tabStrip).applyStyle();
        TabPagerAdapter adapter = new TabPagerAdapter(this, tabTitles);

        tabStrip.setTabViewFactory(adapter);
        TabStripStyler tabStripStyler = new TabStripStyler(getBaseContext(), tabStrip);
        tabStripStyler.applyStyle();
        // Double-tapping a tab logs a scroll-to-top click event and scrolls every child fragment
        // of this activity to the top.
        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public final void onDoubleClickTab() {
                StatFactory.createEventBuilder("ScrollToTopClick").addParam("secondTabClick", "normal").send(getBaseContext());
                ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
            }
        });
        //设置头部点击事件
        findViewById(R.id.layout_groupContent_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                GroupDetailActivity.start(activity, groupInfo, "" );
            }
        });
        // The strip background uses the window background color and the indicator the skin's
        // primary color; applyTabColors then tints each tab's text to match.
        tabStripStyler.setStripBackground(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
        tabStripStyler.setIndicatorColor(SkinManager.getInstance(getBaseContext()).getPrimaryColor());
        applyTabColors();

        scrollHeader.setTitleBarHeight(getToolbar().getLayoutParams().height);
        // The hint (a missing group's empty one too) starts below the transparent bar, so the bar's
        // marks show on the header.
        ((ViewGroup.MarginLayoutParams) hintView.getLayoutParams()).topMargin = getToolbar().getLayoutParams().height;
        // Progress starts at 0 and then follows each offset the scroll header reports, so the
        // toolbar's look tracks how far the header has scrolled.
        toolbarHelper.setProgress(0f, true, false);
        scrollHeader.setOnScrollListener(new ScrollHeaderLayout.OnScrollListener() {
            @Override
            public final void onScroll(float offset) {
                // 控制标题栏
                toolbarHelper.setProgress(offset, true, false);
            }
        });
        activity=this;
        // When the page record activates, the group id is read again from the intent, from a deep
        // link's id parameter or the id extra, and a group event is reported unless the id is
        // still -1. An extras launch with id 12 reports target 12, while a deep link whose query
        // lacks id parses to 0 and is still reported.
        PageRecord.PageRecordListener pageRecordListener=new PageRecord.PageRecordListener() {
            @Override
            public void onActivated(PageRecord pageRecord) {
                int groupId=-1;

                if ( Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent() != null) {
                    Uri data = getIntent().getData();
                    if (data != null) {
                        String query = data.getEncodedQuery();
                        if (query != null && query.trim().length() != 0) {
                            groupId= NumberParser.parseInt(data.getQueryParameter("id"), 0);
                        }
                    }
                } else if (getIntent() != null) {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        groupId = bundle.getInt("id");
                    }
                }
                if (groupId!=-1){
                    pageRecord.createEvent("group").setTargetId(groupId).report();
                }            }
        };
        pageLogger.setListener(pageRecordListener);
        loadData();

    }

    /**
     * Shows the loading hint, then sends the detail request and the comment list request as one
     * group. The casts in onSuccess expect index 0 to hold the GroupDetail and index 1 the
     * CommentListResponse, matching the order the requests are added below.
     */
    private void loadData() {
        hintView.newLoadingBuilder().show();

       SelroVanRequestGroup groupRequest=new SelroVanRequestGroup(getBaseContext(), new ResponseListener() {
           @Override
           public void onSuccess(Object o) {
               Object[] response=(Object[]) o;
               GroupDetail groupDetail=(GroupDetail) response[0];
               CommentListResponse topCommentResponse= (CommentListResponse) response[1];
               groupInfo= groupDetail;
               // A null detail shows the empty hint instead of hiding it, but the top comments are
               // still bound after this branch.
               if (groupInfo==null) {
                   hintView.newEmptyBuilder(getString(R.string.hint_groupContent_empty)).show();
               }else {
                   if (groupInfo.group!=null){
                       descText.setText(groupInfo.group.introduction);
                       // Builds the counts line from two plural strings, reads and posts; each
                       // count both picks the plural form and fills the placeholder, and the
                       // combined format is rendered as HTML.
                       numberText.setText(Html.fromHtml(activity.getString(R.string.group_content_header_format, activity.getResources().getQuantityString(R.plurals.text_groupContent_reads, groupInfo.group.readNum, groupInfo.group.readNum), activity.getResources().getQuantityString(R.plurals.text_groupContent_posts, groupInfo.group.commentNum, groupInfo.group.commentNum))));
                       headerImage.loadImage(groupInfo.group.background,7705);
                       groupIcon.loadImage(groupInfo.group.iconUrl,7707);
                   }
                   // Shows at most five member avatars at 28 dp with a 4 dp left margin: a group
                   // with 8 users gets 5 icons, one with 3 users gets 3.
                   if (groupInfo.userList!=null &&groupInfo.userList.size()>0){
                       midArea.setVisibility(View.VISIBLE);
                       for (int  i = 0; i <groupInfo.userList.size()&&i<5 ; i++) {
                            SelroVanImageView imageView=new SelroVanImageView(activity);
                           LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams( DensityUtil.dpToPx(activity, 28),  DensityUtil.dpToPx(activity, 28));
                           layoutParams.setMargins( DensityUtil.dpToPx(activity, 4),0,0,0);
                           midArea.addView(imageView,layoutParams);
                           imageView.loadImage(groupInfo.userList.get(i).userIconUrl,7704);
                       }
                   }else {
                       midArea.setVisibility(View.GONE);
                   }
                   // Same pattern for apps: up to five 33 dp icons with a 2 dp left margin, or the
                   // row is hidden when the list is null or empty.
                   if (groupInfo.appList!=null &&groupInfo.appList.size()>0){
                       bottomArea.setVisibility(View.VISIBLE);
                       for (int  i = 0; i <groupInfo.appList.size()&&i<5 ; i++) {
                           SelroVanImageView imageView=new SelroVanImageView(activity);
                           LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams( DensityUtil.dpToPx(activity, 33),  DensityUtil.dpToPx(activity, 33));
                           layoutParams.setMargins( DensityUtil.dpToPx(activity, 2),0,0,0);
                           bottomArea.addView(imageView,layoutParams);
                           imageView.loadImage(groupInfo.appList.get(i).iconUrl,7701);
                       }
                   }else {
                       bottomArea.setVisibility(View.GONE);
                   }
                   // Reached only when a detail arrived, so the empty hint from a null detail
                   // stays visible.
                   hintView.hide(false);
               }

               bindTopComments(topCommentResponse);
           }
           // Removes the old rows first so a reload does not stack them, then inflates one row per
           // comment and tags it with its position; a null response or empty list hides the whole
           // block.
           private void bindTopComments(CommentListResponse commentListResponse) {
               topCommentsLayout.removeAllViews();

               ArrayList<Comment> comments = commentListResponse != null ? commentListResponse.comments : null;
               if (comments != null && comments.size() > 0) {
                   for (int index = 0; index < comments.size(); index++) {
                       final Comment comment = comments.get(index);
                       View commentView = LayoutInflater.from(activity).inflate(R.layout.list_item_comment_group_top, topCommentsLayout, false);
                       commentView.setTag(index);

                       TextView desTextView = (TextView) commentView.findViewById(R.id.tv_des);
                       // Row text is the title when it is non-empty, else the comment content; a
                       // null comment keeps the layout's default text and its click does nothing.
                       if (comment != null && comment.title != null && comment.title.length() > 0) {
                           desTextView.setText(comment.title);
                       }else if (comment != null) {
                           desTextView.setText(comment.commentContent);
                       }

                       commentView.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               if (comment != null) {
                                   // The position is read back from the tag set at inflation, not
                                   // from the loop variable, and goes into the top_comment page
                                   // event.
                                   int index = (int) v.getTag();

                                   // 页面日志
                                   StatFactory.createMetricEvent().addPageEvent("view", new PageInfo(""), new PageInfo(fromPage))
                                           .lookup("Click_Top_Invitation").send(activity);
                                   // The page event carries the comment id and row position and is
                                   // skipped when no page record exists; the metric and counter
                                   // events are sent either way before the detail page opens.
                                   PageRecord pageRecord = getPageLog();
                                   if (pageRecord != null) {
                                       PageEventBuilder pageEvent = pageRecord.createEvent("top_comment").setTargetId(comment.id);
                                       pageEvent.index = index;
                                       pageEvent.report();
                                   }

                                   //统计
                                   StatFactory.createEventWithInt("top", comment.id).submit(activity);

                                   activity.startActivity(CommentDetailActivity.createIntent(activity, comment));
                               }
                           }
                       });
                       topCommentsLayout.addView(commentView);
                   }
                   topCommentsLayout.setVisibility(View.VISIBLE);
               } else {
                   topCommentsLayout.setVisibility(View.GONE);
               }
           }

           @Override
           public void onError(RequestError requestError) {
                // Shows the error in the hint view with a retry that reruns loadData, which shows
                // the loading hint and sends both requests again.
                requestError.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
           }
       });
        // The detail request comes first, then the comment list request, built from the group id
        // with the arguments 3 and null and set to a page size of 10.
        groupRequest.addRequest2(new GroupDetailRequest(getBaseContext(),groupId));
        SelroVanListRequest request=CommentListRequest.createGroupRequest(getBaseContext(),groupId, 3,null);
        request.pageSize=10;
        groupRequest.addRequest2(request);
        groupRequest.commitFor(this);

    }

    /**
     * Adds one group-icon menu item that logs two stat events and opens GroupDetailActivity with
     * the loaded group and this page's fromPage.
     */
    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);

        simpleToolbar.addMenuItem(new SimpleMenu(getBaseContext()).setIcon(FontDrawable.Icon.TAB_GROUP).setClickListener(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu simpleMenu) {

                StatFactory.createEventWithInt("groupdetail",groupId).submit(activity);
                StatFactory.createEventBuilderWithParam("groupContent","group_content_header",
                        "group_content_header_click").send(activity);
                GroupDetailActivity.start(activity,groupInfo,fromPage);
            }
        }));
    }

    /**
     * 启动圈子主页
     */
    public static void start(Context context, int groupId, String fromPage) {
        // Puts the id and from page into the extras that onCreate reads back.
        Intent intent = new Intent();
        intent.setClass(context, GroupContentActivity.class);
        intent.putExtra("id", groupId);
        intent.putExtra("from_page", fromPage);
        // Only negative ids are dropped here; an id of 0 still launches, and onCreate then
        // finishes because it needs an id above 0.
        if (groupId>=0){
            context.startActivity(intent);
        }

    }

    /**
     * Same extras as start but without the id check, plus FLAG_ACTIVITY_CLEAR_TOP so activities
     * above an existing instance in the task are removed; GroupDetailActivity calls this on an OK
     * result.
     */
    public static void startClearTop(Context context,int groupId,String fromPage){
        Intent intent = new Intent();
        intent.setClass(context, GroupContentActivity.class);
        intent.putExtra("id", groupId);
        intent.putExtra("from_page", fromPage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Scrolls every child fragment to the top and also dismisses the tip bubble.
     */
    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
        dismissBubble();
    }

    /**
     * Shows the double-click-to-top tip under the toolbar only while the preference flag, which
     * defaults to true, is still set, then writes false so later calls skip it; an older bubble is
     * dismissed before the new one is shown.
     */
    @Override
    public final void refresh() {
        if (PrefsHelper.getBoolean2(getBaseContext(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_2", true)) {
            if (scrollTopBubble != null) {
                scrollTopBubble.dismiss();
            }
            scrollTopBubble = new ArrowTipPopup(this, getString(R.string.bubble_doubleClick_back_top));
            scrollTopBubble.show2(getToolbar());
            PrefsHelper.putBoolean(getBaseContext(), null, "KEY_SHOW_SCROLL_TOP_TOP_TIPS_2", false);
        }
    }

    /**
     * Clearing the field after dismissing makes later calls do nothing.
     */
    private void dismissBubble() {
        if (scrollTopBubble != null) {
            scrollTopBubble.dismiss();
            scrollTopBubble = null;
        }
    }

    /**
     * Selected tabs use the skin's primary color and all others the title text color. The empty
     * state set is the fallback and must come last, because a ColorStateList uses the first state
     * set that matches. Only tabs whose text_pagerTab view is a TextView are tinted.
     */
    private void applyTabColors() {
        ColorStateList tabTextColorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}}, new int[]{
                SkinManager.getInstance(getBaseContext()).getPrimaryColor(),
                getResources().getColor(R.color.text_title)});
        for (int i = 0; i < tabStrip.getTabCount(); i++) {
            View tabView = tabStrip.getTabView(i).findViewById(R.id.text_pagerTab);
            if (tabView instanceof TextView) {
                ((TextView) tabView).setTextColor(tabTextColorStateList);
            }
        }
    }

    /**
     * On an OK result for request code 1, jumps to the first tab, then reloads the new-comments
     * fragment and scrolls the other two to the top, but only when all three fragments exist and
     * the first has a refresh layout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 ) {
                contentPager.setCurrentItem(0);
                if (allCommentFragment != null) {
                    if (newCommentFragment!=null &&newCommentFragment.getRefreshLayout()!=null && squareCommentFragment != null){
                        newCommentFragment.loadData();
                        allCommentFragment.scrollToTop2();
                        squareCommentFragment.scrollToTop2();
                    }
                }
            }
        }
    }

    /**
     * Dismisses the bubble before the base teardown so the popup does not outlive the activity's
     * window.
     */
    @Override
    public void onDestroy() {
        dismissBubble();
        super.onDestroy();
    }
}

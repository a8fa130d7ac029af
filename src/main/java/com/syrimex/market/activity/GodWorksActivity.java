/*
 * Shows a horizontally paged set of cards for one distinctId and closes at once when no usable id
 * is found; the id comes either from a deep link or from intent extras. loadData fetches the first
 * ten items and builds the pager adapter. After that, the page-change listener fetches ten more
 * whenever the user comes within three pages of the end and appends them to the same items list.
 * The first load and the follow-up loads share nextId, loadingMore and noMoreItems to pick the
 * next start index, to keep requests from overlapping and to stop loading once the end is reached.
 * A page label shows the position over pageCount on a square outline that turns as the pager
 * scrolls.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GodWorksFragmentItemFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NormalShowListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.view.ViewPagerCompat;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.RotatedShapeDrawable;

import java.util.ArrayList;

@PageName(value = "GodWorks")
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
@SkinConfig(type = SkinType.TRANSPARENT)
public class GodWorksActivity extends BaseActivity2 {
    private HintView hintView;
    /**
     * Set only from the "parentId" extra; on the deep-link path it keeps the default 0, and only
     * values above 0 are sent with requests.
     */
    int parentId;
    int distinctId;
    /**
     * Start index for the next follow-up request, taken from the latest successful response.
     */
    int nextId;
    String showPlace;
    private String title;
    ViewPagerCompat pager;
    TextView pageNumberView;
    ArrayList<ShowItem> items;
    me.evdanor.adapter.FragmentItemPagerAdapter adapter;
    /**
     * Last selected position, compared with the new one to decide which slide event to log.
     */
    int currentPosition;
    /**
     * Total shown after the slash in the page label; set only from the first response.
     */
    int pageCount;
    /**
     * Set when a response has no items; blocks any further follow-up request.
     */
    boolean noMoreItems;
    /**
     * True while a follow-up request is in flight, so further page selections do not start a
     * second one.
     */
    boolean loadingMore;
    int pageMargin;
    /**
     * Outline drawn behind the page label; onPageScrolled drives its rotation field.
     */
    RotatedShapeDrawable highlightDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean dataValid = false;
        Intent intent = getIntent();
        //通过link进入
        if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null &&
                    getString(R.string.jump_scheme).equalsIgnoreCase(uri.getScheme()) &&
                    getString(R.string.jump_type_godWorks).equalsIgnoreCase(uri.getHost())) {
                String distinctIdStr = uri.getQueryParameter(getString(R.string.jump_param_godWorks_distinctId));
                // A missing or empty distinctId becomes -1, which closes the screen below. A
                // non-numeric value also becomes -1.
                try {
                    distinctId = !TextUtils.isEmpty(distinctIdStr) ? Integer.parseInt(distinctIdStr) : -1;
                } catch (NumberFormatException e) {
                    distinctId = -1;
                }

                showPlace = uri.getQueryParameter(getString(R.string.jump_param_godWorks_showPlace));

                title = uri.getQueryParameter(getString(R.string.jump_param_godWorks_title));

                dataValid = distinctId != -1;
            }
        } else {
            //解析参数
            distinctId = getIntent().getIntExtra("distinctId", -1);
            // Defaults to -1 when absent, which is not above 0, so no parent id is sent.
            parentId = getIntent().getIntExtra("parentId", -1);
            title = intent.getStringExtra("title");
            showPlace = intent.getStringExtra("showPlace");
            dataValid = distinctId != -1;
        }

        // Leaving before setContentView means none of the view fields are assigned on this path.
        if (!dataValid) {
            finish();
            return;
        }

        setContentView(R.layout.activity_god_works);

        View root = findViewById(R.id.frame_godWorksActivity_root);
        hintView = (HintView) findViewById(R.id.hint_godWorksActivity_hint);
        pager = (ViewPagerCompat) findViewById(R.id.pager_godWorksActivity_content);
        pageNumberView = (TextView) findViewById(R.id.text_godWorksActivity_pageNumber);

        //调整root留出状态栏位置
        int statusBarHeight = skinHelper.getStatusBarHeight();
        // Adds the status bar height to the top padding so the content starts below the status bar
        // instead of under it.
        root.setPadding(root.getPaddingLeft(),
                root.getPaddingTop() + statusBarHeight,
                root.getPaddingRight(),
                root.getPaddingBottom());

        // 如果标题为空则赋一个默认值
        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.title_godWorks);
        } else {
            setTitle(title);
        }

        pageMargin = (int) getResources().getDimension(R.dimen.godWorksCardMargin);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
        // The pager is four margins narrower than the screen; e.g. a 1080 px screen with a 20 px
        // margin gives a 1000 px pager, and the leftMargin chosen per page decides how much of the
        // neighbouring cards shows on each side.
        params.width = ScreenUtils.getScreenWidth(getBaseContext()) - (pageMargin * 4);
        pager.setLayoutParams(params);

        // Touches on the surrounding layout, outside the narrowed pager, are passed to the pager
        // so swipes there still turn pages.
        findViewById(R.id.linear_godWorksActivity_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pager.dispatchTouchEvent(event);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页码背景随滑动旋转
                highlightDrawable.rotation = position * 45 + (int) (positionOffset * 45.0F);
                highlightDrawable.invalidateSelf();
            }

            @Override
            public void onPageSelected(int position) {
                pageNumberView.setText((pager.getCurrentItem() + 1) + "/" + pageCount);

                int currentItem = pager.getCurrentItem();
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();

                // First page sits one margin from the left, leaving three on the right; the last
                // page sits three from the left; middle pages get two on each side, so the wider
                // gap is on the side that has a neighbour. A single-item adapter takes the first
                // branch.
                if (currentItem == 0) {
                    params.leftMargin = pageMargin;
                } else if (currentItem == pager.getAdapter().getCount() - 1) {
                    params.leftMargin = pageMargin * 3;
                } else {
                    params.leftMargin = pageMargin * 2;
                }
                pager.setLayoutParams(params);

                //统计：右滑(left_slide)、左滑(right_slide)
                if (position - currentPosition > 0) {
                    StatFactory.createEventWithString("right_slide", items.get(position).id).send(getBaseContext());
                } else {
                    StatFactory.createEventWithString("left_slide", items.get(position).id).send(getBaseContext());
                }
                currentPosition = position;

                // Starts a follow-up load when three or fewer items remain from the selected one;
                // e.g. with 10 items, selecting position 7 gives 10 - 7 = 3 and triggers it.
                if (pager.getAdapter().getCount() - position <= 3 && (!loadingMore) && (!noMoreItems)) {
                    loadingMore = true;
                    NormalShowListRequest request = new NormalShowListRequest(getBaseContext(), showPlace, distinctId, new ResponseListener<AppListResponse>() {
                        @Override
                        public void onSuccess(AppListResponse response) {
                            loadingMore = false;
                            if (response != null && response.list != null && response.list.size() > 0) {
                                // Appends to items, the list passed to the adapter in loadData,
                                // then notifies the adapter of the change.
                                items.addAll(response.list);
                                adapter.notifyDataSetChanged();
                                nextId = response.getNextId();
                            } else {
                                // An empty or missing list ends paging for this screen and shows a
                                // completion toast.
                                noMoreItems = true;

                                //topic_noMore
                                ToastUtils.show(getBaseContext(), R.string.toast_godWorks_load_complete);
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            // Clearing the flag lets the next page selection near the end retry
                            // the load.
                            loadingMore = false;

                            //topic_RequestError
                            error.showMessage(getBaseContext());
                        }
                    });
                    if (parentId > 0) {
                        request.setParentId(parentId);
                    }
                    // Continues from the index the previous response reported, ten items at a
                    // time.
                    request.indexStart = nextId;
                    request.size = 10;
                    request.commitFor(GodWorksActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setPageMargin(pageMargin);
        // Keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);

        // Built before loadData runs, so it exists before any adapter lets the pager scroll and
        // call onPageScrolled.
        highlightDrawable = new RotatedShapeDrawable(new RectShape());
        highlightDrawable.getPaint().setStyle(Paint.Style.STROKE);
        highlightDrawable.getPaint().setStrokeWidth(DensityUtil.dpToPx(getBaseContext(), 2));
        highlightDrawable.getPaint().setColor(SkinManager.getInstance(getBaseContext()).getPrimaryColor());

        // The outline is a 38 dp square with a 2 dp stroke in the skin's primary colour, set as
        // the label background.
        int pageNumberSize = DensityUtil.dpToPx(getBaseContext(), 38);
        highlightDrawable.setIntrinsicWidth(pageNumberSize);
        highlightDrawable.setIntrinsicHeight(pageNumberSize);
        pageNumberView.setBackgroundDrawable(highlightDrawable);

        loadData();
    }

    private void loadData() {
        // On success the hint is hidden, on an empty result it shows the empty hint, and on error
        // a click on it calls loadData again.
        hintView.newLoadingBuilder().show();
        NormalShowListRequest request = new NormalShowListRequest(getBaseContext(), showPlace, distinctId, new ResponseListener<AppListResponse>() {
            @Override
            public void onSuccess(AppListResponse response) {
                if (response != null && response.list != null && response.list.size() > 0) {
                    // Replaces both the list and the adapter, so a retry after an error starts
                    // from scratch.
                    items = response.list;
                    adapter = new me.evdanor.adapter.FragmentItemPagerAdapter(getSupportFragmentManager(), items);
                    adapter.addItemFactory(new GodWorksFragmentItemFactory());
                    pager.setAdapter(adapter);

                    nextId = response.getNextId();
                    pageCount = response.getPageCount();
                    // The label starts from the pager's current item, e.g. "1/5" at item 0 when
                    // pageCount is 5.
                    pageNumberView.setText((pager.getCurrentItem() + 1) + "/" + pageCount);

                    final int currentItem = pager.getCurrentItem();
                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();

                    // Same margin rule as in onPageSelected, applied to the page shown right after
                    // the adapter is set.
                    if (currentItem == 0) {
                        params.leftMargin = pageMargin;
                    } else if (currentItem == pager.getAdapter().getCount() - 1) {
                        params.leftMargin = pageMargin * 3;
                    } else {
                        params.leftMargin = pageMargin * 2;
                    }
                    pager.setLayoutParams(params);

                    hintView.hide(false);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_godWorks_empty)).show();
                    // Marks the end so no follow-up load can start.
                    noMoreItems = true;
                }
            }

            @Override
            public void onError(RequestError error) {
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });

        if (parentId > 0) {
            request.setParentId(parentId);
        }
        // No indexStart is set here, so the first page starts from the request's default.
        request.size = 10;
        request.commitFor(this);
    }

    /**
     * Opens the screen with extras only; no title is passed, so onCreate falls back to the default
     * title resource.
     */
    public static void start12(Context context, String showPlace, int distinctId, int parentId) {
        Intent intent = new Intent(context, GodWorksActivity.class);
        intent.putExtra("showPlace", showPlace);
        intent.putExtra("distinctId", distinctId);
        intent.putExtra("parentId", parentId);
        context.startActivity(intent);
    }

    @Override
    public void scrollToTop() {
        // Delegates to the child fragments held by this activity's fragment manager.
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}

/*
 * Shows two wrapping tag groups, the user's own tags and hot tags, above a horizontal app list,
 * with each group collapsible behind a toggle indicator. The constructor inflates the layout, adds
 * stubs for loading, empty, error and add states to the content area, and wires each group's
 * measure callback to its height controller. When a group measures taller than its collapsed
 * height, its full and collapsed heights are recorded once and its indicator is shown. Clicking
 * the indicator flips an expanded flag and animates between the two heights. The getters turn the
 * tag list into JSON arrays of ids.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.NullSafeJsonArray;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.view.LinearBreakedLayout;

import java.util.List;

import org.json.JSONArray;

public class GeneTagRecommendView extends FrameLayout {
    /**
     * Supplies inline images for HTML text. An all-digit source is treated as a drawable resource
     * id and returned without bounds being set here. "CurrentIcon" gives the current app bitmap,
     * or a loading placeholder, at 17dp square. "SkinBackGround" gives a rounded outline 50dp by
     * 18dp. Any other source returns null.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable;
            if (TextUtils.isDigitsOnly(source)) {
                int id = Integer.parseInt(source);
                drawable = context.getResources().getDrawable(id);
            } else if (source.equals("CurrentIcon")) {
                // Falls back to the placeholder while currentIcon has not been set.
                if (currentIcon == null)
                    drawable = context.getResources().getDrawable(R.drawable.image_loading_app);
                else
                    drawable = new BitmapDrawable(context.getResources(), currentIcon);

                if (drawable != null)
                    drawable.setBounds(0, 0,
                            DensityUtil.dpToPx(context, 17),
                            DensityUtil.dpToPx(context, 17)
                    );
            } else if (source.equals("SkinBackGround")) {


                // A transparent fill with a thin stroke, so only the rounded outline is visible
                // behind the text.
                drawable = new ShapeBuilder(context)
                        .radius(11.0f)
                        .solidColorRes(R.color.transparent)
                        .strokeWidth(0.5f)
                        .build();

                if (drawable != null)
                    drawable.setBounds(0, 0,
                            DensityUtil.dpToPx(context, 50),
                            DensityUtil.dpToPx(context, 18)
                    );
            } else {
                drawable = null;
            }

            return drawable;
        }
    };
    private Context context;
    private GeneTagViewStatusListener statusListener;
    private List<MedalInfo> mineTags;
    private List<MedalInfo> allTags;
    private ViewStub loadingStub;
    private ViewStub emptyStub;
    private ViewStub errorStub;
    private ViewStub addStub;
    private TextView mineTagsTitle;
    private FrameLayout mineIndicatorLayout;
    private FrameLayout hotIndicatorLayout;
    private ExpandIndicatorView mineIndicator;
    private ExpandIndicatorView hotIndicator;
    private View tagsDivider;
    private HorizontalScrollRecyclerView appRecycler;

    private TextView hotTagsTitle;
    private FrameLayout contentLayout;
    private LinearBreakedLayout hotTagsLayout;
    private LinearBreakedLayout mineTagsLayout;

    /**
     * Toggled by the indicator clicks and read by the controllers' setExpanded overrides, which
     * keep each indicator's checked state in step.
     */
    private boolean mineExpanded;
    private boolean hotExpanded;

    /**
     * True once a group's heights have been handed to its controller. It is cleared when the group
     * stops overflowing, so a later overflow records fresh heights.
     */
    private boolean mineInitialized;
    private boolean hotInitialized;

    private ExpandableHeightView mineController;
    private ExpandableHeightView hotController;

    private LinearLayout topTagsLayout;

    private Bitmap currentIcon;
    private static final String[] easterEggReplies = {":\"Yooo!缘分那!!又见面啦!\"", ":\"再召唤出我就把你吃掉!!\""};
    public GeneTagRecommendView(Context context) {
        this(context, null);
    }

    public GeneTagRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneTagRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without attaching so the root can be searched and configured first. It is added
        // as a child at the end of the constructor.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_tag_appdetail_gene_layout, this, false);//注意参数 ：View parent, boolean attachToRoot
        mineIndicatorLayout = (FrameLayout) view.findViewById(R.id.mine_tag_indicator_layout);
        hotIndicatorLayout = (FrameLayout) view.findViewById(R.id.hot_tag_indicator_layout);
        mineIndicator = (ExpandIndicatorView) view.findViewById(R.id.mine_tag_indicator);
        hotIndicator = (ExpandIndicatorView) view.findViewById(R.id.hot_tag_indicator);
        mineTagsLayout = (LinearBreakedLayout) view.findViewById(R.id.layout_mine_gene_tags);
        hotTagsLayout = (LinearBreakedLayout) view.findViewById(R.id.layout_hot_gene_tags);

        mineTagsTitle = (TextView) view.findViewById(R.id.textView_mine_tags);
        hotTagsTitle = (TextView) view.findViewById(R.id.textView_hot_tags);
        tagsDivider = view.findViewById(R.id.tags_divider_line);

        topTagsLayout = (LinearLayout) view.findViewById(R.id.top_tags_layout);
        contentLayout = (FrameLayout) view.findViewById(R.id.fragment_gene_content);
        appRecycler = (HorizontalScrollRecyclerView) contentLayout.findViewById(R.id.recycler_horizontal_gene_appList);

        appRecycler.setLayoutManager(new LinearLayoutManager(appRecycler.getContext(), OrientationHelper.HORIZONTAL, false));
        // Each stub holds one state layout and sits in the content area unexpanded, taking no
        // space until it is inflated.
        loadingStub = new ViewStub(getContext(), R.layout.tag_gene_loading);
        emptyStub = new ViewStub(getContext(), R.layout.tag_gene_empty);
        errorStub = new ViewStub(getContext(), R.layout.tag_gene_error);
        addStub = new ViewStub(getContext(), R.layout.tag_gene_add);
        contentLayout.addView(loadingStub);
        contentLayout.addView(emptyStub);
        contentLayout.addView(errorStub);
        contentLayout.addView(addStub);


        // The overrides ignore their argument and set the indicator from the field instead. The
        // click handler updates that field before calling animate.
        mineController = new ExpandableHeightView(mineTagsLayout) {
            @Override
            public void setExpanded(boolean expandping) {
                mineIndicator.setChecked(mineExpanded);
            }
        };
        hotController = new ExpandableHeightView(hotTagsLayout) {
            @Override
            public void setExpanded(boolean expandping) {
                hotIndicator.setChecked(hotExpanded);
            }
        };

        mineTagsLayout.setOnMeasureListener(new LinearBreakedLayout.OnMeasureListener() {
            @Override
            public void onMeasured(int originHeight, int fullHeight) {
                LinearLayout.MarginLayoutParams lp;
                // Example: an originHeight of 60 with a fullHeight of 120 means the tags overflow
                // the collapsed height. The controller then receives both heights once, the
                // indicator appears, and the divider loses its top margin.
                if (fullHeight > originHeight) {
                    lp = (LinearLayout.MarginLayoutParams) tagsDivider.getLayoutParams();
                    if (!mineInitialized) {
                        Log.d("GeneTagRecommendView", "mine_init : " + fullHeight + "_" + originHeight);
                        mineController.setHeights(false, fullHeight, originHeight);
                        mineInitialized = true;
                    }
                    mineIndicatorLayout.setVisibility(VISIBLE);
                    lp.topMargin = 0;
                    tagsDivider.setLayoutParams(lp);
                } else {
                    // Everything fits, so the height returns to wrap content, the indicator hides,
                    // and the divider gets a 15dp top margin in place of the indicator row.
                    LinearLayout.LayoutParams lp_mineHot = (LinearLayout.LayoutParams) mineTagsLayout.getLayoutParams();
                    lp_mineHot.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mineTagsLayout.setLayoutParams(lp_mineHot);
                    mineIndicatorLayout.setVisibility(GONE);
                    lp = (LinearLayout.MarginLayoutParams) tagsDivider.getLayoutParams();
                    lp.topMargin = DensityUtil.dpToPx(context, 15);
                    tagsDivider.setLayoutParams(lp);
                    mineInitialized = false;
                    Log.d("GeneTagRecommendView", "mine_default : " + fullHeight + "_" + originHeight);
                }
            }
        });

        // Mirrors the mine-tags logic but leaves the divider margin untouched.
        hotTagsLayout.setOnMeasureListener(new LinearBreakedLayout.OnMeasureListener() {
            @Override
            public void onMeasured(int originHeight, int fullHeight) {
                if (fullHeight > originHeight) {
                    hotIndicatorLayout.setVisibility(VISIBLE);
                    if (!hotInitialized) {
                        Log.d("GeneTagRecommendView", "hot_init : " + fullHeight + "_" + originHeight);
                        hotController.setHeights(false, fullHeight, originHeight);
                        hotInitialized = true;

                    }
                } else {
                    LinearLayout.LayoutParams lp_hot = (LinearLayout.LayoutParams) hotTagsLayout.getLayoutParams();
                    lp_hot.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    hotTagsLayout.setLayoutParams(lp_hot);
                    hotIndicatorLayout.setVisibility(GONE);
                    hotInitialized = false;
                    Log.d("GeneTagRecommendView", "hot_default : " + fullHeight + "_" + originHeight);
                }
            }
        });

        mineIndicatorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before animate so that setExpanded reads the new state.
                mineExpanded = !mineExpanded;
                mineController.animate(mineExpanded);
            }
        });
        hotIndicatorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hotExpanded = !hotExpanded;
                hotController.animate(hotExpanded);
            }
        });

        addView(view);
    }

    /**
     * The listener interface declares no methods, so the stored listener has no callbacks to
     * receive.
     */
    public void setOnGeneTagViewStatusListener(GeneTagViewStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Collects the ids of tags whose selected flag is set, in list order. A null or empty allTags
     * yields an empty array rather than null.
     */
    public JSONArray getSelectedTags() {
        NullSafeJsonArray selected = new NullSafeJsonArray();
        if(allTags!=null&&allTags.size()>0){
            for (MedalInfo mi: allTags) {
                if(mi.selected){
                    selected.put(mi.id);
                }
            }
        }
        return selected;
    }

    public List<MedalInfo> getMineTags() {
        return mineTags;
    }

    /**
     * Same walk as getSelectedTags but without the selected filter, so every tag id is included.
     */
    public JSONArray getAllHotTags() {
        NullSafeJsonArray ids = new NullSafeJsonArray();
        if(allTags!=null&&allTags.size()>0){
            for (MedalInfo mi: allTags) {
                ids.put(mi.id);
            }
        }
        return ids;
    }

    public interface GeneTagViewStatusListener {
    }


}

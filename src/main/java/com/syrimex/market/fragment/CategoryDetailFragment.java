/*
 * Shows the app list for one child category inside CategoryDetailActivity, with an optional banner
 * row above it. newInstance packs the ids, tab position, category ids and a JSON banner string
 * into arguments, and onCreate reads them back. The list query joins the base ids with the tag ids
 * that the activity holds for this tab's position. The sort comes from the activity's
 * searchKeyword and is cached in sortType2, so that showing the page again after the keyword
 * changed triggers loadData. Banner clicks are logged twice and then followed through
 * BannerItem.jump.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.CategoryDetailActivity;
import com.syrimex.market.adapter.itemfactory.HorizontalCategoryBannerFactory;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.BannerItem;
import com.syrimex.market.model.TagGroup;
import com.syrimex.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailFragment extends CategoryAppListFragment implements HorizontalCategoryBannerFactory.OnBannerItemClickListener {
    public int position;
    public HorizontalCategoryBannerFactory bannerItemFactory;
    public CategoryDetailActivity activity;
    private String sortType2;
    private int childCategoryId;
    private int mainCategoryId;
    private List<BannerItem> banners;

    /**
     * Both category ids must be non-zero, because onCreate throws otherwise; jsonBanners may be
     * null or unparsable, which just means no banner header.
     */
    public static CategoryDetailFragment newInstance(int mainCategoryId, int childCategoryId, ArrayList<Integer> ids, int position, String jsonBanners) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();

        Bundle arguments = buildArguments(ids, null);
        arguments.putInt("position", position);
        arguments.putInt("mainCategoryId", mainCategoryId);
        arguments.putInt("childCategoryId", childCategoryId);
        arguments.putString("bannerString", jsonBanners);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a CategoryDetailActivity host is kept; with any other host, activity stays null, so
        // there are no tag ids, the superclass sort is used and visibility changes never reload.
        if (activity instanceof CategoryDetailActivity) {
            this.activity = (CategoryDetailActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // If arguments are missing, both ids stay 0 and the check below throws.
        if (arguments != null) {
            position = arguments.getInt("position");
            mainCategoryId = arguments.getInt("mainCategoryId");
            childCategoryId = arguments.getInt("childCategoryId");

            final String jsonBanners = arguments.getString("bannerString");
            // A parse failure is only printed; banners then stays null and onAdapterReady skips
            // the banner header.
            try {
                banners = JsonUtil.parseArray(jsonBanners, new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) throws JSONException {
                        return BannerItem.fromJson(jsonObject);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mainCategoryId == 0 || childCategoryId == 0) {
            throw new IllegalArgumentException("mainCategoryId is 0 or childCategoryId is 0");
        }
        // For example, main id 3 and child id 12 give the tag "CategoryDetail-3-12".
        setLogTag("CategoryDetail-" + this.mainCategoryId + "-" + this.childCategoryId);
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        super.onViewStateRestored(view, savedInstanceState);

        // 缩小ListView，留出空间
        Resources resources = getResources();
        int filterHeight = (int) resources.getDimension(R.dimen.category_filter_height);
        // The top padding is the list's top plus the filter bar height (e.g. top 0 and 48px gives
        // 48px), and clipToPadding false lets rows scroll up under the filter bar instead of being
        // cut off at the padding.
        listView.setPadding(listView.getPaddingLeft(),
                listView.getTop() + filterHeight,
                listView.getPaddingRight(),
                listView.getPaddingBottom());
        listView.setClipToPadding(false);
    }

    @Override
    public void onVisibilityUpdated(boolean newVisible, boolean currentVisible) {
        super.onVisibilityUpdated(newVisible, currentVisible);
        if (newVisible && activity != null) {
            // 当前数据的排序与详情页不一致时刷新
            String keyword = activity.searchKeyword;
            // sortType2 is the keyword used by the last getSortType call, so this reloads only
            // when the activity's sort changed since then; a null keyword never triggers a reload
            // here.
            if (keyword != null && !keyword.equals(sortType2)) {
                loadData();
            }
        }
    }

    @Override
    protected int[] getIds() {
        // Base ids come first, then tag ids: base {5} and tags {7, 9} give {5, 7, 9}; when both
        // are null or empty the result is null rather than an empty array.
        int[] ids = super.getIds();

        List<TagGroup> tags = activity != null ? activity.getChildCategories(position) : null;
        int[] tagGroupIds = TagGroup.collectTagIds(tags);

        boolean arg0HasElements = ids != null && ids.length > 0;
        boolean arg1HasElements = tagGroupIds != null && tagGroupIds.length > 0;

        int totalLength = (arg0HasElements ? ids.length : 0) + (arg1HasElements ? tagGroupIds.length : 0);
        if (totalLength == 0) {
            return null;
        }

        int[] finalIds = new int[totalLength];
        int destPos = 0;

        if (arg0HasElements) {
            System.arraycopy(ids, 0, finalIds, destPos, ids.length);
            destPos += ids.length;
        }

        if (arg1HasElements) {
            System.arraycopy(tagGroupIds, 0, finalIds, destPos, tagGroupIds.length);
        }

        return finalIds;
    }

    @Override
    protected String getSortType() {
        if (activity != null) {
            // A null keyword falls back to "download", and that value is what gets cached in
            // sortType2.
            sortType2 = activity.searchKeyword != null ? activity.searchKeyword : "download";
            return sortType2;
        } else {
            return super.getSortType();
        }
    }

    @Override
    protected String getEmptyHint() {
        return getString(R.string.hint_categoryDetail_empty);
    }

    @Override
    protected void onAdapterReady(me.evdanor.adapter.ItemListAdapter adapter) {
        super.onAdapterReady(adapter);

        if (banners != null) {
            // bannerItemFactory is only assigned here, so it stays null on pages without banners.
            adapter.addHeaderItem(bannerItemFactory = new HorizontalCategoryBannerFactory(this), banners);
            bannerItemFactory.setVisible(!hasFilterConditions());
        }
    }

    @Override
    public void onDetachCallback() {
        // Clearing the reference makes the later tag, sort and filter lookups behave as if no
        // CategoryDetailActivity were attached.
        activity = null;
        super.onDetachCallback();
    }

    @Override
    public void onItemClick(int position, BannerItem item) {
        // position here is the banner's index within the banner row, not the fragment's tab
        // position field.
        PageEventBuilder eventBuilder = getDefaultLogger().createEvent("CategoryBanner")
                .setTargetId(item.id);
        eventBuilder.index = position;
        eventBuilder.submit();
        StatFactory.createEventWithString("CategoryBanner", String.valueOf(item.id)).log(getActivity());
        item.jump(getActivity(), null, null);
    }

    /**
     * Returns true only when an activity is attached and its child categories for this tab yield
     * at least one tag id.
     */
    public boolean hasFilterConditions() {
        List<TagGroup> conditions = activity != null ? activity.getChildCategories(position) : null;
        int[] ids = TagGroup.collectTagIds(conditions);
        return ids != null && ids.length > 0;
    }
}

/*
 * Builds a boutique-style banner-and-list page whose show place, list id, banner id and page size
 * come from fragment arguments rather than from the parent's fixed defaults. newInstance packs
 * those arguments, and onCreate reads them back after the parent's own setup. Missing input fails
 * at once. For list ids 11041 and 11042 it also ties list scrolling to the hosting activity's
 * toolbar alpha.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.log.IndexedKey;
import com.syrimex.market.util.ScrollProgressListener;
import com.syrimex.market.widget.simpletoolbar.ToolbarWrapper;

public class ShowListWithBannerFragment extends SoftwareBoutiqueFragment {

    private String showPlace; // 统计的时候必须自己传

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate because the parent assigns its defaults there, so these
        // assignments must come second to win. With no arguments at all, distinctId keeps the
        // parent's 11038 but showPlace stays null, so the check below still throws.
        Bundle arguments = getArguments();
        if (arguments != null) {
            showPlace = arguments.getString("PARAM_REQUIRED_STRING_SHOW_PLACE");
            distinctId = arguments.getInt("PARAM_REQUIRED_INT_DISTINCT_ID");
            bannerDistinctId = arguments.getInt("PARAM_REQUIRED_BANNER_DISTINCT_ID");
            pagerSize = arguments.getInt("PARAM_REQUIRED_INT_PAGER_SIZE");
        }

        // A zero list id is what getInt returns for an absent key, so a bundle built without the
        // id is rejected here.
        if (showPlace == null || distinctId == 0) {
            throw new IllegalArgumentException("showPlace is null or distinctId is 0");
        }

        // The log tag joins show place and list id through IndexedKey, and the banner click tag is
        // built from the logger's page name; a page name "P" gives "P_banner_click".
        setLogTag(IndexedKey.appendIndex(showPlace, distinctId));
        bannerClickTag = getDefaultLogger().pageName + "_banner_click";
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // super binds listView first, so the listener below has a view to attach to.
        super.onViewStateRestored(view, savedInstanceState);

        if (distinctId == 11041 || distinctId == 11042) {
            // The toolbar link needs the host to be a BaseActivity2; any other host gets a plain
            // list.
            if (getContext() instanceof BaseActivity2) {
                // 根据滚动进度改变工具栏透明度
                final ToolbarWrapper toolbar = ((BaseActivity2) getContext()).toolbarHelper;
                listView.setOnScrollListener(new ScrollProgressListener() {
                    @Override
                    public void onProgressChanged(float progress) {
                        toolbar.applySkinAlpha(progress, false, false);
                    }
                });
            }
        }
    }

    public static ShowListWithBannerFragment newInstance(String showPlace, int distinctId,
            int parentId, int version, int bannerDistinctId) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_STRING_SHOW_PLACE", showPlace);
        bundle.putInt("PARAM_REQUIRED_INT_DISTINCT_ID", distinctId);
        bundle.putInt("PARAM_REQUIRED_INT_PARENT_ID", parentId);
        bundle.putInt("PARAM_REQUIRED_INT_VERSION", version);
        bundle.putInt("PARAM_REQUIRED_BANNER_DISTINCT_ID", bannerDistinctId);
        // The page size is always 5 here, whatever the caller passes.
        bundle.putInt("PARAM_REQUIRED_INT_PAGER_SIZE", 5);
        ShowListWithBannerFragment fragment = new ShowListWithBannerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}

package com.syrimex.market.mainui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.util.List;

/**
 * 滚动到顶部工具类
 */
public final class ScrollToTopHelper {

    /**
     * 将子 Fragment 滚动到顶部的接口
     */
    public interface ScrollToTopTarget {
        /**
         * Implemented by child fragments that can return their content to the top.
         */
        void scrollToTop();
    }

    /**
     * 刷新回调的接口
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * 滚动子 Fragment 到顶部
     *
     * @param childFragmentManager 子 Fragment 的 FragmentManager
     */
    public static void scrollChildFragmentsToTop(FragmentManager childFragmentManager) {
        // Only children implementing ScrollToTopTarget that pass both the isResumed() and getUserVisibleHint() checks are
        // scrolled. A null or empty list is skipped.
        List<Fragment> fragments = childFragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment childFragment : fragments) {
                if (childFragment instanceof ScrollToTopTarget && childFragment.isResumed() && childFragment.getUserVisibleHint()) {
                    ((ScrollToTopTarget) childFragment).scrollToTop();
                }
            }
        }
    }

    /**
     * 滚动 Fragment 到顶部
     *
     * @param fragment 目标 Fragment
     */
    public static void scrollFragmentToTop(Fragment fragment) {
        // A fragment forwards to its children only when it passes the same isResumed() and getUserVisibleHint() checks
        // itself.
        if (fragment.isResumed() && fragment.getUserVisibleHint()) {
            scrollChildFragmentsToTop(fragment.getChildFragmentManager());
        }
    }

    /**
     * 滚动 AbsListView 到顶部
     *
     * @param view 目标 AbsListView
     */
    public static void scrollListToTop(AbsListView view) {
        // Null views are ignored by all of these helpers.
        if (view != null) {
            // setSelection(0) jumps to the first item without animation.
            view.setSelection(0);
        }
    }

    /**
     * 滚动 ScrollView 到顶部
     *
     * @param view 目标 ScrollView
     */
    public static void scrollViewToTop(ScrollView view) {
        if (view != null) {
            view.scrollTo(0, 0);
        }
    }

    /**
     * 滚动 WebView 到顶部
     *
     * @param view 目标 WebView
     */
    public static void scrollWebViewToTop(WebView view) {
        if (view != null) {
            view.scrollTo(0, 0);
        }
    }

    /**
     * 滚动 RecyclerView 到顶部
     *
     * @param view 目标 RecyclerView
     */
    public static void scrollRecyclerToTop(RecyclerView view) {
        if (view != null) {
            view.scrollToPosition(0);
        }
    }
}

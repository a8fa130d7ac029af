/*
 * Finds the PageRecord that events on a screen should be charged to. A class without
 * PageHistoryDisabled simply gets its own tracker's record. A class with it borrows one: first
 * from its parent (the parent activity, or the parent fragment and then the hosting activity)
 * unless ignoreLevel is 1. Then, unless ignoreLevel is 2, it tries a resumed, user-visible child
 * fragment that implements PageProvider, trying ViewPager pages before any other child.
 */
package com.syrimex.market.log;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.List;

public final class PageResolver {

    public static PageRecord resolveFromActivity(FragmentActivity activity, PageTracker pageTracker, int ignoreLevel) {
        if (!activity.getClass().isAnnotationPresent(PageHistoryDisabled.class)) {
            // pageTracker must be non-null on this path, whereas resolveFromFragment accepts null.
            return pageTracker.current;
        }

        PageRecord currentPage = null;

        if (ignoreLevel != 1) {
            Activity parent = activity.getParent();
            if (parent != null && parent instanceof PageProvider) {
                currentPage = ((PageProvider) parent).getPageRecord(2);
            }
        }

        if (ignoreLevel != 2 && currentPage == null) {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // With no child fragments the result is null, since no parent supplied a record.
            if (fragments == null || fragments.size() <= 0) {
                return currentPage;
            }
            // Fragments hosted by a ViewPager carry the "android:switcher:" tag
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                String tag = fragment.getTag();
                if (!TextUtils.isEmpty(tag) && tag.startsWith("android:switcher:") && fragment.isResumed() && fragment.getUserVisibleHint()
                        && fragment instanceof PageProvider) {
                    // The first matching ViewPager page ends this pass even if it returns null;
                    // the pass below then tries every visible provider.
                    currentPage = ((PageProvider) fragment).getPageRecord(1);
                    break;
                }
            }
            if (currentPage != null) {
                return currentPage;
            }
            for (Fragment fragment : fragments) {
                // Unlike the pass above, a provider returning null is skipped and the scan goes on
                // to the next fragment.
                if (fragment != null && fragment.isResumed() && fragment.getUserVisibleHint() && fragment instanceof PageProvider) {
                    currentPage = ((PageProvider) fragment).getPageRecord(1);
                    if (currentPage != null) {
                        return currentPage;
                    }
                }
            }
        }
        return currentPage;
    }

    public static PageRecord resolveFromFragment(Fragment fragment, PageTracker pageTracker, int ignoreLevel) {
        if (!fragment.getClass().isAnnotationPresent(PageHistoryDisabled.class)) {
            // A null tracker gives null.
            return pageTracker != null ? pageTracker.current : null;
        }

        PageRecord currentPage = null;

        if (ignoreLevel != 1) {
            // A parent fragment is asked before the hosting activity.
            Fragment parent = fragment.getParentFragment();
            if (parent != null && parent instanceof PageProvider) {
                currentPage = ((PageProvider) parent).getPageRecord(2);
            }
            if (currentPage == null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null && activity instanceof PageProvider) {
                    currentPage = ((PageProvider) activity).getPageRecord(2);
                }
            }
        }

        if (ignoreLevel != 2 && currentPage == null) {
            List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
            if (fragments == null || fragments.size() <= 0) {
                // Works as in the activity case, but over this fragment's child fragments.
                return currentPage;
            }
            for (Fragment f : fragments) {
                if (f == null) {
                    continue;
                }
                String tag = f.getTag();
                if (!TextUtils.isEmpty(tag) && tag.startsWith("android:switcher:") && f.isResumed() && f.getUserVisibleHint()
                        && f instanceof PageProvider) {
                    currentPage = ((PageProvider) f).getPageRecord(1);
                    break;
                }
            }
            if (currentPage != null) {
                return currentPage;
            }
            for (Fragment f : fragments) {
                if (f != null && f.isResumed() && f.getUserVisibleHint() && f instanceof PageProvider) {
                    currentPage = ((PageProvider) f).getPageRecord(1);
                    if (currentPage != null) {
                        return currentPage;
                    }
                }
            }
        }
        return currentPage;
    }

    public interface PageProvider {

        /**
         * Callers here pass 2 when asking a parent and 1 when asking a child, and treat a null
         * result as no record and keep searching.
         */
        PageRecord getPageRecord(int flags);
    }
}

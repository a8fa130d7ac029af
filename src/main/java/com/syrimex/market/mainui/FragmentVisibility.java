/*
 * Reports whether a fragment is visible by asking its VisibilityHost, and fans visibility changes
 * out to listeners. dispatchVisibility passes the given flag to each listener in the order they
 * were added.
 */
package com.syrimex.market.mainui;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("LongLogTag")
public final class FragmentVisibility {
    public boolean changed;
    public VisibilityHost host;
    private List<VisibilityListener> listeners;
    public Fragment fragment;
    public String tag;
    public static boolean debugEnabled;

    public interface VisibilityHost {
        void onShown();

        void onVisibilityUpdated(boolean currentVisibility, boolean oldVisibility);

        boolean isActive();

        void onChildVisibility(boolean visibleToUser);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public FragmentVisibility(Fragment fragment, VisibilityHost host) {
        this.fragment = fragment;
        this.host = host;
        // The fragment's simple class name is used as the tag only if debugEnabled is true when
        // this object is built; otherwise the tag stays null.
        this.tag = debugEnabled ? fragment.getClass().getSimpleName() : null;
    }

    public final void dispatchVisibility(boolean visible) {
        if (this.listeners != null && this.listeners.size() != 0) {
            for (VisibilityListener listener : this.listeners) {
                listener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * True while the host fragment is visible to the user.
     */
    public final boolean isUserVisible() {
        // Returns the host's isActive result, the same as isVisibleToUser; neither reads the
        // fragment.
        return host.isActive();
    }

    public final boolean isVisibleToUser() {
        return host.isActive();
    }

    /**
     * Reads the fragment directly: true only when it is resumed and its user-visible hint is set.
     */
    public final boolean isFragmentVisible() {
        return this.fragment.isResumed() && this.fragment.getUserVisibleHint();
    }

    public final void addListener(VisibilityListener visibilityListener) {
        // The list is created on the first add; before that, dispatchVisibility does nothing.
        if (this.listeners == null) {
            this.listeners = new LinkedList<>();
        }
        this.listeners.add(visibilityListener);
    }
}

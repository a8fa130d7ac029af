/*
 * Decides when a fragment's host should load data and when it should show it. It uses the public
 * flags on this object (loading, viewCreated, visibleToUser), set from outside, plus the host's
 * isViewReady. The strategy in loadController reads these flags and calls host.loadData or
 * host.showData. NormalLoadController acts at once, while DelayedLoadController waits 300 ms after
 * the fragment becomes visible and cancels the wait if it is hidden first. The constructor
 * installs the normal strategy, and assigning loadController switches strategy.
 */
package com.syrimex.market.mainui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syrimex.market.util.Logger;

public final class LazyLoadController {
    /**
     * While true, each strategy's onLoad skips loadData. No method here sets it, so it must be set
     * around the load from outside.
     */
    public boolean loading;
    public boolean dataLoaded;
    public boolean viewCreated;
    public boolean visibleToUser;
    public LoadController loadController;
    public String tag;
    public FragmentHost host;
    public static boolean debugEnabled;

    public interface FragmentHost {
        void onCreateView(View onCreateView, Bundle bundle);

        void onRestoreState(Bundle savedInstanceState, Bundle arguments);

        void onViewStateRestored(View view, Bundle bundle);

        int getLayoutResId();

        void loadData();

        void showData();

        /**
         * Both strategies treat true as ready to show and false as needing a load.
         */
        boolean isViewReady();
    }

    public static final class NormalLoadController implements LoadController {
        private LazyLoadController controller;

        public NormalLoadController(LazyLoadController lazyLoadController) {
            this.controller = lazyLoadController;
        }

        /**
         * When the view is created, a ready view is shown at once; otherwise a load starts unless
         * one is running.
         */
        @Override
        public final void onViewCreated() {
            if (this.controller.host.isViewReady()) {
                if (LazyLoadController.debugEnabled) {
                    Logger.debug(getControllerName(), this.controller.tag + ". perform onShowData. viewCreated");
                }
                this.controller.host.showData();
                return;
            }
            onLoad("viewCreated");
        }

        @Override
        public final void onLoad(String reason) {
            if (!this.controller.loading) {
                if (LazyLoadController.debugEnabled) {
                    Logger.debug(getControllerName(), this.controller.tag + ". perform onLoadData. " + reason);
                }
                this.controller.host.loadData();
            } else if (LazyLoadController.debugEnabled) {
                Logger.warn(getControllerName(), this.controller.tag + ". can't perform onLoadData, because loading. " + reason);
            }
        }

        /**
         * Loads only when visible and not ready; a visible fragment whose view is already ready
         * gets nothing here.
         */
        @Override
        public final void onVisibleToUser() {
            if (this.controller.visibleToUser && !this.controller.host.isViewReady()) {
                onLoad("visibleToUser");
            }
        }

        /**
         * The normal strategy shows whenever the view exists, whether or not the fragment is
         * visible; the debug branch only adds logging.
         */
        @Override
        public final void onShow(String reason) {
            if (!this.controller.viewCreated) {
                if (LazyLoadController.debugEnabled) {
                    Logger.warn(getControllerName(), this.controller.tag + ". can't perform onShowData, because view not created. " + reason);
                }
            } else if (LazyLoadController.debugEnabled) {
                Logger.debug(getControllerName(), this.controller.tag + ". perform onShowData. " + reason);
                this.controller.host.showData();
            } else {
                this.controller.host.showData();
            }
        }

        @Override
        public final String getControllerName() {
            return "NormalLifecycleController";
        }
    }

    public interface LoadController {
        String getControllerName();

        void onLoad(String reason);

        void onShow(String reason);

        void onViewCreated();

        void onVisibleToUser();
    }

    public static final class DelayedLoadController implements LoadController, Runnable {
        /**
         * Set when the view was created before the host was ready, so that becoming visible later
         * schedules a show.
         */
        private boolean showPending;
        private boolean taskScheduled;
        private Handler handler;
        private boolean pendingLoad;
        private LazyLoadController controller;

        public DelayedLoadController(LazyLoadController lazyLoadController) {
            this.controller = lazyLoadController;
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public final void onViewCreated() {
            if (this.controller.host.isViewReady()) {
                if (LazyLoadController.debugEnabled) {
                    Logger.debug(getControllerName(), this.controller.tag + ". perform onShowData. viewCreated");
                }
                this.controller.host.showData();
                this.showPending = false;
                return;
            }
            this.showPending = true;
        }

        /**
         * Visible and not ready schedules a load; visible with a pending show schedules a show,
         * both after 300 ms. Hidden cancels any scheduled task, so visibility shorter than 300 ms
         * causes no work.
         */
        @Override
        public final void onVisibleToUser() {
            if (this.controller.visibleToUser) {
                if (!this.controller.host.isViewReady()) {
                    if (LazyLoadController.debugEnabled) {
                        Logger.debug(getControllerName(), this.controller.tag + ". delay perform loadData in visibleToUser");
                    }
                    this.pendingLoad = true;
                    // Becoming visible again before the first run can queue this runnable twice.
                    // The first run clears taskScheduled, so the second run returns at once.
                    this.handler.postDelayed(this, 300);
                    this.taskScheduled = true;
                    return;
                } else if (this.showPending) {
                    if (LazyLoadController.debugEnabled) {
                        Logger.debug(getControllerName(), this.controller.tag + ". delay perform showData in visibleToUser");
                    }
                    this.pendingLoad = false;
                    this.handler.postDelayed(this, 300);
                    this.taskScheduled = true;
                    return;
                } else {
                    return;
                }
            }
            if (this.taskScheduled) {
                if (LazyLoadController.debugEnabled) {
                    Logger.warn(getControllerName(), this.controller.tag + ". cancel " + (this.pendingLoad ? "load" : "show") + " task in hiddenToUser");
                }
                this.handler.removeCallbacks(this);
                this.taskScheduled = false;
            }
        }

        @Override
        public final void run() {
            // A run that arrives after cancellation, or after an earlier run already acted, does
            // nothing.
            if (!this.taskScheduled) {
                return;
            }
            if (this.pendingLoad) {
                onLoad("delayTask");
            } else {
                onShow("delayTask");
            }
            this.taskScheduled = false;
        }

        @Override
        public final void onLoad(String reason) {
            if (!this.controller.loading) {
                if (LazyLoadController.debugEnabled) {
                    Logger.debug(getControllerName(), this.controller.tag + ". perform onLoadData. " + reason);
                }
                this.controller.host.loadData();
            } else if (LazyLoadController.debugEnabled) {
                Logger.warn(getControllerName(), this.controller.tag + ". can't perform onLoadData, because loading. " + reason);
            }
        }

        /**
         * Unlike the normal strategy, showing also needs visibleToUser. A blocked show leaves
         * showPending set for the next visible change.
         */
        @Override
        public final void onShow(String reason) {
            if (!this.controller.viewCreated) {
                if (LazyLoadController.debugEnabled) {
                    Logger.warn(getControllerName(), this.controller.tag + ". can't perform onShowData, because view not created. " + reason);
                }
            } else if (!this.controller.visibleToUser) {
                if (LazyLoadController.debugEnabled) {
                    Logger.warn(getControllerName(), this.controller.tag + ". can't perform onShowData, because no visible to user. " + reason);
                }
            } else if (LazyLoadController.debugEnabled) {
                Logger.debug(getControllerName(), this.controller.tag + ". perform onShowData. " + reason);
                this.controller.host.showData();
                this.showPending = false;
            } else {
                this.controller.host.showData();
                this.showPending = false;
            }
        }

        @Override
        public final String getControllerName() {
            return "DelayLifecycleController";
        }
    }

    public LazyLoadController(Fragment fragment, FragmentHost host) {
        // For a fragment class named Foo with hashCode 31, the tag is "Foo@1f". The tag is always
        // built, whether or not debugging is on.
        tag = fragment.getClass().getSimpleName() + "@" + Integer.toHexString(fragment.hashCode());
        this.host = host;
        this.loadController = new NormalLoadController(this);
    }
}

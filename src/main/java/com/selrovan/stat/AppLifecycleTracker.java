/*
 * Counts the app's activities through the Application lifecycle callbacks and tells registered
 * finish listeners when the last created activity is destroyed. Listeners are added and removed
 * through static methods guarded by one lock, and the same lock is held while they are notified.
 * The counts only mean something once this instance has been registered as lifecycle callbacks,
 * which InitProvider does.
 */
package com.selrovan.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();

    private final Object lock = new Object();

    /**
     * This list is created lazily on the first add, so null and empty both mean there are no
     * listeners.
     */
    private LinkedList<AppFinishListener> finishListeners;

    static void addFinishListener(AppFinishListener listener) {
        synchronized (INSTANCE.lock) {
            if (INSTANCE.finishListeners == null) {
                INSTANCE.finishListeners = new LinkedList<>();
            }
            INSTANCE.finishListeners.add(listener);
        }
    }

    static void removeFinishListener(AppFinishListener listener) {
        synchronized (INSTANCE.lock) {
            if (INSTANCE.finishListeners != null) {
                if (!INSTANCE.finishListeners.isEmpty()) {
                    INSTANCE.finishListeners.remove(listener);
                }
            }
        }
    }


    private int createdCount;
    private int resumedCount;
    private int startedCount;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Example: creating two activities gives 2. Destroying one leaves 1, and nothing fires.
        // Destroying the second reaches 0, and each listener's onAppFinished runs in the order
        // added while the lock is held.
        createdCount--;
        if (createdCount == 0) {
            synchronized (lock) {
                if (finishListeners != null) {
                    if (!finishListeners.isEmpty()) {
                        for (AppFinishListener listener : finishListeners) {
                            listener.onAppFinished();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    interface AppFinishListener {
        void onAppFinished();
    }

    private AppLifecycleTracker() {
    }
}

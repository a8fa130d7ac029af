package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Stand-in for the swipe-back library's activity helper
 * (me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper): makes the window see-through and puts
 * the activity's content into a SwipeBackLayout. Written from this project's callers.
 */
public class SwipeBackActivityHelper {
    private final Activity activity;
    /** The swipe layout. */
    public SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Called in onCreate. */
    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    /** Called in onPostCreate. */
    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }
}

package me.imid.swipebacklayout.lib.a;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Stand-in for the swipe-back library's activity helper
 * (me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper): makes the window see-through and puts
 * the activity's content into a SwipeBackLayout. Written from this project's callers.
 */
public class a {
    private final Activity activity;
    /** The swipe layout. */
    public SwipeBackLayout b;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** Called in onCreate. */
    public void a() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        b = new SwipeBackLayout(activity);
    }

    /** Called in onPostCreate. */
    public void b() {
        b.attachToActivity(activity);
    }
}

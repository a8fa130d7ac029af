package com.syrimex.market.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovan.stat.InitProvider;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.widget.HintView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import marketstub.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the program the way the launcher does (or with a given intent), against the market server
 * stand-in, and follows the activities it starts: for each screen it prints the visible text and
 * saves a PNG under target/screens. Used by the README's start command and by the start test.
 */
public final class ProgramStart {
    public final List<Activity> screens = new ArrayList<Activity>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    public final List<String> texts = new ArrayList<String>();
    /**
     * How long a test waits at most for the state it goes on to check: only a broken job takes this
     * long, however busy the machine is. The waits are on the wall clock.
     */
    public static final long BOUND_MILLIS = 120000;
    private final boolean print;
    private MarketServer server;

    public ProgramStart(boolean print) {
        this.print = print;
    }

    public MarketServer server() {
        return server;
    }

    /**
     * Starts the market server stand-in and points the app's own settings at it: the host setting,
     * and the developer option that turns HTTPS off (the stand-in speaks plain HTTP on loopback).
     */
    public ProgramStart serve() throws java.io.IOException {
        server = MarketServer.start(0);
        ApiUrls.hostOverride = server.host();
        Application app = RuntimeEnvironment.getApplication();
        DeveloperOptions.setBooleanOption(app, DeveloperOptions.KEY_BOOLEAN_HTTPS_ENABLED, false);
        // As the system does at process start: the manifest's start-up provider (the stat library).
        Robolectric.setupContentProvider(InitProvider.class, "com.syrimex.market.stat.init");
        // The emulated device's storage: 8 GB, half of it free (Robolectric reports 0 otherwise).
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
                app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null), app.getExternalCacheDir()}) {
            if (dir != null) {
                ShadowStatFs.registerStats(dir, 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
            }
        }
        return this;
    }

    /** Closes the screens it opened, newest first, then stops the server. */
    public void stop() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // A screen that already finished itself is past these steps.
            }
        }
        controllers.clear();
        if (server != null) {
            server.stop();
        }
    }

    /** The launcher intent of the manifest, or the intent the system properties describe. */
    public static Intent intentFromProperties() {
        Application app = RuntimeEnvironment.getApplication();
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        String component = System.getProperty("start.component", "");
        String extras = System.getProperty("start.extras", "");
        Intent intent;
        if (action.isEmpty() && data.isEmpty() && component.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(action.isEmpty() ? Intent.ACTION_VIEW : action);
            if (!data.isEmpty()) {
                intent.setData(Uri.parse(data));
            }
            if (!component.isEmpty()) {
                intent.setComponent(new ComponentName(app.getPackageName(),
                        component.startsWith(".") ? app.getPackageName() + component : component));
            }
        }
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    /** Opens the activity the intent names, then each one it starts, up to maxScreens. */
    public Activity run(Intent intent, int maxScreens, long settleMillis) throws Exception {
        warmUpGraphics();
        Activity current = null;
        Intent next = intent;
        while (next != null && screens.size() < maxScreens) {
            current = launch(next);
            // The last screen settles the whole time, whatever else it starts.
            next = settle(current, settleMillis, screens.size() < maxScreens);
            show(current);
        }
        return current;
    }

    /**
     * Opens the activity the intent names, then each one it starts, up to maxScreens, until the
     * state holds (it may read {@link #current()}) and the screen has settled (below); fails after
     * BOUND_MILLIS. Returns the newest screen.
     */
    public Activity run(Intent intent, int maxScreens, BooleanSupplier ready) throws Exception {
        warmUpGraphics();
        launch(intent);
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + BOUND_MILLIS; ; ) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && print) {
                System.out.println("-- started " + started);
            }
            if (started != null && screens.size() < maxScreens) {
                show(current());
                launch(started);
            } else if (settled(current()) && ready.getAsBoolean()) {
                show(current());
                return current();
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("not ready within " + BOUND_MILLIS + " ms on:\n" + show(current()));
            }
        }
    }

    /** Whether no list hint is going from the screen (a closing screen counts as settled). */
    public static boolean settled(Activity screen) {
        View window = screen.getWindow().getDecorView();
        return screen.isFinishing() || !hintFading(window);
    }

    /**
     * Whether a list hint (HintView) under the view is still going: hidden (its status none) but waiting out its
     * least loading time, or fading out. Until it is gone it covers the list and takes its taps.
     */
    private static boolean hintFading(View view) {
        if (view instanceof HintView) {
            return view.isShown() && (((HintView) view).getStatus() == HintView.STATUS_NONE
                    || view.getAnimation() != null && !view.getAnimation().hasEnded());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hintFading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The newest screen opened. */
    public Activity current() {
        return screens.get(screens.size() - 1);
    }

    /**
     * Lets the main looper and the background work run until the state holds and the newest screen
     * has settled (above); fails after BOUND_MILLIS.
     */
    public void until(BooleanSupplier state, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + BOUND_MILLIS; !((screens.isEmpty() || settled(current())) && state.getAsBoolean()); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached within " + BOUND_MILLIS + " ms");
            }
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Loads Robolectric's native graphics on the test's own thread: loaded first from one of the
     * app's worker threads (an image decode), its JNI set-up can't find the JDK's classes.
     */
    private static void warmUpGraphics() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        new Canvas(bitmap).drawColor(0xff000000);
        java.nio.FloatBuffer.allocate(1);
    }

    private Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String className;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity answers " + intent);
            }
            className = info.activityInfo.name;
            intent.setClassName(app, className);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        screens.add(controller.get());
        return controller.get();
    }

    /** Lets the main looper and the background work run; returns the next started activity, if any. */
    public Intent settle(Activity activity, long millis) throws InterruptedException {
        return settle(activity, millis, true);
    }

    private Intent settle(Activity activity, long millis, boolean stopOnStart) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        Intent first = null;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && print) {
                System.out.println("-- started " + started);
            }
            if (started != null && first == null) {
                first = started;
                if (stopOnStart) {
                    return started;
                }
            }
        }
        return first;
    }

    /** Prints the visible text of the screen and saves its PNG. */
    public String show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        texts.add(text.toString());
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s", screens.size(), activity.getClass().getSimpleName());
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // Lay out what was bound since the last pass, so the picture matches the text.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        if (print) {
            System.out.println("== screen " + name + " (" + activity.getClass().getName() + ") ==");
            System.out.print(text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

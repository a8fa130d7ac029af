package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.AppDirs;
import com.syrimex.market.R;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.fragment.InInternalAppListFragment;
import com.syrimex.market.fragment.InSDCardAppListFragment;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.start.NoWallpaper;
import com.syrimex.market.start.ProgramStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Local apps: backup, uninstall, move, app chooser and the game shortcut page, on installed packages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NoWallpaper.class)
public class ScreenLocalAppsTest {
    private final ProgramStart program = new ProgramStart(false);
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /** Installs the stand-in's package of one app version, as the system installer would. */
    private PackageInfo install(String pkg, int versionCode) throws Exception {
        File apk = new File(context.getCacheDir(), pkg + "-" + versionCode + ".apk");
        try (InputStream in = new URL("http://" + ApiUrls.hostOverride + "/apk/" + apk.getName()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
        // Its launcher activity, so the app can be opened.
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = info.activities[0];
        main.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
        return info;
    }

    /** Whether the view shows whole once the window is drawn (a pager slides as it draws). */
    private static boolean whole(Activity screen, View view) {
        View window = screen.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect shown = new Rect();
        return view != null && view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** The list row (a direct child of the list) that shows the text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void backupCopiesAnAppAsApkAndPacksOneWithDataAsXpk() throws Exception {
        install("com.example.starrunner", 230);
        install("com.example.puzzlegarden", 31);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.puzzlegarden/main.31.obb");
        data.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[]{1, 2, 3});
        }

        // As the Manage tab's backup entry opens it; the installed apps load in the background.
        // The page lists the installed apps, whether the scan ends before or after the pager makes it.
        Activity backup = program.run(new Intent(context, AppBackupActivity.class), 1, () -> {
            android.widget.ListView list = program.current().findViewById(R.id.list_canBackupFragment_content);
            return list != null && list.getAdapter() != null;
        });

        // "Back up all" reads on its grey button until apps are picked, and on its skin button after.
        ScreenViews.assertReads(backup, "Back up all");
        ScreenViews.tap(backup, backup.findViewById(R.id.image_canBackupFragment_selectAll));
        ScreenViews.tap(backup, ScreenViews.assertReads(backup, "Back up all(3)"));
        File dir = AppDirs.getBackupDir(context);
        File apk = new File(dir, "com.example.starrunner.230.apk");
        File xpk = new File(dir, "com.example.puzzlegarden.31.xpk");
        long apkLength = new File(context.getCacheDir(), "com.example.starrunner-230.apk").length();
        program.until(() -> apk.length() == apkLength && xpk.exists(), "the backup's files");
        assertEquals(apkLength, apk.length());
        assertTrue(xpk.exists());
        // The lists reload after the backup: the first app by name, installed and backed up.
        ViewGroup backedUp = backup.findViewById(R.id.list_haveBackupFragment_content);
        program.until(() -> row(backedUp, "Puzzle Garden") != null && row(backedUp, "Star Runner") != null, "the backed-up list");
        String text = program.show(backup);
        assertTrue(text, text.indexOf("Puzzle Garden") != text.lastIndexOf("Puzzle Garden"));
        assertFalse(new File(dir, "com.example.puzzlegarden.31.apk").exists());

        // On the Backed up tab, a tapped row opens its buttons; "File path" tells where the file is.
        ScreenViews.tap(backup, ScreenViews.find(backup.getWindow().getDecorView(), "Backed up"));
        ScreenViews.until(program, backup, () -> whole(backup, row(backedUp, "Star Runner")), "the Backed up tab");
        View row = row(backedUp, "Star Runner");
        program.show(backup);
        ScreenViews.tap(backup, row);
        ScreenViews.until(program, backup, () -> whole(backup, row.findViewById(R.id.text_appBackupItem_viewFilePath)), "the row's buttons");
        program.show(backup);
        // Each button's pill is drawn whole at its own size.
        for (int id : new int[] {R.id.text_appBackupItem_action, R.id.text_appBackupItem_viewFilePath}) {
            View button = row.findViewById(id);
            assertEquals(button.getWidth(), button.getBackground().getCurrent().getBounds().width());
        }
        // Star Runner is installed at the backed-up version: its button opens it.
        TextView action = row.findViewById(R.id.text_appBackupItem_action);
        assertEquals("Open", action.getText().toString());
        ScreenViews.tap(backup, action);
        assertEquals("com.example.starrunner", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        ScreenViews.tap(backup, row.findViewById(R.id.text_appBackupItem_viewFilePath));
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialogContent_message);
        assertTrue(path.getText().toString(), path.getText().toString().endsWith("com.example.starrunner.230.apk"));
    }

    @Test
    public void uninstallListsInstalledAppsAndHandsThePackageToTheSystem() throws Exception {
        PackageInfo installed = install("com.example.starrunner", 230);
        install("com.example.puzzlegarden", 31);
        // Puzzle Garden keeps a data pack under Android/obb.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.puzzlegarden/main.31.obb");
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), new byte[]{1, 2, 3});
        // The app's start-up sync records the installed packages.
        DownloadManager2.initLocalAppsAndCheckUpdate(context, false, null);
        program.until(() -> LocalAppObservers.isRecorded(context, "com.example.starrunner"), "the installed app's record");

        Activity uninstall = program.run(new Intent(context, AppUninstallActivity.class), 1,
                () -> row(program.current().findViewById(R.id.list_appUninstall_list), "Star Runner") != null);
        ViewGroup list = uninstall.findViewById(R.id.list_appUninstall_list);
        View row = row(list, "Star Runner");
        assertNotNull(program.texts.get(0), row);
        // Only the app with a data pack shows its mark, drawn so that it stands out from the row.
        assertEquals(View.GONE, row.findViewById(R.id.image_itemAppUninstall_dataPack).getVisibility());
        ImageView mark = row(list, "Puzzle Garden").findViewById(R.id.image_itemAppUninstall_dataPack);
        assertNotNull("the data-pack mark has no image", mark.getDrawable());
        ScreenViews.assertReads(uninstall, mark, ((BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(8, 8));
        // The row reads its apk's size (no data folder adds to it).
        assertEquals(android.text.format.Formatter.formatFileSize(context, new File(installed.applicationInfo.sourceDir).length()),
                ((TextView) row.findViewById(R.id.text_itemAppUnistall_size)).getText().toString());
        TextView button = row.findViewById(R.id.button_itemAppUnistall_unistall);
        ScreenViews.assertReads(uninstall, button, button.getCurrentTextColor());
        ScreenViews.tap(uninstall, button);
        program.show(uninstall);
        Intent system = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, system.getAction());
        assertEquals("package:com.example.starrunner", system.getDataString());
    }

    @Test
    public void appChooserSearchesAndHandsTheChosenAppBack() throws Exception {
        // As the comment editor's "add app" button opens it (no group).
        Activity chooser = program.run(AppChooserActivity.createIntent(context), 1,
                () -> program.current().findViewById(R.id.edittext_appChooseSearch_edit).isShown());
        // The empty field says what to type, readably.
        EditText field = chooser.findViewById(R.id.edittext_appChooseSearch_edit);
        assertEquals(chooser.getString(R.string.hint_search), String.valueOf(field.getHint()));
        ScreenViews.assertReads(chooser, field, field.getCurrentHintTextColor());
        field.setText("puzzle");
        ViewGroup list = chooser.findViewById(R.id.listview_appChooseSearch_list);
        program.until(() -> row(list, "Puzzle Garden") != null, "the search's result");
        row(list, "Puzzle Garden").findViewById(R.id.text_chooseAppItem_confirm).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        AppInfo chosen = (AppInfo) shadowOf(chooser).getResultIntent().getSerializableExtra("asset");
        assertEquals("com.example.puzzlegarden", chosen.category);
    }

    private static ViewGroup listOf(Activity activity, Class<?> fragment) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.list_listFragment_content);
            }
        }
        return null;
    }

    /** Whether a list's loading hint still covers it. */
    private static boolean loading(Activity screen) {
        return ScreenViews.find(screen.getWindow().getDecorView(), screen.getString(R.string.hint_loading)) != null;
    }

    @Test
    public void moveOpensTheSystemPageAndTheListsFollowTheMoveOnReturn() throws Exception {
        PackageInfo info = install("com.example.starrunner", 230);
        // As its manifest would say: the app may be moved.
        info.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        shadowOf(context.getPackageManager()).installPackage(info);

        ActivityController<AppMoveHouseActivity> controller =
                Robolectric.buildActivity(AppMoveHouseActivity.class, new Intent(context, AppMoveHouseActivity.class)).setup();
        Activity move = controller.get();
        program.until(() -> listOf(move, InInternalAppListFragment.class) != null && !loading(move)
                && row(listOf(move, InInternalAppListFragment.class), "Star Runner") != null, "the internal list");
        program.show(move);
        View row = row(listOf(move, InInternalAppListFragment.class), "Star Runner");
        assertNotNull(row);
        ScreenViews.tap(move, ScreenViews.assertReads(move, move.getString(R.string.move_to_sdcard)));
        Intent system = shadowOf(context).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.example.starrunner", system.getDataString());

        // The user moves it to the SD card on the system page and comes back: both lists reload.
        info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
        controller.pause().resume().postResume();
        program.until(() -> ScreenViews.find(move.getWindow().getDecorView(), move.getString(R.string.hint_inInternalAppList_empty)) != null
                && !loading(move) && row(listOf(move, InSDCardAppListFragment.class), "Star Runner") != null, "both lists reloaded");
        String text = program.show(move);
        assertTrue(text, text.contains(move.getString(R.string.hint_inInternalAppList_empty)));
        assertNotNull(row(listOf(move, InSDCardAppListFragment.class), "Star Runner"));
        controller.pause().stop().destroy();
    }

    @Test
    public void gameShortcutLinkRecommendsTheGamesNotInstalled() throws Exception {
        PackageInfo installed = install("com.example.starrunner", 230);
        // As on SDK 35, the installed game's icon is an adaptive one. The package manager's stand-in hands
        // every caller this one drawable, where a phone's gives each its own, and the icon loader draws
        // on several threads at once: one of them at a time draws it (else the native canvas crashed).
        shadowOf(context.getPackageManager()).setApplicationIcon(installed.packageName,
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)) {
                    @Override
                    public synchronized void draw(Canvas canvas) {
                        super.draw(canvas);
                    }

                    @Override
                    protected synchronized void onBoundsChange(Rect bounds) {
                        super.onBoundsChange(bounds);
                    }
                });
        // The app's start-up sync records the installed packages.
        DownloadManager2.initLocalAppsAndCheckUpdate(context, false, null);
        program.until(() -> LocalAppObservers.isRecorded(context, installed.packageName), "the installed app's record");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://gameShortcut"));
        Activity shortcut = program.run(link.setClass(context, GameShortcutActivity.class), 1,
                () -> ((GridView) program.current().findViewById(R.id.grid_shortcutGame_recommendList)).getAdapter() != null);
        GridView games = shortcut.findViewById(R.id.grid_shortcutGame_recommendList);
        // List 9015 of the stand-in holds four released games; the installed one is left out.
        assertEquals(3, games.getAdapter().getCount());
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            assertNotEquals(installed.packageName, ((AppInfo) games.getAdapter().getItem(i)).category);
        }
        // Each shows its icon.
        ImageView icon = (ImageView) games.getChildAt(0).findViewById(R.id.img);
        ScreenViews.until(program, shortcut, () -> icon.getDrawable() instanceof BitmapDrawable, "no game icon");
        // The installed game is listed with its gift corner; a tap on it offers its gift.
        View game = ScreenViews.waitFor(program, shortcut, "Star Runner");
        ScreenViews.until(program, shortcut, () -> shortcut.findViewById(R.id.shortcut_giftcorner).isShown(), "no gift corner");
        assertNotNull(((ImageView) shortcut.findViewById(R.id.shortcut_giftcorner)).getDrawable());
        ScreenViews.tap(shortcut, game);
        assertNotNull(ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shortcut.getString(R.string.title_shortcut_dialog_gift)));
        assertNotNull(ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Star Runner has gifts"));
    }

    @Test
    public void gameShortcutsSecondPageShowsItsGameWholeAndOpensTopWorks() throws Exception {
        Activity shortcut = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://gameShortcut"))
                .setClass(context, GameShortcutActivity.class), 1,
                () -> ((GridView) program.current().findViewById(R.id.grid_shortcutGame_recommendList)).getAdapter() != null);
        // As a swipe does: the second page shows one game, its icon loaded.
        ((ViewPager) shortcut.findViewById(R.id.viewpager_shortcut_content)).setCurrentItem(1, false);
        ImageView icon = shortcut.findViewById(R.id.iv_shortcut_god_app_icon);
        ScreenViews.until(program, shortcut, () -> icon.getDrawable() instanceof BitmapDrawable, "no app icon");
        program.show(shortcut);
        // Its download button takes the tap: the arrow that stands for it gives way.
        ScreenViews.tap(shortcut, shortcut.findViewById(R.id.downloadButton_shortcut_god_download));
        assertFalse(shortcut.findViewById(R.id.iv_shortcut_god_download).isShown());
        TextView title = shortcut.findViewById(R.id.text_shortcut_god_title);
        String first = title.getText().toString();
        ScreenViews.tap(shortcut, ScreenViews.assertReads(shortcut, "Change"));
        assertNotEquals(first, title.getText().toString());
        // The loading hint over the switch fades, then the next game's icon shows.
        ScreenViews.until(program, shortcut, () -> !shortcut.findViewById(R.id.hint_shortcut_god_hint).isShown()
                && icon.getDrawable() instanceof BitmapDrawable, "the next game does not show");
        ScreenViews.tap(shortcut, ScreenViews.assertReads(shortcut, "More works"));
        assertEquals(GodWorksActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
    }
}

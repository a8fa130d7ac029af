/*
 * Splash screen that applies a pending night-mode switch, records version state on start, shows a
 * base or advert fragment, and then opens MainActivity. The jump runs on a main-thread Handler
 * posting SplashJumpTask after delayMillis. It is scheduled only while the page is resumed and is
 * cancelled in onPause, so the full delay restarts on each resume. SplashAdvertManager callbacks
 * may swap in the advert fragment and reset the delay. onSplashFinish launches mainIntent, which
 * carries any extra added by an advert click.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.BaseActivity;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.feature.nightmode.NightModeUtil;
import com.syrimex.market.feature.splash.SplashAdvertListener;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.fragment.GetGpuTypeFragment;
import com.syrimex.market.fragment.SplashAdvertFragment;
import com.syrimex.market.fragment.SplashBaseFragment;
import com.syrimex.market.fragment.SplashInitFragment;
import com.syrimex.market.log.PageName;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.FileUtil;

import java.lang.ref.WeakReference;

@PageName(value = "Splash")
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.DARK)
public class SplashActivity extends BaseActivity implements SplashAdvertListener,
        SplashAdvertFragment.OnSplashAdvertListener {

    /**
     * Delay before the automatic jump, in milliseconds; 2000 unless an advert supplies its own
     * duration.
     */
    private int delayMillis = 2000;
    /**
     * Gates scheduleJump so no jump is posted while the page is not in the foreground.
     */
    private boolean resumed;
    private boolean autoJump = true;
    private Handler handler;
    private Runnable jumpTask;
    /**
     * Built in onCreate; onAdvertClick adds extras to it before it is launched.
     */
    private Intent mainIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getBaseContext();
        // The pending switch is applied before super.onCreate. Both keys are removed whenever
        // night mode is supported, so a stored switch is applied at most once.
        if (NightModeUtil.isSupported(context)) {
            if (PrefsHelper.getBoolean2(context, null, "KEY_NIGHTMODE_SWITCH_TEMP", false)) {
                // 32: 夜间模式, 16: 日间模式
                FeatureSwitch.setNightMode(context, PrefsHelper.getBoolean2(context, null, "KEY_NIGHTMODE", false)
                        ? 32
                        : 16);
            }
            PrefsHelper.removeKeys(context, null, new String[]{"KEY_NIGHTMODE_SWITCH_TEMP"});
            PrefsHelper.removeKeys(context, null, new String[]{"KEY_NIGHTMODE"});
        }
        super.onCreate(savedInstanceState);
        mainIntent = new Intent(this, MainActivity.class);
        SkinManager.init(getBaseContext());

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_splash);

        // 记录版本号，判断是否是首次安装后启动
        context = getBaseContext();
        boolean firstStarted;
        // A stored value of 0 means no version was recorded, which is treated as a fresh install.
        int lastVersionCode = PrefsHelper.migrateInt(context, "selrovan_versioncode", 0);
        // Fresh install: store 33030500, set first_started true, turn the feature guide off, and
        // report firstStarted true.
        if (lastVersionCode == 0) {
            firstStarted = true;
            PrefsHelper.putInt(context, null, "selrovan_versioncode", 33030500);
            PrefsHelper.putBoolean(context, null, "first_started", true);
            PrefsHelper.putBoolean(context, null, "show_feature_guide", false);
        } else {
            // Upgrade from a lower stored value: first_started pref is true, but firstStarted is
            // false. The file cache and the packages_info prefs are wiped.
            if (lastVersionCode < 33030500) {
                firstStarted = false;
                PrefsHelper.putInt(context, null, "selrovan_versioncode", 33030500);
                PrefsHelper.putBoolean(context, null, "first_started", true);
                PrefsHelper.putBoolean(context, null, "show_feature_guide", false);
                FileUtil.clearCache(context);
                // 清空 packages_info 缓存
                SharedPreferences.Editor editor = PrefsHelper.getPrefs(context, "packages_info").edit();
                editor.clear();
                editor.apply();

                // The thresholds are nested: a value at or below 30037586 also meets the 30046684
                // check, so such an upgrade also logs out. Auto delete is switched on if it was
                // off; if it was already on, is_set_auto_delete is recorded instead.
                if (lastVersionCode <= 30037586) {
                    // 开启安装完成后自动删除安装包
                    if (!PrefsHelper.getBoolean2(context, null, "checkbox_install_complete_auto_delete", false)) {
                        PrefsHelper.putBoolean(context, null, "checkbox_install_complete_auto_delete", true);
                    } else {
                        PrefsHelper.putBoolean(context, null, "is_set_auto_delete", true);
                    }
                }
                if (lastVersionCode <= 30046684) {
                    AccountManager.logout(context);
                }
            } else {
                // Stored value already 33030500 or higher: nothing is migrated, and first_started
                // is false.
                firstStarted = false;
                PrefsHelper.putBoolean(context, null, "first_started", false);
            }
        }
        // True only on a fresh install; onAdvertChanged checks it, so no advert is shown on that
        // start.
        AppInitializer.initialized = firstStarted;

        handler = new Handler(Looper.getMainLooper());
        // The task holds the activity weakly, so a pending post does not keep a finished page
        // alive.
        jumpTask = new SplashJumpTask(this);

        // The base fragment is the default content; the advert fragment may replace it in the same
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_splash_content, new SplashBaseFragment()).commit();
        delayMillis = 2000;

        // -1 means no GPU type has been saved yet, so the probe fragment is added;
        // SplashInitFragment is added every time.
        if (GetGpuTypeFragment.getSavedGpuType(this) == -1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_splash_getGpu, new GetGpuTypeFragment()).commit();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.frame_splash_getGpu, new SplashInitFragment()).commit();
        // Registers for later advert changes, then calls onAdvertChanged once directly.
        SplashAdvertManager advertManager = SplashAdvertManager.getInstance(this);
        advertManager.addListener(this);
        // The advert an earlier start cached shows now; a newer one replaces it once fetched.
        onAdvertChanged(advertManager);
    }

    /**
     * Each resume posts a fresh full-length jump.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        scheduleJump();
    }

    /**
     * Cancelling here means leaving and returning restarts the whole delay.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        cancelJump();
    }

    @Override
    public final void onAdvertChanged(SplashAdvertManager advertManager) {
        // commitAllowingStateLoss lets the swap commit even if the callback arrives after state
        // has been saved.
        if (!AppInitializer.initialized && !isDestroyed() && advertManager.canShowAdvert()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_splash_content, new SplashAdvertFragment()).commitAllowingStateLoss();
            // The advert sets its own display time, e.g. duration 5 gives 5000 ms, and the
            // timer restarts.
            delayMillis = advertManager.advert.duration * 1000;
            // If this runs in onCreate before resume, nothing is posted yet; onResume then
            // schedules with the new delay.
            scheduleJump();
        }
    }

    /**
     * Cancels first, so at most one jump task is pending.
     */
    private void scheduleJump() {
        cancelJump();
        if (autoJump && resumed) {
            handler.postDelayed(jumpTask, delayMillis);
        }
    }

    private void cancelJump() {
        // Guards calls made before onCreate has assigned the handler and task.
        if (jumpTask != null && handler != null) {
            handler.removeCallbacks(jumpTask);
        }
    }

    @Override
    public final void onAdvertClick(String intentString) {
        mainIntent.putExtra(intentString, true);
    }

    /**
     * Reached from the jump task or the advert fragment; cancelling first stops the other path
     * from launching a second time.
     */
    @Override
    public final void onSplashFinish() {
        cancelJump();
        startActivity(mainIntent);
        finish();
    }

    private static final class SplashJumpTask implements Runnable {

        private WeakReference<SplashActivity> activityRef;

        SplashJumpTask(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        /**
         * Skips the jump if the activity has been collected or is already finishing.
         */
        @Override
        public final void run() {
            SplashActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onSplashFinish();
            }
        }
    }
}

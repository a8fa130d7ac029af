/*
 * Keeps the current splash advert in shared preferences and its image in a private files folder,
 * refreshes both from the server, and decides whether the advert may be shown. addListener starts
 * a refresh: the fetched advert, or a developer-option test advert, is compared with the stored
 * JSON and stored if it changed, and its image is downloaded and written to the cache file. The
 * refreshing flag lets only one refresh run at a time, and every end of a refresh clears the
 * listener list. canShowAdvert checks the stored advert, its time window, the skip and image-saved
 * flags and the cache file before allowing display.
 */
package com.syrimex.market.feature.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.R;
import com.syrimex.market.feature.debug.BrowserJumpSwitchItem;
import com.syrimex.market.feature.debug.DeveloperOptions;
import com.syrimex.market.feature.debug.SplashAdvertItem;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SplashAdvertRequest;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.DownloadRequest;
import me.evdanor.sketch.request.DownloadListener;
import me.evdanor.sketch.request.DownloadResult;

import org.json.JSONException;

public class SplashAdvertManager {

    private static SplashAdvertManager instance;

    /**
     * Current advert, restored from preferences at creation and replaced by updateAdvert; null
     * when none is stored or it was cleared.
     */
    public SplashAdvert advert;
    Context appContext;
    public SharedPreferences prefs;
    private File cacheDir;

    /**
     * True while a refresh is in flight; set in addListener and cleared only by resetRefreshing,
     * which each path that ends a refresh calls.
     */
    boolean refreshing;
    /**
     * Listeners are held weakly so a registered screen can still be collected; entries whose
     * referent is gone are skipped when notifying.
     */
    final List<WeakReference<SplashAdvertListener>> listeners = new LinkedList<>();


    /**
     * Keeps the application context rather than the caller's, restores the stored advert and sets
     * the image directory; stored JSON that fails to parse causes the stored advert data to be
     * cleared.
     */
    private SplashAdvertManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences("splash_advert", Context.MODE_PRIVATE);

        String splashAdvertString = loadCachedAdvertJson();
        if (AppInitializer.debugFlag) Logger.debug("SplashAdvertManager", "splashAdvertString: " + splashAdvertString);
        try {
            advert = SplashAdvert.fromJson(splashAdvertString);
        } catch (JSONException e) {
            e.printStackTrace();
            clearAdvert();
        }

        cacheDir = new File(context.getFilesDir(), "splash_advert");
    }

    /**
     * Lazily creates the single manager under a class lock, rechecking inside the lock so two
     * first callers don't both construct one.
     */
    public static SplashAdvertManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SplashAdvertManager.class) {
                if (instance == null) {
                    instance = new SplashAdvertManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Registers the listener, then starts a refresh unless one is running. If a refresh is running
     * it returns false, but the listener stays registered and is told by that refresh if it saves
     * an image.
     */
    public final boolean addListener(SplashAdvertListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(new WeakReference<>(listener));
        }

        if (refreshing) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "refreshing");
            return false;
        }
        refreshing = true;

        final long requestTime = System.currentTimeMillis();
        new SplashAdvertRequest(appContext, new ResponseListener<SplashAdvert>() {
            @Override
            public void onSuccess(final SplashAdvert fetched) {
                long responseTime = System.currentTimeMillis();
                long diff = responseTime - requestTime;
                // 距离请求开始至少1秒后再处理结果
                if (diff >= 1000) {
                    applyAdvert(fetched);
                } else {
                    // Example: a response after 300 ms is applied after a further 700 ms, so a
                    // result is never handled sooner than one second after the request.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyAdvert(fetched);
                        }
                    }, 1000 - diff);
                }
            }

            @Override
            public void onError(RequestError error) {
                resetRefreshing();
            }

            // Developer options can replace the fetched advert with a test advert. Each is built
            // once and kept in a static field, so its startTime and JSON stay the same across
            // refreshes and the unchanged-advert path can match it.
            private void applyAdvert(final SplashAdvert fetched) {
                SplashAdvert splashAdvert = fetched;
                if (DeveloperOptions.getBooleanOption(appContext, "KEY_BROWSER_JUMP_TEST")) {
                    if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "browser jump test splash advert");
                    Context context = appContext;
                    if (BrowserJumpSwitchItem.testSplashAdvert == null) {
                        BrowserJumpSwitchItem.testSplashAdvert = new SplashAdvert(context.getString(R.string.jump_type_browser));
                        BrowserJumpSwitchItem.testSplashAdvert.addProp(context.getString(R.string.jump_param_browser_url),
                                "http://m.store.example/app/com.example.game");
                        BrowserJumpSwitchItem.testSplashAdvert.imageUrl = "http://static.store.example/screenshots/3701/3701479_0.jpg";
                        BrowserJumpSwitchItem.testSplashAdvert.startTime = System.currentTimeMillis();
                        BrowserJumpSwitchItem.testSplashAdvert.endTime = System.currentTimeMillis() + 86400000L;
                        BrowserJumpSwitchItem.testSplashAdvert.duration = 4;
                        BrowserJumpSwitchItem.testSplashAdvert.closable = false;
                        BrowserJumpSwitchItem.testSplashAdvert.animation = true;
                    }
                    splashAdvert = BrowserJumpSwitchItem.testSplashAdvert;
                } else if (DeveloperOptions.getBooleanOption(appContext, "KEY_DEFAULT_SPLASH_ADVERT")) {
                    if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "default splash advert");
                    Context context = appContext;
                    if (SplashAdvertItem.defaultSplashAdvert == null) {
                        SplashAdvertItem.defaultSplashAdvert = new SplashAdvert(context.getString(R.string.jump_type_appDetail));
                        SplashAdvertItem.defaultSplashAdvert.addProp(context.getString(R.string.jump_param_appDetail_pkgName),
                                "com.example.live");
                        SplashAdvertItem.defaultSplashAdvert.imageUrl = "http://static.store.example/screenshots/3713/3713251_0.jpg";
                        SplashAdvertItem.defaultSplashAdvert.startTime = System.currentTimeMillis();
                        SplashAdvertItem.defaultSplashAdvert.endTime = System.currentTimeMillis() + 86400000L;
                        SplashAdvertItem.defaultSplashAdvert.duration = 4;
                    }
                    splashAdvert = SplashAdvertItem.defaultSplashAdvert;
                }

                // No advert came back, so all stored advert data and the image are removed and the
                // refresh ends.
                if (splashAdvert == null) {
                    if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "no splash advert, clean old splash advert: " + loadCachedAdvertJson());
                    clearAdvert();
                    resetRefreshing();
                    return;
                }

                String splashAdvertString = splashAdvert.toJson();
                String cachedSplashAdvertString = loadCachedAdvertJson();
                // Same advert as stored: the refresh ends only if the image was marked saved and
                // the file still exists; otherwise it falls through to download the image again.
                if (splashAdvertString.equals(cachedSplashAdvertString)) {
                    if (AppInitializer.debugFlag) Logger.debug("SplashAdvertManager", "splash advert no change");
                    if (isImageCached() && getCacheFile().exists()) {
                        resetRefreshing();
                        return;
                    }
                    if (AppInitializer.debugFlag) Logger.debug("SplashAdvertManager", "download splash advert image: " + splashAdvert.imageUrl);
                } else {
                    if (AppInitializer.debugFlag) Logger.debug("SplashAdvertManager", "new splash advert: " + splashAdvertString);
                    // clearAdvert must run before updateAdvert because it wipes every preference
                    // and would erase the newly stored JSON; it also resets the skip and
                    // image-saved flags and deletes the old image.
                    clearAdvert();
                    updateAdvert(splashAdvert);
                }

                // 进行图片下载和保存，然后在所有开屏广告的页面进行刷新
                downloadImage(splashAdvert.imageUrl);
            }
        }).commit2();
        return true;
    }

    /**
     * Checks in order that the advert exists, has an image URL, is inside its time window, is not
     * skipped, has its image marked saved and has its cache file present; the first failing check
     * returns false.
     */
    public final boolean canShowAdvert() {
        if (advert == null) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: splash advert is null");
            return false;
        }

        if (TextUtils.isEmpty(advert.imageUrl)) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: splashAdvert.imageUrl is null or empty");
            return false;
        }

        // Used only in the log messages; isStarted and isEnded read the clock themselves.
        long currentTimeMillis = System.currentTimeMillis();
        if (!advert.isStarted()) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: haven't started. startTime=" + advert.startTime + ", currentTimeMillis=" + currentTimeMillis);
            return false;
        }

        if (advert.isEnded()) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: ended. endTime=" + advert.endTime + ", currentTimeMillis=" + currentTimeMillis);
            return false;
        }

        if (isSkipped()) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: skipped");
            return false;
        }

        if (!isImageCached()) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: cache file no done");
            return false;
        }

        if (!getCacheFile().exists()) {
            if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "canShowSplashAdvert: not found splash advert cache image file");
            return false;
        }

        return true;
    }

    public final String loadCachedAdvertJson() {
        return prefs.getString("KEY_SPLASH_ADVERT", null);
    }

    /**
     * A null advert stores a null string, so loadCachedAdvertJson returns null afterwards.
     */
    private void updateAdvert(SplashAdvert advert) {
        this.advert = advert;
        String jsonString = advert != null ? advert.toJson() : null;
        prefs.edit().putString("KEY_SPLASH_ADVERT", jsonString).apply();
    }

    /**
     * Clears the whole preferences file, not just the advert key, so the skip and image-saved
     * flags reset too, then deletes the image directory.
     */
    public final void clearAdvert() {
        updateAdvert(null);
        prefs.edit().clear().apply();
        FileUtil.deleteRecursively(cacheDir);
    }

    // 是否跳过当期的广告
    private boolean isSkipped() {
        return prefs.getBoolean("KEY_SKIP_CURRENT_ADVERT", false);
    }

    // 是否已经保存广告图片
    final boolean isImageCached() {
        return prefs.getBoolean("KEY_ADVERT_IMAGE_FILE_CACHE_DONE", false);
    }

    /**
     * Set from the result of writing the image, so a failed write marks the image as not saved and
     * canShowAdvert then refuses.
     */
    private void setImageCacheDone(boolean done) {
        prefs.edit().putBoolean("KEY_ADVERT_IMAGE_FILE_CACHE_DONE", done).apply();
    }

    /**
     * The file is named by the URL-encoded image URL, so each image URL maps to one file in the
     * directory; returns null while no advert is set.
     */
    public final File getCacheFile() {
        try {
            return advert != null ? new File(cacheDir, URLEncoder.encode(advert.imageUrl, "UTF-8")) : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ends a refresh and drops every listener, so a listener hears at most one change per
     * registration and must call addListener again for the next refresh.
     */
    private void resetRefreshing() {
        refreshing = false;
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Downloads the image with the library's disk cache turned off and writes the bytes to
     * getCacheFile on a background task. Back on the main thread it records success, notifies
     * listeners and ends the refresh.
     */
    private void downloadImage(final String url) {
        DownloadRequest helper = Sketch.with(appContext).download(url, new DownloadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(DownloadResult result) {
                // When result.diskCacheEntry is set, the refresh ends without writing anything.
                if (result.diskCacheEntry != null) {
                    resetRefreshing();
                    return;
                }

                final byte[] bytes = result.bytes;
                if (AppInitializer.debugFlag) Logger.debug("SplashAdvertManager", "download splash advert image success: " + url);
                new AsyncTask<String, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        return FileUtil.writeBytesToFile(bytes, getCacheFile());
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (AppInitializer.debugFlag) Logger.debug("SplashAdvertManager", "save splash advert image " + (result ? "success" : "failed") + ": " + url);
                        setImageCacheDone(result);

                        // Listeners are notified only after a successful write, under the list
                        // lock so resetRefreshing cannot clear the list mid-iteration.
                        if (result) {
                            synchronized (listeners) {
                                for (WeakReference<SplashAdvertListener> ref : listeners) {
                                    SplashAdvertListener listener = ref.get();
                                    if (listener != null) {
                                        listener.onAdvertChanged(SplashAdvertManager.this);
                                    }
                                }
                            }
                        }
                        resetRefreshing();
                    }
                }.execute("");
            }

            // A failed or canceled download leaves the image-saved flag unchanged and only ends
            // the refresh.
            @Override
            public void onError(ErrorCause cause) {
                if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "download splash advert image failed(" + cause.name() + "): " + url);
                resetRefreshing();
            }

            @Override
            public void onCanceled(CancelCause cause) {
                if (AppInitializer.debugFlag) Logger.warn("SplashAdvertManager", "download splash advert image canceled(" + cause.name() + "): " + url);
                resetRefreshing();
            }
        });
        // Set before start so the request runs with it; the image is then kept only in the private
        // cache file.
        helper.options.setDiskCacheDisabled(true);
        helper.start();
    }
}

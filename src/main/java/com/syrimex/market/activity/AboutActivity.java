/*
 * Shows the About screen, which has a version label, contact lines that copy their text to the
 * clipboard, an app-and-device info dialog, and a dialog that previews the splash image and can
 * save a copy of it. onCreate wires the views to this activity's click handlers and sends a
 * package-detail request. The reply fills versionInfo and updateTime, which showAboutDialog reads
 * later; if the reply is missing it shows a fallback text instead. Saving runs ImageSaver on a new
 * thread, which posts its result back to the main looper, where a success sets collected so that
 * later splash dialogs show the saved state. Tapping the version label repeatedly opens developer
 * options.
 */
package com.syrimex.market.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.AppDirs;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.ChannelUtils;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppDetailByPackageNameRequest;
import com.syrimex.market.util.ClipboardUtil;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ArrowView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@PageName("About")
public class AboutActivity extends BaseActivity2 implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Filled from the package-detail reply. Both stay null if the request fails, returns null or
     * has not answered yet, and showAboutDialog then shows the fallback text.
     */
    private String versionInfo;
    private String updateTime;

    /**
     * Kept for use inside the anonymous listeners and the save callback, where this would refer to
     * the inner object.
     */
    private Activity activity;

    private LinearLayout infoLayout;
    private TextView feedbackView;
    private TextView chargeView;
    private TextView weChatView;
    private ImageView iconView;

    private RelativeLayout setupLayout;
    private ImageView redDotView;
    private ArrowView arrowView;

    /**
     * Set only after a successful save in this activity instance. It switches the splash dialog to
     * its disabled, already-saved state.
     */
    private boolean collected;

    /**
     * Static, so taps add up across every AboutActivity instance in the process, and nothing here
     * resets the count.
     */
    private static int versionTapCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);

        setContentView(R.layout.activity_about);

        iconView = (ImageView) findViewById(R.id.im_icon);
        TextView versionCodeTextView = (TextView) findViewById(R.id.version_code);
        weChatView = (TextView) findViewById(R.id.tv_we_chat);
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        chargeView = (TextView) findViewById(R.id.tv_charge);
        setupLayout = (RelativeLayout) findViewById(R.id.ll_set_up);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);

        redDotView = (ImageView) findViewById(R.id.image_about_redDot);
        arrowView = (ArrowView) findViewById(R.id.arrow_menuAbout);

        versionCodeTextView.setText(getString(R.string.version_code, "2.3.30500"));
        // Red dot and arrow use the same check, so exactly one of them is visible. Opening the
        // splash entry later swaps them.
        redDotView.setVisibility(BadgeCounter.shouldShowNewInstallTip(getBaseContext()) ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(BadgeCounter.shouldShowNewInstallTip(getBaseContext()) ? View.GONE : View.VISIBLE);

        // Long clicks copy the text as well. onLongClick returns true, which consumes the gesture
        // so the short-click copy does not also run.
        weChatView.setOnLongClickListener(this);
        feedbackView.setOnLongClickListener(this);
        chargeView.setOnLongClickListener(this);

        weChatView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        setupLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);

        activity = this;

        // The result is only stored, not displayed. Errors are ignored, so the fields keep their
        // earlier values, which are null at first.
        new AppDetailByPackageNameRequest(getBaseContext(), getPackageName(), new ResponseListener<AppInfo>() {
            @Override
            public void onSuccess(AppInfo appInfo) {
                if (appInfo != null) {
                    versionInfo = appInfo.description;
                    updateTime = appInfo.signature;
                }
            }

            @Override
            public void onError(RequestError error) {
            }
        }).commitFor(this);

        // Every tap from the twelfth on starts developer options; for example, the 12th and the
        // 13th taps each open it.
        findViewById(R.id.version_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionTapCount++;
                if (versionTapCount >= 12) {
                    startActivity(new Intent(getBaseContext(), DeveloperOptionsActivity.class));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_icon:
                // Builds a multi-line info block from localized labels plus the package name,
                // version values, device GUID and cached channel name.
                MessageDialog.showMessage(this,
                        getString(R.string.text_about_appInfo) + "\n"
                                + getString(R.string.text_about_packageName) + "com.syrimex.market\n"
                                + getString(R.string.text_about_versionCode) + "33030500\n"
                                + getString(R.string.text_about_versionName) + "2.3.30500\n"
                                + getString(R.string.text_about_gitVersion) + "2.1.61078-30-g618721fe1\n\n"
                                + getString(R.string.text_about_userInfo) + "\n"
                                + getString(R.string.text_about_userGuid) + DeviceUtil.getGuid(getBaseContext()) + "\n\n"
                                + getString(R.string.text_about_channelInfo) + "\n"
                                + getString(R.string.text_about_channelName) + ChannelUtils.getSelroVanChannelCached(getBaseContext()) + "\n"
                );
                break;

            case R.id.ll_info:
                showAboutDialog(MODE_APP_INFO);
                StatFactory.createEventBuilder("event_version_info").send(activity);
                break;

            case R.id.ll_set_up:
                // The first-install badge is consumed only when a splash advert is available, the
                // same condition getSplashPath uses to supply an image.
                if (SplashAdvertManager.getInstance(getBaseContext()).canShowAdvert()) {
                    BadgeCounter.consumeFirstTimeInstall(getBaseContext());
                    redDotView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                }
                showAboutDialog(MODE_SPLASH);
                StatFactory.createEventBuilder("event_splash_brows").send(activity);
                break;

            case R.id.tv_feedback:
                // The toast appears only when the copy reports success.
                if (ClipboardUtil.copyToClipboard(this, feedbackView.getText().toString()))
                    ToastUtils.showToast(this, R.string.toast_about_clipboard_copy);
                break;

            case R.id.tv_charge:
                if (ClipboardUtil.copyToClipboard(this, chargeView.getText().toString()))
                    ToastUtils.showToast(this, R.string.toast_about_clipboard_copy);
                break;

            case R.id.tv_we_chat:
                if (ClipboardUtil.copyToClipboard(this, weChatView.getText().toString()))
                    ToastUtils.showToast(this, R.string.toast_about_clipboard_copy);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast holds because only the three TextViews register this long-click listener.
        TextView textView = (TextView) v;
        if (ClipboardUtil.copyToClipboard(this, textView.getText().toString()))
            ToastUtils.showToast(this, R.string.toast_about_clipboard_copy);
        return true;
    }

    private static final int MODE_APP_INFO = 0;
    private static final int MODE_SPLASH = 1;

    @SuppressLint("InflateParams")
    private void showAboutDialog(final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
        View hintLayout = view.findViewById(R.id.ll_hint);
        SelroVanImageView imageView = (SelroVanImageView) view.findViewById(R.id.im_start);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // When a splash file exists, the image shows it at 430 dp tall. Otherwise the layout's own
        // image and size are kept.
        if (getSplashPath() != null) {
            imageView.setImageUrl(getSplashPath());
            params.height = DensityUtil.dpToPx(getBaseContext(), 430);
            imageView.setLayoutParams(params);
        }
        final TextView button = (TextView) view.findViewById(R.id.tv_button);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        // If either field is missing the fallback text is used, so both must have come back from
        // the request.
        if (updateTime == null || versionInfo == null) {
            textView.setText(R.string.text_about_no_versionInfo);
        } else {
            textView.setText(getString(R.string.text_about_versionCode) + "2.3.30500\n"
                    + getString(R.string.text_about_update_time) + updateTime + "\n"
                    + versionInfo);
        }

        // Three cases: in splash mode before saving the button offers to save, info mode offers a
        // dismiss button, and splash mode after saving shows a disabled button.
        if (mode == MODE_SPLASH && !collected) {
            imageView.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
            button.setText(R.string.button_about_click_collection);
        } else if (mode == MODE_APP_INFO) {
            imageView.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
            button.setText(R.string.button_about_i_got_it);
        } else if (collected) {
            hintLayout.setVisibility(View.GONE);
            button.setEnabled(false);
            button.setText(R.string.button_about_has_collection);
            button.setOnClickListener(null);
        }

        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.CENTER);
        // In splash mode a click either dismisses the dialog (already saved) or starts a save. In
        // info mode it only dismisses.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_SPLASH) {
                    if (collected) {
                        dialog.dismiss();
                        return;
                    }
                    StatFactory.createEventBuilder("click_about_collection").send(activity);
                    File sourceFile = null;
                    String splashPath = getSplashPath();
                    final File targetFile = new File(AppDirs.getImageDir(AboutActivity.this), AppDirs.getSplashImageName());
                    // The button is disabled before the thread starts, so repeated taps cannot
                    // start a second save. It stays disabled even if the save fails.
                    button.setEnabled(false);
                    button.setText(R.string.button_about_has_collection);
                    button.setOnClickListener(null);
                    // With no splash path the source stays null, and ImageSaver writes the bundled
                    // splash drawable instead.
                    if (splashPath != null) {
                        sourceFile = new File(splashPath);
                    }
                    new Thread(new ImageSaver(getBaseContext(), sourceFile, targetFile, new ImageSaver.SaveCallback() {
                        @Override
                        public void onResult(File targetFile, Exception error) {
                            // The result arrives later on the main looper. This check skips the
                            // toast and the media scan once the activity is gone.
                            if (isDestroyed())
                                return;
                            if (error != null) {
                                ToastUtils.showErrorToast(activity, R.string.toast_about_image_save_failed);
                            } else {
                                collected = true;
                                // The scan registers the new file with the media store. The toast
                                // names the target's parent directory.
                                MediaScanner.scanFile(getBaseContext(), targetFile);
                                ToastUtils.showToast(activity, getString(R.string.toast_about_image_save_1) + targetFile.getParentFile() + getString(R.string.toast_about_image_save_2));
                            }
                        }
                    })).start();
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the cached advert file path only when an advert can be shown, otherwise null.
     * Callers treat null as no splash file.
     */
    private String getSplashPath() {
        SplashAdvertManager splashAdvertManager = SplashAdvertManager.getInstance(getBaseContext());
        if (splashAdvertManager.canShowAdvert()) {
            return splashAdvertManager.getCacheFile().getPath();
        } else {
            return null;
        }
    }

    @Override
    public final void scrollToTop() {
        // Delegates to the helper, using the scrollable view supplied by the base activity.
        ScrollToTopHelper.scrollListToTop(getScrollableView());
    }

    /**
     * Writes the splash image to targetFile off the main thread and reports back on the main
     * looper through SaveCallback.
     */
    static final class ImageSaver implements Runnable {
        private Context appContext;
        private File sourceFile;
        File targetFile;
        SaveCallback callback;
        Exception error;

        public ImageSaver(Context context, File sourceFile, File targetFile, SaveCallback callback) {
            // Holds the application context rather than the activity, so the worker thread does
            // not keep the activity reachable.
            this.appContext = context.getApplicationContext();
            this.sourceFile = sourceFile;
            this.targetFile = targetFile;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A source file is copied as it is. Without one, the bundled splash drawable is
            // decoded and re-encoded as JPEG at quality 80.
            if (sourceFile != null) {
                FileUtil.copyFile(sourceFile, targetFile);
            } else {
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.image_splash);
                    File parentFile = targetFile.getParentFile();
                    // Creates missing parent directories before opening the stream. The result of
                    // mkdirs is not checked, so a failure shows up as an IOException from
                    // FileOutputStream.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                    // finally closes the stream even if compress or flush throws, and the
                    // exception still reaches the outer catch.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only an IOException from this branch is reported; otherwise error stays
                    // null.
                    error = e;
                }
            }

            // Posted to the main looper so the callback can touch views. It runs whether or not
            // the save failed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(targetFile, error);
                }
            });
        }

        /**
         * error is null when the save succeeded.
         */
        public interface SaveCallback {
            void onResult(File targetFile, Exception error);
        }
    }
}

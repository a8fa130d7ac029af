/*
 * Round download button that draws the state a DownloadButtonController reports through the
 * ButtonView show methods. Stacked children make up the button: a background view whose fill is
 * swapped per state, a wave progress view, a centered label and an icon view. setApp creates the
 * controller, then binds it to the app and to the extra info and module name stored earlier.
 * Window attach and detach start and stop the controller's listening. Clicks read an action string
 * from the view tag, then pass it first to an optional listener and then to the controller.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.XpkInstallTask;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.mainui.DownloadButtonController;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;

public class CircleWaveDownloadButton extends FrameLayout implements View.OnClickListener, DownloadButtonController.ButtonView {
    /**
     * Set by setApp; showDecompressProgress uses it to match this button against the running
     * install task.
     */
    private AppInfo app;
    private WaveLoadingView progressWave;

    private View backgroundView;
    private TextView label;
    private ImageView iconView;
    private GradientDrawable normalBackground;
    private GradientDrawable installBackground;
    private GradientDrawable openBackground;

    /**
     * Stays null until the first setApp, so the attach, detach, setter and click paths all check
     * it before use.
     */
    private DownloadButtonController downloadController;
    private Object extraInfo;
    private String moduleName;
    /**
     * Reset to -1 by setApp; nothing shown here sets any other value.
     */
    private int downloadIndex;
    /**
     * Reset to -1 by setApp, so onClick reports -1 as the position unless something else sets it.
     */
    private int listPosition;

    private TextDrawable initIcon;
    private TextDrawable resumeIcon;

    private DownloadButton.OnDownloadClickListener downloadClickListener;

    public CircleWaveDownloadButton(Context context) {
        this(context, null);
    }

    public CircleWaveDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.ic_download_circle_plastic);

        normalBackground = new GradientDrawable();
        normalBackground.setColor(SkinManager.getSkin(context).getPrimaryColor());
        normalBackground.setCornerRadius(1000);

        installBackground = new GradientDrawable();
        installBackground.setColor(getResources().getColor(R.color.selrovan_green));
        installBackground.setCornerRadius(1000);

        openBackground = new GradientDrawable();
        openBackground.setColor(Color.WHITE);
        openBackground.setCornerRadius(1000);

        // White font icons at size 16: the first is shown in the download state, the second in the
        // paused state in place of the label.
        initIcon = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_INIT).setTextColor(Color.WHITE);
        initIcon.setTextSize(16);
        resumeIcon = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_RESUME).setTextColor(Color.WHITE);
        resumeIcon.setTextSize(16);

        backgroundView = new View(context);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setBackgroundDrawable(normalBackground);
        addView(backgroundView);

        progressWave = new WaveLoadingView(context);
        progressWave.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressWave.setBorderWidth(0);
        progressWave.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        progressWave.setAmplitudeRatio(60);
        progressWave.setWaveColor(getResources().getColor(R.color.translucence_white_light));
        addView(progressWave);

        label = new TextView(context);
        label.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        if (isInEditMode()) {
            label.setText(R.string.buttonStatus_download);
        }
        addView(label);

        iconView = new ImageView(context);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (isInEditMode()) {
            TextDrawable fontDrawable = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_INIT);
            fontDrawable.setTextSize(20);
            label.setBackgroundDrawable(fontDrawable);
        }
        addView(iconView);

        // The button is its own listener, so the clicked view passed to onClick is this button,
        // and its tag carries the action.
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening follows window attachment, so a button that leaves the window stops getting
        // controller updates.
        if (downloadController != null) {
            downloadController.startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (downloadController != null) {
            downloadController.stopListening();
        }
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
        // The value is stored as well, so that setApp can apply it to a controller created later;
        // the setter and setApp can be called in either order.
        if (downloadController != null) {
            downloadController.source = extraInfo;
        }
    }

    public void setModule(String moduleName) {
        this.moduleName = moduleName;
        if (downloadController != null) {
            downloadController.channel = moduleName;
        }
    }

    public void setOnDownloadClickListener(DownloadButton.OnDownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String or null; a missing tag makes the click do nothing, and any
        // other type throws ClassCastException.
        String action = (String) v.getTag();
        if (action != null) {
            // The listener is notified before the controller acts on the action.
            if (downloadClickListener != null) {
                downloadClickListener.onDownloadClick(v, action, listPosition);
            }

            if (downloadController != null) {
                downloadController.onButtonClick(action);
            }
        }
    }

    @Override
    public final void showUnavailable() {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_prePublish);
        label.setTextColor(Color.WHITE);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showNoAction() {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_installed);
        label.setTextColor(Color.WHITE);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showPrePublish(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        // Unlike most states, this one shows the action text passed in rather than a fixed string.
        label.setText(action);
        label.setTextColor(Color.WHITE);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showReserve(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_reServe);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showDownload(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_download);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // The label text is set but the label is hidden; only the download icon is visible in this
        // state.
        label.setVisibility(GONE);
        iconView.setImageDrawable(initIcon);
        iconView.setVisibility(VISIBLE);
    }

    @Override
    public final void showUpdate(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_update);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showIncrementalUpdate(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_incrementUpdate);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showWifiWaiting(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_downloadInMobile);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showOpen(String action) {
        // The open state uses the white fill with primary-colored text instead of white text.
        backgroundView.setBackgroundDrawable(openBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_open);
        label.setTextColor(SkinManager.getSkin(getContext()).getPrimaryColor());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showQueuing(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_queuing);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showDownloadProgress(float progress, String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        // The wave receives the inverse of progress as a percent: for example, 0.3 gives (1 - 0.3)
        // * 100 = 70.
        progressWave.setProgressValue((int)((1f-progress)*100));
        progressWave.setVisibility(VISIBLE);
        label.setText(action);
        label.setTextColor(Color.WHITE);
        // A smaller size of 9 dip is used here, because the label shows the action text passed in.
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showPausedProgress(float progress, String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        // Same inverted value as the download state, but the label is hidden and the resume icon
        // is shown instead.
        progressWave.setProgressValue((int)((1f-progress)*100));
        progressWave.setVisibility(VISIBLE);
        label.setText(R.string.buttonStatus_continue);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(GONE);
        iconView.setImageDrawable(resumeIcon);
        iconView.setVisibility(VISIBLE);
    }

    @Override
    public final void showInstall(String action) {
        // The only state drawn on the install fill; all the others use the normal fill, except the
        // open state.
        backgroundView.setBackgroundDrawable(installBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_install);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showWaitingInstall(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_waitingInstall);
        label.setTextColor(Color.WHITE);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showInstalling(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_installing);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showChecking(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_checking);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showDecompressProgress(float progress) {
        // Use the real extraction progress when this app is the one currently being installed
        XpkInstallTask task = InstallManager.getInstance().taskQueue.xpkTask;
        // The app's category is compared with the task's packageName and its categoryId with the
        // task's versionCode; only on a match is the progress passed in replaced.
        if (task != null && app != null) {
            if (app.category != null && app.category.equals(task.packageName)
                    && app.categoryId == task.versionCode) {
                long total = task.totalBytes;
                long copied = task.copiedBytes;
                // Gives 0 when the byte counts are unusable. For example, copied 30 of total 120
                // gives 0.25, shown as 25%.
                if (copied > total || total <= 0) {
                    progress = 0.0f;
                } else {
                    progress = 1.0f * copied / total;
                }
            }
        }

        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        // The text takes two lines with a percent truncated toward zero, which is why the size
        // below is 8 dip.
        label.setText(getContext().getString(R.string.buttonStatus_decompressing) + "\n" + (int) (progress * 100) + "%");
        label.setVisibility(VISIBLE);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    @Override
    public final void showRetry(String action) {
        backgroundView.setBackgroundDrawable(normalBackground);

        progressWave.setVisibility(GONE);

        label.setText(R.string.buttonStatus_retry);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
    }

    public void setApp(AppInfo app) {
        // The controller is created once and reused; later calls only rebind it to the new app.
        if (downloadController == null) {
            downloadController = new DownloadButtonController(getContext(), this, this);
        }
        downloadController.bind(app, -1, -1, null);
        // Each bind gets a fresh PageInfo, then the stored extra info and module name are applied
        // again, so values set before the first setApp are kept.
        downloadController.trackingInfo = new PageInfo();
        downloadController.source = extraInfo;
        downloadController.channel = moduleName;

        this.app = app;

        downloadIndex = -1;
        listPosition = -1;
    }
}

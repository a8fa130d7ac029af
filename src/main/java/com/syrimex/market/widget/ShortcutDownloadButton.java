/*
 * Draws a round download-status button in code from four stacked children: a background shape, a
 * wave progress view, a status label and an icon. A DownloadButtonController is created on the
 * first bindApp. It drives the button by calling the show* methods, and each of these sets the
 * background drawable and the visibility of all four children. The controller listens only while
 * the view is attached to a window. A click reads a status string from the view's tag and passes
 * it first to the optional listener, then to the controller. The app stored by bindApp lets
 * showDecompressProgress read byte counts from the install manager's current package task.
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
import com.syrimex.market.util.ColorUtil2;

public class ShortcutDownloadButton extends FrameLayout implements View.OnClickListener, DownloadButtonController.ButtonView {

    /**
     * Optional. It receives the clicked view, its status tag and clickPosition.
     */
    private DownloadButton.OnDownloadClickListener downloadListener;
    /**
     * Null until the first bindApp, which is why attach, detach and click all check it.
     */
    private DownloadButtonController downloadController;
    private int clickPosition;
    private View backgroundView;
    private WaveLoadingView waveView;
    private TextView statusText;
    private ImageView iconView;
    /**
     * The grey shape used by most states. The green shape is used only by showInstall, and the
     * white shape only by showOpen.
     */
    private GradientDrawable normalBackground = new GradientDrawable();
    private GradientDrawable installBackground;
    private GradientDrawable openBackground;
    private TextDrawable initIcon;
    private TextDrawable resumeIcon;

    public ShortcutDownloadButton(Context context) {
        this(context, null);
    }

    public ShortcutDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalBackground.setColor(getResources().getColor(R.color.selrovan_gray_dark));
        // A radius of 1000 is far above half of any normal button size, so the corners round fully
        // into a circle or pill.
        normalBackground.setCornerRadius(1000);
        installBackground = new GradientDrawable();
        installBackground.setColor(getResources().getColor(R.color.selrovan_green));
        installBackground.setCornerRadius(1000);
        openBackground = new GradientDrawable();
        openBackground.setColor(Color.WHITE);
        openBackground.setCornerRadius(1000);


        // White, the same colour the status text uses.
        TextDrawable initDrawable = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_INIT).a(Color.WHITE);
        initDrawable.a(16.0f);
        this.initIcon = initDrawable;

        TextDrawable resumeDrawable = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_RESUME).a(Color.WHITE);
        resumeDrawable.a(16.0f);
        this.resumeIcon = resumeDrawable;

        // Children are added in drawing order: background at the bottom, then wave, label, and the
        // icon on top.
        this.backgroundView = new View(context);
        // Background and wave fill the whole button.
        this.backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.backgroundView.setBackgroundDrawable(normalBackground);
        addView(this.backgroundView);

        this.waveView = new WaveLoadingView(context);
        this.waveView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.waveView.setBorderWidth(0.0f);
        this.waveView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        this.waveView.setAmplitudeRatio(60);
        this.waveView.setWaveColor(ColorUtil2.withAlphaOf(127, SkinManager.get(context).getPrimaryColor()));
        addView(this.waveView);

        this.statusText = new TextView(context);
        // The text is centred over the circle.
        this.statusText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // In dip, so the text does not follow the user's font scale.
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setGravity(Gravity.CENTER);
        // isInEditMode is true only in the layout editor preview, so a sample label and icon
        // appear there. At runtime both stay empty until the controller calls a show method.
        if (isInEditMode()) {
            this.statusText.setText(R.string.buttonStatus_download);
        }
        addView(this.statusText);

        this.iconView = new ImageView(context);
        this.iconView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (isInEditMode()) {
            TextDrawable previewDrawable = new FontDrawable(context, FontDrawable.Icon.DOWNLOAD_INIT);
            previewDrawable.a(20.0f);
            this.iconView.setImageDrawable(previewDrawable);
        }
        addView(this.iconView);

        // The button handles its own clicks. onClick uses the tag of the clicked view, which is
        // this view.
        setOnClickListener(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening is tied to window attachment. A controller created by bindApp after attachment
        // is not started by this method; it starts on the next attach.
        if (this.downloadController != null) {
            this.downloadController.startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.downloadController != null) {
            this.downloadController.stopListening();
        }
    }

    public final void bindApp(AppInfo app, int position) {
        // The controller is reused across rebinds, for example when the view is recycled. Each
        // bind replaces its app, position and tracking info.
        if (this.downloadController == null) {
            this.downloadController = new DownloadButtonController(getContext(), this, this);
        }
        this.downloadController.bind(app, position, -1, null);
        // Assigned after bind, so every bind ends with a new, empty PageInfo.
        this.downloadController.trackingInfo = new PageInfo();

        this.app = app;
        this.position = position;
        // clickPosition takes the bound position, and it is what the click listener receives.
        this.clickPosition = position;
    }

    public void setOnDownloadClickListener(DownloadButton.OnDownloadClickListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A null tag makes the click do nothing. A tag that is not a String makes this cast throw.
        String buttonStatus = (String) v.getTag();
        if (buttonStatus != null) {
            // The listener is notified before the controller acts on the same status.
            if (this.downloadListener != null) {
                this.downloadListener.onDownloadClick(v, buttonStatus, this.clickPosition);
            }
            if (this.downloadController != null) {
                this.downloadController.onButtonClick(buttonStatus);
            }
        }
    }

    @Override
    public final void showUnavailable() {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_prePublish);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showNoAction() {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_installed);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showPrePublish(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_prePublish);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showReserve(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_reServe);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showDownload(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_download);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.GONE);
        this.iconView.setImageDrawable(this.initIcon);
        // INVISIBLE, so icon and background keep their space but are not drawn.
        this.iconView.setVisibility(View.INVISIBLE);
        this.backgroundView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void showUpdate(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_update);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showIncrementalUpdate(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_incrementUpdate);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showWifiWaiting(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_downloadInMobile);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showOpen(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.openBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_open);
        // The only state with a white background and primary-coloured text instead of white.
        this.statusText.setTextColor(SkinManager.get(getContext()).getPrimaryColor());
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showQueuing(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_queuing);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }


    @Override
    public final void showDownloadProgress(float progress, String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setProgressValue((int) ((1.0f - progress) * 100.0f));
        this.waveView.setVisibility(View.VISIBLE);
        this.statusText.setText(buttonStatus);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showPausedProgress(float progress, String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setProgressValue((int) ((1.0f - progress) * 100.0f));
        this.waveView.setVisibility(View.VISIBLE);
        this.statusText.setText(R.string.buttonStatus_continue);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.GONE);
        this.iconView.setImageDrawable(this.resumeIcon);
        this.iconView.setVisibility(View.VISIBLE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showInstall(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.installBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_install);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showWaitingInstall(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_waitingInstall);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showInstalling(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_installing);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showChecking(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_checking);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showDecompressProgress(float progress) {
        XpkInstallTask task = InstallManager.getInstance().taskQueue.xpkTask;
        if (task != null && this.app != null &&
                this.app.category != null
                && this.app.category.equals(task.packageName) &&
                this.app.categoryId == task.versionCode) {
            long allSize = task.totalBytes;
            long curSize = task.copiedBytes;
            // The ratio is taken only when the total is positive and the copied bytes do not
            // exceed it. For example, 30 of 120 bytes gives 0.25, shown as 25%. A total of 0, or
            // copied bytes above the total, gives 0%.
            if (curSize <= allSize && allSize > 0) {
                progress = ((float) curSize) / ((float) allSize);
            } else {
                progress = 0.0f;
            }
        }

        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        // The label has two lines, the decompressing text and then the truncated percentage, at 8
        // dip to fit.
        this.statusText.setText(getContext().getString(R.string.buttonStatus_decompressing) + "\n" + ((int) (100.0f * progress)) + "%");
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showRetry(String buttonStatus) {
        this.backgroundView.setBackgroundDrawable(this.normalBackground);
        this.waveView.setVisibility(View.GONE);
        this.statusText.setText(R.string.buttonStatus_retry);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.statusText.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.VISIBLE);
    }

    /**
     * Written by bindApp. Only showDecompressProgress reads app, to match it against the install
     * task.
     */
    private AppInfo app;
    private int position;


    /**
     * Binds with position -1, which bindApp also uses for clickPosition.
     */
    public void setApp(AppInfo app) {
        this.bindApp(app, -1);
    }
}

/*
 * Draws an app's download-state button. A controller, created on the first bind, calls one show
 * method per state, and each show method sets the label, the progress fraction, the text, fill and
 * stroke colors and the paint size. It then pushes them to the background through updateDrawables.
 * The background is a rounded fill-or-outline shape under a left-anchored clipped bar whose level
 * tracks the progress, while onDraw paints the label itself in two colors split at the progress
 * edge. Clicks read a status string from the view's tag and go to an optional listener first, then
 * to the controller.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.mainui.DownloadButtonController;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;

/**
 * Serves as both the ButtonView the controller drives and its own click listener; the controller
 * is handed this object in both roles.
 */
public class DownloadButton extends TextView implements
        View.OnClickListener, DownloadButtonController.ButtonView {

    /**
     * Created lazily by bindAppInfo and reused on later binds, so rebinding the same view only
     * rebinds the controller.
     */
    private DownloadButtonController controller;
    /**
     * Kept from the last bind; position is the value passed to OnDownloadClickListener, and it is
     * -1 when bound through setApp or bindApp.
     */
    private AppInfo app;
    private int sourceType;
    private int position;

    /**
     * Tracking values cached here so that a controller created later by bindAppInfo still receives
     * them; the setters also push them to a controller that already exists.
     */
    private PageInfo page;
    private Object extraInfo;
    private String module;

    /**
     * Fraction of the bar to fill, expected from 0 to 1; updateDrawables scales it by 10000 into
     * the clip level, and onDraw splits the label only when it is strictly between 0 and 1.
     */
    private float progress;
    private String text;
    private int textColor;
    private int fillColor;
    private int strokeColor;
    /**
     * Color of the label over the filled part of the bar; -1 is opaque white as an ARGB int.
     */
    private int changedColor = -1;
    /**
     * Sizes in dp, converted to pixels with DensityUtil.dpToPx each time a show method sets the
     * paint size; cornerRadius is likewise passed through dpToPx when applyStyle builds the
     * shapes.
     */
    private int textSize = 11;
    private int smallTextSize = 9;
    private int cornerRadius = 3;

    /**
     * Skin color used for the progress layer and, during partial progress, for the unfilled part
     * of the label.
     */
    private int primaryColor;

    private Paint paint;
    /**
     * The stroke shape is the background's bottom layer, and progressDrawable sits under
     * clipDrawable on top; updateDrawables recolors these same instances, so applyStyle always
     * rebuilds them together.
     */
    private GradientDrawable strokeDrawable;
    private GradientDrawable progressDrawable;
    private ClipDrawable clipDrawable;

    /**
     * Read by the progress show methods: when a flag is off, they show a fixed string with no bar,
     * which is the default for decompression.
     */
    private boolean showDownloadProgress = true;
    private boolean showDecompressProgress = false;

    private OnDownloadClickListener listener;

    /**
     * Chooses between outlined shapes (transparent fill, 1 dp stroke) and solid fills; most show
     * methods branch on it.
     */
    private boolean hollowMode;

    public interface OnDownloadClickListener {
        void onDownloadClick(View view, String status, int position);
    }

    public DownloadButton(Context context) {
        // Chains to the two-argument constructor, which already registers the click listener.
        this(context, null);
        setOnClickListener(this);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only attribute index 0, the corner radius, is read; a missing attribute keeps the
        // default of 3.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.commandbuuton);
        if (typedArray != null) {
            cornerRadius = typedArray.getDimensionPixelSize(0, cornerRadius);
            typedArray.recycle();
        }

        // hollowMode is still false here, so construction always builds the solid style; a later
        // setHollowMode(true) rebuilds it.
        applyStyle(context);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The controller only listens while the view is in a window; this pairs with
        // onDetachedFromWindow, and nothing happens if no app has been bound yet.
        if (controller != null) {
            controller.startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.stopListening();
        }
    }

    public void setShowDownloadProgress(boolean show) {
        this.showDownloadProgress = show;
    }

    public void setShowDecompressProgress(boolean show) {
        this.showDecompressProgress = show;
    }

    public void setApp(AppInfo app) {
        bindApp(app, -1);
    }

    public final void bindApp(AppInfo app, int sourceType) {
        bindAppInfo(app, sourceType, -1, null);
    }

    public final void bindAppInfo(AppInfo app, int sourceType, int position, String source) {
        // Created once per view, passing this view as both the ButtonView and the click listener.
        if (controller == null) {
            controller = new DownloadButtonController(getContext(), this, this);
        }
        controller.bind(app, sourceType, position, source);
        // A null page becomes an empty PageInfo here; the cached page, extra info and module are
        // applied after bind, so every rebind carries them over.
        controller.trackingInfo = page != null ? page : new PageInfo();
        controller.source = extraInfo;
        controller.channel = module;

        this.app = app;
        this.sourceType = sourceType;
        this.position = position;
    }

    public void setPage(PageInfo page) {
        this.page = page;
        // Pushed straight to an existing controller; otherwise it is applied on the next bind.
        if (controller != null) {
            controller.trackingInfo = page;
        }
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
        if (controller != null) {
            controller.source = extraInfo;
        }
    }

    public void setModule(String module) {
        this.module = module;
        if (controller != null) {
            controller.channel = module;
        }
    }

    /**
     * Ignores the argument and always registers this view, so outside click handling has to go
     * through setOnDownloadClickListener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(this);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The status string comes from the view's tag, and with no tag the click does nothing; the
        // listener hears of the click before the controller acts on it.
        String status = (String) view.getTag();
        if (status != null) {
            if (listener != null) {
                listener.onDownloadClick(view, status, position);
            }
            if (controller != null) {
                controller.onButtonClick(status);
            }
        }
    }

    /**
     * applyStyle rebuilds every drawable and resets the label to the download string with zero
     * progress, so the controller's next show call is what restores the real state.
     */
    public void setHollowMode(boolean hollowMode) {
        this.hollowMode = hollowMode;
        applyStyle(getContext());
    }

    /**
     * Stores the color without redrawing: the progress layer picks it up at the next
     * updateDrawables, and the label at the next draw; in hollow mode the idle label color follows
     * it too.
     */
    public void setSkinColor(int skinColor) {
        this.primaryColor = skinColor;
        if (hollowMode) {
            this.textColor = skinColor;
        }
    }

    /**
     * Repaints at once, because only onDraw uses this color.
     */
    public void setChagnedColor(int changedColor) {
        this.changedColor = changedColor;
        invalidate();
    }

    /**
     * An int argument resolves to this overload rather than TextView's float one; it only stores
     * the dp size, which reaches the paint at the next show call.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Both branches build the same two-layer background: a rounded shape, then a left-gravity
     * horizontal ClipDrawable around progressDrawable, so progress fills from the left. They
     * differ in the bottom shape (transparent with a 1 dp selrovan_blue stroke, or solid
     * selrovan_blue) and in the initial label color.
     */
    private void applyStyle(Context context) {
        if (hollowMode) {
            primaryColor = SkinManager.getSkin(context).getPrimaryColor();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setColor(0);
            strokeDrawable.setStroke(DensityUtil.dpToPx(getContext(), 1), getResources().getColor(R.color.selrovan_blue));
            strokeDrawable.setCornerRadius(DensityUtil.dpToPx(getContext(), cornerRadius));

            progressDrawable = new GradientDrawable();
            progressDrawable.setColor(getResources().getColor(R.color.selrovan_blue));
            progressDrawable.setCornerRadius(DensityUtil.dpToPx(getContext(), cornerRadius));

            clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            Drawable[] layerDrawables = {strokeDrawable, clipDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layerDrawables);

            setBackgroundDrawable(layerDrawable);

            setOnClickListener(this);

            // Starts as a download label with no progress until the controller calls a show
            // method.
            text = context.getString(R.string.buttonStatus_download);
            progress = 0;
            textColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
        } else {
            primaryColor = SkinManager.getSkin(context).getPrimaryColor();
            fillColor = Color.WHITE;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setColor(getResources().getColor(R.color.selrovan_blue));
            strokeDrawable.setCornerRadius(DensityUtil.dpToPx(getContext(), cornerRadius));

            progressDrawable = new GradientDrawable();
            progressDrawable.setColor(getResources().getColor(R.color.selrovan_blue));
            progressDrawable.setCornerRadius(DensityUtil.dpToPx(getContext(), cornerRadius));

            clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);

            Drawable[] layerDrawables = {strokeDrawable, clipDrawable};
            LayerDrawable layerDrawable = new LayerDrawable(layerDrawables);

            setBackgroundDrawable(layerDrawable);

            setOnClickListener(this);

            text = context.getString(R.string.buttonStatus_download);
            progress = 0;
            textColor = Color.WHITE;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
        }
    }

    /**
     * Passive states like this one set the fill (and, in hollow mode, the stroke) to 0, which is
     * transparent, leaving only label text in primaryColor.
     */
    @Override
    public final void showUnavailable() {
        if (hollowMode) {
            text = getContext().getString(R.string.buttonStatus_prePublish);
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            text = getContext().getString(R.string.buttonStatus_prePublish);
            progress = 0;
            textColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showNoAction() {
        if (hollowMode) {
            text = getContext().getString(R.string.buttonStatus_installed);
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            text = getContext().getString(R.string.buttonStatus_installed);
            progress = 0;
            textColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showPrePublish(String date) {
        if (hollowMode) {
            text = date;
            progress = 0;
            textColor = Color.WHITE;
            strokeColor = 0;
            fillColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), smallTextSize));
            updateDrawables();
        } else {
            text = date;
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), smallTextSize));
            updateDrawables();
        }
    }

    @Override
    public final void showReserve(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            fillColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showDownload(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            fillColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showUpdate(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            fillColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showIncrementalUpdate(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            fillColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showWifiWaiting(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            fillColor = primaryColor;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showOpen(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = Color.BLACK;
            strokeColor = getResources().getColor(R.color.selrovan_gray_light);
            fillColor = getResources().getColor(R.color.selrovan_gray_light);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.BLACK;
            fillColor = getResources().getColor(R.color.selrovan_gray_light);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showQueuing(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    /**
     * With progress shown, the hollow label shrinks by 1 dp (11 becomes 10 by default), and the
     * solid style switches to a white fill so the primaryColor bar grows over it. With progress
     * hidden, the given text is replaced by the buttonStatus_pause string and the bar stays empty.
     */
    @Override
    public final void showDownloadProgress(float progress, String text) {
        if (hollowMode) {
            if (showDownloadProgress) {
                this.text = text;
                this.progress = progress;
                textColor = primaryColor;
                strokeColor = primaryColor;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize - 1));
            } else {
                text = getContext().getString(R.string.buttonStatus_pause);
                this.text = text;
                this.progress = 0;
                textColor = primaryColor;
                strokeColor = primaryColor;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            }
            updateDrawables();
        } else {
            if (showDownloadProgress) {
                this.text = text;
                this.progress = progress;
                textColor = primaryColor;
                // White fill under the bar: at progress 0.4 the left 40% shows primaryColor with
                // changedColor text, and the rest is white with primaryColor text.
                fillColor = Color.WHITE;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            } else {
                text = getContext().getString(R.string.buttonStatus_pause);
                this.text = text;
                this.progress = 0;
                textColor = Color.WHITE;
                fillColor = primaryColor;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            }
            updateDrawables();
        }
    }

    /**
     * Mirrors showDownloadProgress, but keeps the full text size and shows buttonStatus_continue
     * when progress is hidden.
     */
    @Override
    public final void showPausedProgress(float progress, String text) {
        if (hollowMode) {
            if (showDownloadProgress) {
                this.text = text;
                this.progress = progress;
                textColor = primaryColor;
                strokeColor = primaryColor;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            } else {
                text = getContext().getString(R.string.buttonStatus_continue);
                this.text = text;
                this.progress = 0;
                textColor = primaryColor;
                strokeColor = primaryColor;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            }
            updateDrawables();
        } else {
            if (showDownloadProgress) {
                this.text = text;
                this.progress = progress;
                textColor = primaryColor;
                fillColor = Color.WHITE;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            } else {
                text = getContext().getString(R.string.buttonStatus_continue);
                this.text = text;
                this.progress = 0;
                textColor = Color.WHITE;
                fillColor = primaryColor;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            }
            updateDrawables();
        }
    }

    @Override
    public final void showInstall(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            strokeColor = getResources().getColor(R.color.selrovan_green);
            fillColor = getResources().getColor(R.color.selrovan_green);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.WHITE;
            fillColor = getResources().getColor(R.color.selrovan_green);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showWaitingInstall(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showInstalling(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    @Override
    public final void showChecking(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            strokeColor = 0;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = primaryColor;
            fillColor = 0;
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    /**
     * The percentage label is built by float-to-string concatenation, so 0.5 becomes "50.0%". Only
     * the hollow branch also fills the bar; the solid branch keeps level 0 and shows the
     * percentage on a primaryColor fill. With the flag off, which is the default, the
     * buttonStatus_decompressing string is shown instead.
     */
    @Override
    public final void showDecompressProgress(float progress) {
        if (hollowMode) {
            if (showDecompressProgress) {
                this.text = 100.0F * progress + "%";
                this.progress = progress;
                textColor = primaryColor;
                strokeColor = primaryColor;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize - 1));
            } else {
                text = getContext().getString(R.string.buttonStatus_decompressing);
                this.text = text;
                this.progress = 0;
                textColor = primaryColor;
                strokeColor = 0;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            }
            updateDrawables();
        } else {
            if (showDecompressProgress) {
                this.text = progress * 100.0F + "%";
                this.progress = 0;
                textColor = Color.WHITE;
                fillColor = primaryColor;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            } else {
                text = getContext().getString(R.string.buttonStatus_decompressing);
                this.text = text;
                this.progress = 0;
                textColor = primaryColor;
                fillColor = 0;
                paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            }
            updateDrawables();
        }
    }

    @Override
    public final void showRetry(String text) {
        if (hollowMode) {
            this.text = text;
            progress = 0;
            textColor = Color.BLACK;
            strokeColor = getResources().getColor(R.color.selrovan_gray_light);
            fillColor = getResources().getColor(R.color.selrovan_gray_light);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        } else {
            this.text = text;
            progress = 0;
            textColor = Color.BLACK;
            fillColor = getResources().getColor(R.color.selrovan_gray_light);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            updateDrawables();
        }
    }

    /**
     * Copies the state fields into the background: the fill color, the stroke only in hollow mode,
     * the progress layer recolored to primaryColor, and the clip level set from progress. For
     * example, progress 0.35 gives level 3500, revealing the left 35% of the bar within
     * ClipDrawable's range of 0 to 10000.
     */
    private void updateDrawables() {
        // The label is painted in onDraw, not held as TextView text; the content description
        // carries it for accessibility.
        setContentDescription(text);
        // Requests a layout only when the label outgrows the current width, since onMeasure widens
        // the view for the label; a shorter label keeps the wider size until something else
        // triggers a layout.
        if (labelWidth() > getMeasuredWidth()) {
            requestLayout();
        }
        if (hollowMode) {
            strokeDrawable.setColor(fillColor);
            strokeDrawable.setStroke(DensityUtil.dpToPx(getContext(), 1), strokeColor);
            progressDrawable.setColor(primaryColor);

            clipDrawable.setLevel((int) (progress * 10000));
        } else {
            strokeDrawable.setColor(fillColor);
            progressDrawable.setColor(primaryColor);

            clipDrawable.setLevel((int) (progress * 10000));
        }
    }

    /**
     * Any mode other than EXACTLY, including AT_MOST, gives 52 × 28 dp, wider where the label
     * needs more.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example at 2x density: 52 dp is 104 px, so a 60 px label needs 76 px and gets 104, while
        // a 120 px label needs 136 and gets 136. Padding is not added.
        int w = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.max(DensityUtil
                .dpToPx(getContext(), 52), labelWidth());
        int h = heightModel == MeasureSpec.EXACTLY ? heightSize : DensityUtil
                .dpToPx(getContext(), 28);

        setMeasuredDimension(w, h);
    }

    /** The label's width with a 4 dp margin on each side. */
    private int labelWidth() {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text)) + DensityUtil.dpToPx(getContext(), 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty or null label draws nothing over the background.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float b = getPaddingBottom();
        float r = getPaddingRight();

        float textWidth = paint.measureText(text);
        // Full font height from the top to the bottom of the metrics, so vertical centering does
        // not depend on the actual glyphs.
        float fontHeight = paint.getFontMetrics().bottom
                - paint.getFontMetrics().top;

        float w = getMeasuredWidth();
        float h = getMeasuredHeight();

        // Horizontal centering uses the whole measured width, not the padded area.
        float textStartX = (w - textWidth) / 2;
        // Baseline that centers the font box: with h 84, top -24 and bottom 6, the height is 30,
        // so the baseline is 84 - 27 - 6 = 51 and the box spans 27 to 57, leaving 27 above and 27
        // below.
        float textStartY = h - ((h - fontHeight) / 2) - paint.getFontMetrics().bottom;

        // At exactly 0 or 1 the label is drawn in a single color, textColor.
        if (progress > 0 && progress < 1) {
            // Text over the filled part uses the changed color, the rest the primary color
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // The left clip ends at the fill edge inside the padding: with w 200, no padding and
            // progress 0.4, it covers x 0 to 80, and the second clip covers 80 to 200.
            canvas.clipRect(l, t, progress * (w - l - r) + l, h - b);
            // The color is set on the shared paint before each draw, since the same paint also
            // carries the size set by the show methods.
            paint.setColor(changedColor);
            canvas.drawText(text, textStartX, textStartY, paint);
            canvas.restore();

            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(l + progress * (w - l - r), t, w - r, h - b);
            paint.setColor(primaryColor);
            canvas.drawText(text, textStartX, textStartY, paint);
            canvas.restore();
        } else {
            paint.setColor(textColor);
            canvas.drawText(text, textStartX, textStartY, paint);
        }
    }
}

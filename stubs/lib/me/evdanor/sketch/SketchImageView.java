/*
 * Routes every display call, whether by URI, resource or app icon, into display(), which resets
 * the request level, calls onReadyDisplay, numbers the request and reports its start. An invalid
 * scheme shows the loading resource and reports URI_INVALID. Otherwise the view looks up the
 * memory cache, keyed on a copy of the options and the max size taken from options, view size or
 * screen. On a cache miss it shows the loading drawable, loads on the loader's executor and posts
 * the result back. Results for any request whose number has since changed are dropped. A paused
 * download keeps its URI and shows the pause drawable, and a click then re-displays it at level
 * NET when click-retry is on; onDraw clips to the chosen shape and darkens the image while
 * pressed.
 */
package me.evdanor.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;
import me.evdanor.sketch.request.UriScheme;
import me.evdanor.sketch.request.DisplayCallback;
import me.evdanor.sketch.request.DisplayOptions;

/**
 * Stand-in for the image loader library's view (me.evdanor.sketch.SketchImageView): an ImageView that
 * shows an image URI through the loader (Sketch) with its own display options, a loading drawable, a
 * pause drawable that a click turns into a download, a display listener, a pressed overlay, a shape
 * and a zoomer. Written from this project's callers.
 */
public class SketchImageView extends ImageView {
    private final DisplayOptions options = new DisplayOptions();
    private DisplayCallback displayListener;
    private boolean clickRetryOnPause;
    private boolean showPressed;
    private ImageShape shape = ImageShape.RECT;
    private int cornerRadius;
    private me.evdanor.sketch.viewfun.zoom.ImageZoomer zoomer;
    private boolean largeImageEnabled;
    private final LargeImageViewer largeImageViewer = new LargeImageViewer();
    private String uri;
    private String pausedUri;
    private int requestId;
    private boolean forceNet;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called at the start of every display, before the options are used. */
    public void onReadyDisplay(UriScheme scheme) {
    }

    public DisplayOptions getOptions() {
        return options;
    }

    /** Copies options into this view's own. */
    public void setOptions(DisplayOptions options) {
        if (options == null) {
            this.options.reset();
        } else {
            this.options.copy(options);
        }
    }

    public void setClickRetryOnPauseDownloadEnabled(boolean enabled) {
        clickRetryOnPause = enabled;
    }

    public void setDisplayListener(DisplayCallback listener) {
        displayListener = listener;
    }

    public void setShowPressedStatusEnabled(boolean enabled) {
        showPressed = enabled;
        invalidate();
    }

    public void setImageShape(ImageShape shape) {
        this.shape = shape != null ? shape : ImageShape.RECT;
        invalidate();
    }

    public void setImageShapeCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setZoomEnabled(boolean enabled) {
        if (enabled && zoomer == null) {
            zoomer = new me.evdanor.sketch.viewfun.zoom.ImageZoomer(this);
        } else if (!enabled) {
            zoomer = null;
        }
    }

    public me.evdanor.sketch.viewfun.zoom.ImageZoomer getImageZoomer() {
        return zoomer;
    }

    public void setBlockDisplayLargeImageEnabled(boolean enabled) {
        largeImageEnabled = enabled;
    }

    public boolean isLargeImageEnabled() {
        return largeImageEnabled;
    }

    public LargeImageViewer getLargeImageViewer() {
        return largeImageViewer;
    }

    /** Shows the image at uri. */
    public void displayUri(String uri) {
        display(uri);
    }

    public void displayImage(String uri) {
        display(uri);
    }

    public void displayUrl(String uri) {
        display(uri);
    }

    public void showImage(String uri) {
        display(uri);
    }

    public void setImageUrl(String uri) {
        display(uri);
    }

    /** Shows uri, with resId while it loads. */
    public void setImageUrl(String uri, int resId) {
        options.setLoadingImage(resId);
        display(uri);
    }

    public void displayResource(int resId) {
        display(UriScheme.DRAWABLE.createUri(String.valueOf(resId)));
    }

    public void displayResourceImage(int resId) {
        displayResource(resId);
    }

    public void showImageResource(int resId) {
        displayResource(resId);
    }

    public void loadImageResource(int resId) {
        displayResource(resId);
    }

    /** Shows an installed app's icon. */
    public void displayAppIcon(String packageName, int versionCode) {
        display(Sketch.createAppIconUri(packageName, versionCode));
    }

    public void loadAppIcon(String packageName, int versionCode) {
        displayAppIcon(packageName, versionCode);
    }

    public void showAppIcon(String packageName, int versionCode) {
        displayAppIcon(packageName, versionCode);
    }

    private void display(final String uri) {
        final UriScheme scheme = UriScheme.valueOfUri(uri);
        options.level = null;
        onReadyDisplay(scheme);
        if (forceNet) {
            options.setRequestLevel(me.evdanor.sketch.request.RequestLevel.NET);
        }
        final int id = ++requestId;
        final DisplayCallback listener = displayListener;
        this.uri = uri;
        pausedUri = null;
        if (listener != null) {
            listener.onDisplayStarted();
        }
        if (scheme == null) {
            showResource(options.loadingResId);
            fail(listener, ErrorCause.URI_INVALID);
            return;
        }
        final Sketch loader = Sketch.with(getContext());
        final int maxWidth = maxWidth();
        final int maxHeight = maxHeight();
        final DisplayOptions requestOptions = new DisplayOptions();
        requestOptions.copy(options);
        Bitmap cached = loader.configuration.memoryCache.get(Sketch.key(uri, requestOptions, maxWidth, maxHeight));
        if (cached != null && !cached.isRecycled()) {
            show(new BitmapDrawable(getResources(), cached), ImageFrom.MEMORY_CACHE, listener, requestOptions, false);
            return;
        }
        if (options.loadingResId != 0) {
            setImageDrawable(new LoadingDrawable(getResources().getDrawable(options.loadingResId, null)));
        } else {
            setImageDrawable(null);
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final ImageFrom[] from = new ImageFrom[1];
                try {
                    final Bitmap bitmap = loader.load(uri, requestOptions, maxWidth, maxHeight, from);
                    loader.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id != requestId) {
                                if (listener != null) {
                                    listener.onDisplayCanceled(CancelCause.BE_REPLACED_ON_NEW_REQUEST);
                                }
                                return;
                            }
                            show(new BitmapDrawable(getResources(), bitmap), from[0], listener, requestOptions, true);
                        }
                    });
                } catch (final Sketch.LoadException ex) {
                    loader.configuration.monitor.onLoadFailed(uri, ex);
                    loader.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id != requestId) {
                                return;
                            }
                            if (ex.cause == ErrorCause.DOWNLOAD_PAUSED) {
                                pausedUri = uri;
                                showResource(options.pauseResId != 0 ? options.pauseResId : options.loadingResId);
                                if (clickRetryOnPause) {
                                    setClickable(true);
                                }
                            }
                            fail(listener, ex.cause);
                        }
                    });
                }
            }
        });
    }

    private int maxWidth() {
        if (options.maxWidth > 0) {
            return options.maxWidth;
        }
        if (options.resize != null && getWidth() > 0) {
            return getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int maxHeight() {
        if (options.maxHeight > 0) {
            return options.maxHeight;
        }
        if (options.resize != null && getHeight() > 0) {
            return getHeight();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    private void show(Drawable drawable, ImageFrom from, DisplayCallback listener, DisplayOptions requestOptions, boolean animate) {
        if (animate && requestOptions.imageDisplayer != null) {
            requestOptions.imageDisplayer.display(this, drawable);
        } else {
            setImageDrawable(drawable);
        }
        if (zoomer != null) {
            zoomer.update();
        }
        if (listener != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            listener.onDisplayCompleted(drawable, from, new me.evdanor.sketch.drawable.ImageAttrs(uri, bitmap.getWidth(), bitmap.getHeight(), null));
        }
    }

    private void showResource(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        }
    }

    private void fail(DisplayCallback listener, ErrorCause cause) {
        if (listener != null) {
            listener.onDisplayError(cause);
        }
    }

    @Override
    public boolean performClick() {
        if (pausedUri != null && clickRetryOnPause) {
            String retry = pausedUri;
            pausedUri = null;
            // The held-back download is started at level NET, whatever the setting says.
            forceNet = true;
            display(retry);
            forceNet = false;
            return true;
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomer != null && zoomer.onTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomer != null) {
            zoomer.update();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (showPressed) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clip = null;
        if (shape != ImageShape.RECT) {
            clip = new Path();
            RectF bounds = new RectF(0, 0, getWidth(), getHeight());
            if (shape == ImageShape.CIRCLE) {
                clip.addCircle(bounds.centerX(), bounds.centerY(), Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            } else {
                clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            canvas.save();
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
        if (showPressed && isPressed()) {
            canvas.drawColor(0x33000000);
        }
        if (clip != null) {
            canvas.restore();
        }
    }

    /** Shape the image is drawn in. */
    public enum ImageShape {
        RECT,
        CIRCLE,
        ROUNDED_RECT
    }

    /** Switch of the large-image block display: paused while its page is hidden. */
    public static class LargeImageViewer {
        private boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public boolean isPaused() {
            return paused;
        }
    }

    /** The drawable shown while an image loads. */
    static class LoadingDrawable extends InsetDrawable implements me.evdanor.sketch.drawable.SketchLoadingDrawable {
        LoadingDrawable(Drawable drawable) {
            super(drawable, 0);
        }
    }
}

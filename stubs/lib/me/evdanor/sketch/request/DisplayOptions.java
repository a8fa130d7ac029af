package me.evdanor.sketch.request;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader library's display options of a view (me.evdanor.sketch.request.DisplayOptions). Written from this project's callers.
 */
public class DisplayOptions extends DownloadOptions {
    /** How the image appears: a fade-in (FadeInImageDisplayer) or at once (DefaultImageDisplayer). */
    public me.evdanor.sketch.display.ImageDisplayer imageDisplayer;
    /** Decode no larger than the view. */
    public me.evdanor.sketch.resize.Resize resize;
    /** Shape of the shown image. */
    public me.evdanor.sketch.shaper.ImageShaper imageShaper;
    /** Set by callers for some image types; this stand-in keeps it without acting on it. */
    public boolean i;
    /** Set by callers for some image types; this stand-in keeps it without acting on it. */
    public boolean f;
    /** Image processor. */
    public me.evdanor.sketch.process.ImageProcessor imageProcessor;
    public int loadingResId;
    public int pauseResId;
    public int maxWidth;
    public int maxHeight;
    public Bitmap.Config config;
    /** The switches a(boolean), d(boolean) and e(boolean) set; this stand-in keeps them without acting on them. */
    public boolean switchA;
    public boolean switchD;
    public boolean switchE;

    /** Drawable shown while loading. */
    public DisplayOptions setLoadingImage(int resId) {
        loadingResId = resId;
        return this;
    }

    public DisplayOptions setPlaceholder(int resId) {
        return setLoadingImage(resId);
    }

    /** Drawable shown while the download is held back. */
    public DisplayOptions setPauseDownloadImage(int resId) {
        pauseResId = resId;
        return this;
    }

    /** Decode bound in px. */
    public DisplayOptions setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public DisplayOptions setBitmapConfig(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    public DisplayOptions setConfig(Bitmap.Config config) {
        return setBitmapConfig(config);
    }

    public DisplayOptions setRequestLevel(RequestLevel level) {
        this.level = level;
        return this;
    }

    public DisplayOptions setImageProcessor(me.evdanor.sketch.process.ImageProcessor processor) {
        imageProcessor = processor;
        return this;
    }

    /** Back to defaults. */
    public DisplayOptions reset() {
        DisplayOptions defaults = new DisplayOptions();
        copy(defaults);
        return this;
    }

    public DisplayOptions a(boolean value) {
        switchA = value;
        return this;
    }

    public DisplayOptions d(boolean value) {
        switchD = value;
        return this;
    }

    public DisplayOptions e(boolean value) {
        switchE = value;
        return this;
    }

    @Override
    public void copy(DownloadOptions options) {
        super.copy(options);
        if (options instanceof DisplayOptions) {
            DisplayOptions other = (DisplayOptions) options;
            imageDisplayer = other.imageDisplayer;
            resize = other.resize;
            imageShaper = other.imageShaper;
            i = other.i;
            f = other.f;
            imageProcessor = other.imageProcessor;
            loadingResId = other.loadingResId;
            pauseResId = other.pauseResId;
            maxWidth = other.maxWidth;
            maxHeight = other.maxHeight;
            config = other.config;
            switchA = other.switchA;
            switchD = other.switchD;
            switchE = other.switchE;
        }
    }
}

package me.evdanor.sketch.request;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader library's display options of a view (me.evdanor.sketch.request.DisplayOptions). Written from this project's callers.
 */
public class e extends j {
    /** How the image appears: a fade-in (FadeInImageDisplayer) or at once (DefaultImageDisplayer). */
    public me.evdanor.sketch.b.a b;
    /** Decode no larger than the view. */
    public me.evdanor.sketch.h.b c;
    /** Shape of the shown image. */
    public me.evdanor.sketch.g.b g;
    /** Set by callers for some image types; this stand-in keeps it without acting on it. */
    public boolean i;
    /** Set by callers for some image types; this stand-in keeps it without acting on it. */
    public boolean f;
    /** Image processor. */
    public me.evdanor.sketch.f.e t;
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
    public e a(int resId) {
        loadingResId = resId;
        return this;
    }

    public e setPlaceholder(int resId) {
        return a(resId);
    }

    /** Drawable shown while the download is held back. */
    public e b(int resId) {
        pauseResId = resId;
        return this;
    }

    /** Decode bound in px. */
    public e a(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public e a(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    public e setConfig(Bitmap.Config config) {
        return a(config);
    }

    public e a(RequestLevel level) {
        this.level = level;
        return this;
    }

    public e a(me.evdanor.sketch.f.e processor) {
        t = processor;
        return this;
    }

    /** Back to defaults. */
    public e a() {
        e defaults = new e();
        a(defaults);
        return this;
    }

    public e a(boolean value) {
        switchA = value;
        return this;
    }

    public e d(boolean value) {
        switchD = value;
        return this;
    }

    public e e(boolean value) {
        switchE = value;
        return this;
    }

    @Override
    public void a(j options) {
        super.a(options);
        if (options instanceof e) {
            e other = (e) options;
            b = other.b;
            c = other.c;
            g = other.g;
            i = other.i;
            f = other.f;
            t = other.t;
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

/*
 * A SketchImageView that maps an integer image type to display options from ImageOptionsRegistry.
 * Before each display it adjusts those options: it sets the network request level according to
 * preferences, and it adds or removes a NightImageProcessor wrapper depending on FeatureSwitch. It
 * can also draw a foreground drawable over the image inside the padding box. Callers usually set
 * the type and the URI together through one of the loadImage variants.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.feature.image.ImageOptionsRegistry;
import com.syrimex.market.feature.image.NightImageProcessor;
import com.syrimex.market.feature.theme.FeatureSwitch;

import me.evdanor.sketch.SketchImageView;
import me.evdanor.sketch.request.RequestLevel;
import me.evdanor.sketch.request.UriScheme;

public class SelroVanImageView extends SketchImageView {
    /**
     * Setting this to true makes onReadyDisplay leave the image processor exactly as it is.
     */
    public boolean disableFilter = false;
    private Drawable foreground;
    /**
     * Each constructor sets -1 as "no type yet", so the first setImageType call always applies its
     * options.
     */
    private int imageType;

    public SelroVanImageView(Context context) {
        super(context);
        imageType = -1;
        init(context, null);
    }

    public SelroVanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageType = -1;
        init(context, attrs);
    }

    public SelroVanImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageType = -1;
        init(context, attrs);
    }

    /**
     * Only attribute index 0 is read, and it supplies the foreground drawable.
     */
    private void init(Context context, AttributeSet attrs) {
        setClickRetryOnPauseDownloadEnabled(true);

        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.SelroVanImageView);
            final int indexCount = array.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = array.getIndex(i);
                if (index == 0) {
                    setForegroundDrawable(array.getDrawable(index));
                }
            }
            array.recycle();
        }
    }

    private static boolean inArray(int o, int... array) {
        if (array.length > 0) {
            for (int anArray : array) {
                if (o == anArray) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onReadyDisplay(UriScheme uriScheme) {
        super.onReadyDisplay(uriScheme);
        // Runs after super.onReadyDisplay. Two groups of types pass RequestLevel.NET to the
        // options: the first only while "checkbox_load_app_icon" is on, the second always. All
        // other types follow "checkbox_load_large_image". Both preferences default to true; when
        // one is off, the options stay as they are.
        if (inArray(this.imageType, 7701, 8803)) {
            boolean loadIcon = PrefsHelper.getBoolean(getContext(), null, "checkbox_load_app_icon", true);
            if (loadIcon) {
                getOptions().setRequestLevel(RequestLevel.NET);
            }
        } else if (inArray(this.imageType, 7704, 7709, 8801, 7713, 7706)) {
            getOptions().setRequestLevel(RequestLevel.NET);
        } else {
            boolean loadLargeImage = PrefsHelper.getBoolean(getContext(), null, "checkbox_load_large_image", true);
            if (loadLargeImage) {
                getOptions().setRequestLevel(RequestLevel.NET);
            }
        }

        // The instanceof check wraps the current processor only once per options object. When the
        // switch is off, the wrapper is replaced by its delegate, so toggling the switch back and
        // forth does not stack wrappers.
        if (!disableFilter) {
            if (FeatureSwitch.isEnabled()) {
                if (!(getOptions().imageProcessor instanceof NightImageProcessor)) {
                    getOptions().setImageProcessor(
                            new NightImageProcessor((me.evdanor.sketch.process.ImageProcessor) getOptions()
                                    .imageProcessor));
                }
            } else if (getOptions().imageProcessor instanceof NightImageProcessor) {
                getOptions().setImageProcessor(
                        ((NightImageProcessor) getOptions()
                                .imageProcessor).delegate);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds are recomputed after layout, since width and height are known only then. For
        // example, a 100 px square with 8 px padding gives bounds of 8, 8, 92, 92.
        super.onLayout(changed, left, top, right, bottom);
        if (foreground != null) {
            foreground.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing after super places the foreground on top of the image.
        super.onDraw(canvas);
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }

    public final void loadImage(String imageUri, int imageType) {
        // The type is set before displayUri so the new options apply to this request.
        setImageType(imageType);
        displayUri(imageUri);
    }

    /**
     * Callers also use these names for loadImage(String, int).
     */
    public final void a(String imageUri, int imageType) {
        loadImage(imageUri, imageType);
    }

    public final void displayImage(String imageUri, int imageType) {
        loadImage(imageUri, imageType);
    }

    /**
     * Loads with the options of the current image type.
     */
    public final void loadImage(String imageUri) {
        displayUri(imageUri);
    }

    public final void loadImage(int drawableResId) {
        displayResource(drawableResId);
    }

    public void setImageType(int imageType) {
        // Repeating the current type returns early, so options already changed on this view are
        // not replaced.
        if (this.imageType == imageType) {
            return;
        }

        this.imageType = imageType;

        // Type 7700 resets the options to their defaults instead of using the registry.
        if (this.imageType == 7700) {
            getOptions().reset();
            return;
        }

        me.evdanor.sketch.request.DisplayOptions options = ImageOptionsRegistry.getOptions(this.getContext(), imageType);
        // The field already holds the new type when this throws, so a retry with the same type
        // returns early.
        if (options == null) {
            throw new IllegalArgumentException("unknown imageType is " + this.imageType);
        }
        setOptions(options);
    }

    public Drawable getForegroundDrawable() {
        return this.foreground;
    }

    public void setForegroundDrawable(Drawable drawable) {
        this.foreground = drawable;
        if (this.foreground != null) {
            this.foreground.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        // postInvalidate also works off the UI thread and schedules a redraw with the new
        // drawable. Bounds set before the first layout are fixed again in onLayout.
        postInvalidate();
    }
}

/*
 * Maps integer item types to Sketch DisplayOptions that are built on the first request and then
 * reused. The static block registers one OptionsFactory per type in a SparseArray. getOptions
 * looks up the factory for an item type. The factory builds its options with the Context of that
 * first call, which fixes any dp-to-pixel or screen-size values, and then hands the same object to
 * every later caller. Most factories assign the one FadeInImageDisplayer created in the static
 * block, so those types share a displayer instance.
 */
package com.syrimex.market.feature.image;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;

import me.evdanor.sketch.request.DownloadOptions;

public final class ImageOptionsRegistry {
    /**
     * Keyed by item type; written only in the static initializer and only read afterwards.
     */
    private static final SparseArray<OptionsFactory> optionsByType;

    // Creates the options of one image type once and caches them
    private static abstract class OptionsFactory {
        /**
         * Null until the first getOptions call. Once set it is never replaced, so every caller
         * receives the same object, and a change made through one reference is seen by all.
         */
        private DownloadOptions cachedOptions;
        /**
         * The unlocked check skips the lock once options exist. The second check under the lock
         * makes a thread that waited behind another thread's build return that build instead of
         * calling createOptions again. Contexts passed after the first build are ignored.
         */
        public final DownloadOptions getOptions(Context context) {
            if (this.cachedOptions == null) {
                synchronized (this) {
                    if (this.cachedOptions == null) {
                        this.cachedOptions = createOptions(context);
                    }
                }
            }

            return this.cachedOptions;
        }

        /**
         * Called at most once per factory instance through getOptions, with the Context of the
         * first request.
         */
        protected abstract DownloadOptions createOptions(Context context);
    }

    static {
        optionsByType = new SparseArray<>();

        // A single displayer instance shared by every factory that assigns sharedOptions. 7709 and
        // 8809 create their own displayer, and 8806 assigns none.
        final me.evdanor.sketch.display.FadeInImageDisplayer sharedOptions = new me.evdanor.sketch.display.FadeInImageDisplayer((byte) 0);

        // SparseArray.append is a fast path for ascending keys and falls back to a sorted insert
        // otherwise, so the out-of-order keys registered here still end up sorted and findable.
        // 7701 is the only type that uses the app loading and app pause drawables.
        optionsByType.append(7701, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_app)
                        .setPauseDownloadImage(R.drawable.image_pause_app);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                return options;
            }
        });
        // Like 7702, but with the user-portrait loading drawable.
        optionsByType.append(7704, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_user_portrait)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                // 7704, 7707, 8811 and 8806 are the types that set CircleImageShaper.
                options.imageShaper = new me.evdanor.sketch.shaper.CircleImageShaper();
                return options;
            }
        });
        // Differs from 7702 only in the user-honor loading drawable.
        optionsByType.append(7706, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_user_honor)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                return options;
            }
        });
        // 7702, 7703 and 7712 build identical options: square loading and pause drawables, the
        // shared displayer, and i set. Each still has its own factory and its own cached object.
        optionsByType.append(7702, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                return options;
            }
        });
        optionsByType.append(7703, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                return options;
            }
        });
        // The options of 7702 plus a circle shaper.
        optionsByType.append(7707, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                options.imageShaper = new me.evdanor.sketch.shaper.CircleImageShaper();
                return options;
            }
        });
        // The only type that uses the rank-banner loading drawable and a Resize built with a byte
        // argument.
        optionsByType.append(7705, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_default_rank_banner);
                options.resize = new me.evdanor.sketch.resize.Resize((byte) 0);
                // Unlike the other types with i set, 7705 sets resize before
                // setPauseDownloadImage(...).
                me.evdanor.sketch.request.DisplayOptions builtOptions = options.setPauseDownloadImage(R.drawable.image_pause_square);
                builtOptions.imageDisplayer = sharedOptions;
                builtOptions.i = true;
                return builtOptions;
            }
        });
        // 7708, 7710 and 7711 build identical options: only the square pause drawable and the
        // shared displayer, with no loading drawable and i left unset.
        optionsByType.append(7708, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                return options;
            }
        });
        // The options of 7708 plus a circle shaper.
        optionsByType.append(8811, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.imageShaper = new me.evdanor.sketch.shaper.CircleImageShaper();
                return options;
            }
        });
        optionsByType.append(7709, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions();
                // Gets its own DefaultImageDisplayer instance instead of the shared options, and
                // passes no drawables.
                options.imageDisplayer = new me.evdanor.sketch.display.DefaultImageDisplayer((byte) 0);
                return options.a(true);
            }
        });
        optionsByType.append(7710, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                return options;
            }
        });
        optionsByType.append(7711, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                return options;
            }
        });
        optionsByType.append(7712, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                return options;
            }
        });
        // Sets nothing but the shared displayer: no drawables, no shaper and no i.
        optionsByType.append(7713, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions();
                options.imageDisplayer = sharedOptions;
                return options;
            }
        });
        // 8801, 8802, 8803, 8808 and 8810 differ only in the dp value passed to
        // RoundRectImageShaper: 2, 6, 14, 5 and 3.
        optionsByType.append(8801, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                // dpToPx runs with the first caller's Context, so the corner size in pixels stays
                // fixed for as long as the options are cached.
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 2));
                return options;
            }
        });
        optionsByType.append(8802, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 6));
                return options;
            }
        });
        optionsByType.append(8805, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                // Same as 8802 except that RoundRectImageShaper gets 6 dp for its first two values
                // and 0 for the last two.
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 6), DensityUtil.dpToPx(context, 6), 0.0f, 0.0f);
                return options;
            }
        });
        // 8804 and 8807 share the d(true), f and e(true) steps. 8804 also sets i and a 6 dp
        // RoundRectImageShaper.
        optionsByType.append(8804, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                // No loading or pause drawable is set here, unlike the other types that use
                // RoundRectImageShaper.
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions();
                options.imageDisplayer = sharedOptions;
                options.i = true;
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 6));
                me.evdanor.sketch.request.DisplayOptions builtOptions = options.d(true);
                builtOptions.f = true;
                return builtOptions.e(true);
            }
        });
        optionsByType.append(8803, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.imageDisplayer = sharedOptions;
                options.i = true;
                // At 14 dp, the largest corner size among the rounded types.
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 14));
                return options;
            }
        });
        optionsByType.append(8806, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                // Neither the shared options nor setPauseDownloadImage(...) are set for this type.
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.ic_anyshare_avt_default);
                options.imageShaper = new me.evdanor.sketch.shaper.CircleImageShaper();
                return options;
            }
        });
        optionsByType.append(8807, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions();
                options.imageDisplayer = sharedOptions;
                me.evdanor.sketch.request.DisplayOptions builtOptions = options.d(true);
                builtOptions.f = true;
                return builtOptions.e(true);
            }
        });
        optionsByType.append(8808, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                // 8808 and 8810 set i before the displayer, the reverse of the other types; both
                // are plain field writes, so the order has no effect.
                options.i = true;
                options.imageDisplayer = sharedOptions;
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 5));
                return options;
            }
        });
        optionsByType.append(8809, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                // Uses its own Resize and FadeInImageDisplayer, both built without arguments, and
                // no drawables, then adds a size cap and a mask processor.
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions();
                options.resize = new me.evdanor.sketch.resize.Resize();
                options.imageDisplayer = new me.evdanor.sketch.display.FadeInImageDisplayer();
                options.i = true;
                // Caps the size at a quarter of each screen dimension from the first Context,
                // truncated by integer division: a 1080 x 1920 screen gives 270 x 480.
                me.evdanor.sketch.request.DisplayOptions builtOptions = options.setMaxSize(ScreenUtils.getScreenWidth(context) / 4,
                        ScreenUtils.getScreenHeight(context) / 4);
                // ARGB 0x66000000 is black at alpha 0x66, which is 102 of 255, about 40 percent.
                int maskColor = Color.parseColor("#66000000");
                return builtOptions.setImageProcessor(new me.evdanor.sketch.process.MaskImageProcessor(maskColor));
            }
        });
        optionsByType.append(8810, new OptionsFactory() {
            @Override
            protected DownloadOptions createOptions(Context context) {
                me.evdanor.sketch.request.DisplayOptions options = new me.evdanor.sketch.request.DisplayOptions().setLoadingImage(R.drawable.image_loading_square)
                        .setPauseDownloadImage(R.drawable.image_pause_square);
                options.i = true;
                options.imageDisplayer = sharedOptions;
                options.imageShaper = new me.evdanor.sketch.shaper.RoundRectImageShaper(DensityUtil.dpToPx(context, 3));
                return options;
            }
        });
    }

    /**
     * SparseArray.get returns null for an unregistered itemType, so an unknown type throws
     * NullPointerException here. The cast assumes the factory's options are DisplayOptions. Each
     * call with a known type returns the same cached object.
     */
    public static me.evdanor.sketch.request.DisplayOptions getOptions(Context context, int itemType) {
        return (me.evdanor.sketch.request.DisplayOptions) optionsByType.get(itemType).getOptions(context);
    }
}

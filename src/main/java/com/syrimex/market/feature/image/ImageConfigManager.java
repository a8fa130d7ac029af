package com.syrimex.market.feature.image;

import android.content.Context;

import com.syrimex.market.PrefsHelper;

import me.evdanor.sketch.SLogType;
import me.evdanor.sketch.a_2;
import me.evdanor.sketch.b_2;
import me.evdanor.sketch.d_2;
import me.evdanor.sketch.e_2;

/**
 * Registered with Sketch as a configuration hook: it adds a decode helper and an ImageMonitor,
 * then applies the two load checkboxes.
 */
public class ImageConfigManager implements d_2 {

    @Override
    public final void a(Context context, a_2 loadOptions) {
        me.evdanor.sketch.e.c imageDecoderFactory = loadOptions.h;
        CustomDecodeHelper decodeHelper = new CustomDecodeHelper();
        // An equal helper already in the list is not added again, so a repeated call does not
        // register a second one.
        if (!imageDecoderFactory.b.contains(decodeHelper)) {
            imageDecoderFactory.b.add(decodeHelper);
        }

        b_2 monitor = loadOptions.q = new ImageMonitor(context);
        // Checked first so monitor.a() runs only when BASE logging is on.
        if (SLogType.BASE.isEnabled()) {
            e_2.c(SLogType.BASE, "Configuration", "setMonitor. %s", monitor.a());
        }

        applyLoadSettings(context, loadOptions);
    }

    public static void applyLoadSettings(Context context, a_2 loadOptions) {
        boolean loadLargeImage = PrefsHelper.getBoolean(context, null, "checkbox_load_large_image", true);
        boolean loadAppIcon = PrefsHelper.getBoolean(context, null, "checkbox_load_app_icon", true);
        // True when either checkbox is off. Both default to true, so with nothing stored this
        // passes false.
        loadOptions.b(!loadLargeImage || !loadAppIcon);
    }
}

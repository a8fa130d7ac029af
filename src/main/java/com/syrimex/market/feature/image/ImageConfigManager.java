/*
 * Sketch initializer that adds a CustomDecodeHelper to the decoder's helper list, installs an
 * ImageMonitor on the configuration, and then applies the download-pause setting from preferences.
 * applyLoadSettings is public and static, so it can also be run on its own against a Configuration
 * to re-read those preferences.
 */
package com.syrimex.market.feature.image;

import android.content.Context;

import com.syrimex.market.PrefsHelper;

import me.evdanor.sketch.SLogType;
import me.evdanor.sketch.Configuration;
import me.evdanor.sketch.SketchMonitor;
import me.evdanor.sketch.Initializer;
import me.evdanor.sketch.SLog;

public class ImageConfigManager implements Initializer {

    @Override
    public final void onInitialize(Context context, Configuration loadOptions) {
        me.evdanor.sketch.decode.ImageDecoder imageDecoderFactory = loadOptions.decoder;
        CustomDecodeHelper decodeHelper = new CustomDecodeHelper();
        // Adds the helper only when the list holds no equal one, so repeated initialization does
        // not add a matching helper twice.
        if (!imageDecoderFactory.decodeHelpers.contains(decodeHelper)) {
            imageDecoderFactory.decodeHelpers.add(decodeHelper);
        }

        SketchMonitor monitor = loadOptions.monitor = new ImageMonitor(context);
        // Checked first so monitor.getName() runs only when BASE logging is on.
        if (SLogType.BASE.isEnabled()) {
            SLog.log(SLogType.BASE, "Configuration", "setMonitor. %s", monitor.getName());
        }

        applyLoadSettings(context, loadOptions);
    }

    public static void applyLoadSettings(Context context, Configuration loadOptions) {
        boolean loadLargeImage = PrefsHelper.getBoolean(context, null, "checkbox_load_large_image", true);
        boolean loadAppIcon = PrefsHelper.getBoolean(context, null, "checkbox_load_app_icon", true);
        // Downloads pause when either preference is false. Both default to true, so with nothing
        // stored they run; with large images on and app icons off, pause is true.
        loadOptions.setPauseDownload(!loadLargeImage || !loadAppIcon);
    }
}

/*
 * Decides once per process whether the device counts as the MIUI type, by the manufacturer name or
 * by a non-empty ro.miui.ui.version.name property, and keeps the answer in a lazily created
 * singleton.
 */
package com.syrimex.market.util;

import android.os.Build;

/**
 * Tells which vendor system (ROM) the device runs.
 */
public final class RomManager {

    public enum RomType {
        MIUI, OTHER
    }

    private static RomManager instance;

    public final RomType romType;

    private RomManager() {
        // A matching manufacturer settles it at once. Otherwise the property alone decides, and an
        // unreadable property counts as empty.
        romType = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || !getSystemProperty("ro.miui.ui.version.name").isEmpty()
                ? RomType.MIUI : RomType.OTHER;
    }

    public static synchronized RomManager getInstance() {
        if (instance == null) {
            instance = new RomManager();
        }
        return instance;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure to find or call it yields "".
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}

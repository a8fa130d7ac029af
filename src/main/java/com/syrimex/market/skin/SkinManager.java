package com.syrimex.market.skin;

import android.app.Activity;
import android.content.Context;

import com.syrimex.market.PrefsHelper;

/**
 * Keeps the chosen skin in the default preferences (KEY_SKIN, and KEY_SKIN_CUSTOM_COLOR for the
 * custom skin) and hands it to every screen. A skin staged for the next start (ApplySkinTemp and
 * ApplySkinTempColor, written where pages can't be recreated) is applied by init.
 */
public final class SkinManager {
    private static final String KEY_SKIN = "KEY_SKIN";
    private static final String KEY_SKIN_CUSTOM_COLOR = "KEY_SKIN_CUSTOM_COLOR";

    private static volatile SkinManager instance;

    private Skin skin;

    private SkinManager(Skin skin) {
        this.skin = skin;
    }

    /**
     * Applies a skin staged for the next start, then loads the stored skin.
     */
    public static synchronized void init(Context context) {
        String staged = PrefsHelper.getString(context, null, "ApplySkinTemp", null);
        if (staged != null) {
            Skin stagedSkin = parse(staged);
            if (stagedSkin == Skin.USER_CUSTOM) {
                setCustomColor(context, PrefsHelper.getInt(context, null, "ApplySkinTempColor", Skin.USER_CUSTOM.getPrimaryColor()));
            }
            PrefsHelper.removeKeys(context, null, "ApplySkinTemp", "ApplySkinTempColor");
            setSkin(context, stagedSkin);
            return;
        }
        instance = new SkinManager(load(context));
    }

    private static Skin load(Context context) {
        Skin skin = parse(PrefsHelper.getString(context, null, KEY_SKIN, Skin.DEFAULT.name()));
        if (skin == Skin.USER_CUSTOM) {
            int color = PrefsHelper.getInt(context, null, KEY_SKIN_CUSTOM_COLOR, 0);
            if (color != 0) {
                skin.setPrimaryColor(color);
            }
        }
        return skin;
    }

    private static Skin parse(String name) {
        for (Skin skin : Skin.values()) {
            if (skin.name().equals(name)) {
                return skin;
            }
        }
        return Skin.DEFAULT;
    }

    public static SkinManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager(load(context.getApplicationContext() != null ? context.getApplicationContext() : context));
                }
            }
        }
        return instance;
    }

    public static SkinManager from(Context context) {
        return getInstance(context);
    }

    public static SkinManager get(Context context) {
        return getInstance(context);
    }

    public static Skin getSkin(Context context) {
        return getInstance(context).skin;
    }

    public static Skin getCurrentSkin(Context context) {
        return getSkin(context);
    }

    public static Skin getCurrent(Activity activity) {
        return getSkin(activity);
    }

    /**
     * Stores and applies the skin; screens opened from now on show it.
     */
    public static void setSkin(Context context, Skin skin) {
        PrefsHelper.putString(context, null, KEY_SKIN, skin.name());
        getInstance(context).skin = skin;
    }

    /**
     * Stores the colour of the custom skin.
     */
    public static void setCustomColor(Context context, int color) {
        PrefsHelper.putInt(context, null, KEY_SKIN_CUSTOM_COLOR, color);
        Skin.USER_CUSTOM.setPrimaryColor(color);
    }

    public static void setSkinColor(Context context, int color) {
        setCustomColor(context, color);
    }

    public int getPrimaryColor() {
        return skin.getPrimaryColor();
    }

    public int getSearchToolbarIconColor(Context context) {
        return skin.getSearchToolbarIconColor(context);
    }

    public int getSearchToolbarHintColor(Context context) {
        return skin.getSearchToolbarHintColor(context);
    }
}

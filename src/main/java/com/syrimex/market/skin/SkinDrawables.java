/*
 * Builds drawables and colour lists from the skin SkinManager returns for the context. Colours are
 * fixed as ints when each call is made, so a later skin change needs fresh drawables. Icons are
 * FontDrawable glyphs sized by the skin's getters, and the state lists are built with
 * StateListBuilder and ColorStateListBuilder.
 */
package com.syrimex.market.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;

import com.syrimex.market.R;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

public final class SkinDrawables {
    public static FontDrawable createMenuIcon(Context context, FontDrawable.Icon icon) {
        Skin skin = SkinManager.getSkin(context);
        FontDrawable drawable = new FontDrawable(context, icon);
        // Menu icons are white (-1) for every skin; only the size comes from the skin.
        drawable.setTextColor(-1);
        drawable.setTextSize((float) skin.getToolbarMenuIconSizeDp());
        return drawable;
    }

    public static FontDrawable createToolbarIcon(Context context, FontDrawable.Icon icon) {
        Skin skin = SkinManager.getSkin(context);
        FontDrawable drawable = new FontDrawable(context, icon);
        // Follows getToolbarTextColor: DEFAULT gets the title colour from resources, and other
        // skins get white.
        drawable.setTextColor(skin.getToolbarTextColor(context));
        drawable.setTextSize((float) skin.getToolbarMenuIconSizeDp());
        return drawable;
    }

    public static StateListDrawable createChildMenuIcon(Context context, FontDrawable.Icon icon) {
        Skin skin = SkinManager.getSkin(context);
        FontDrawable unselectIcon = new FontDrawable(context, icon);
        unselectIcon.setTextColor(skin.getToobarChildMenuIconColor());
        unselectIcon.setTextSize((float) skin.getToolbarChildMenuIconSizeDp());
        FontDrawable selectedIcon = new FontDrawable(context, icon);
        selectedIcon.setTextColor(skin.getPrimaryColor());
        selectedIcon.setTextSize((float) skin.getToolbarChildMenuIconSizeDp());
        // The selected entry is added before the default because a state list uses the first
        // matching entry, and the default matches every state.
        return new StateListBuilder().addSelected(selectedIcon).addDefault(unselectIcon).build();
    }

    public static ColorStateList createChildMenuColors(Context context) {
        Skin skin = SkinManager.getSkin(context);
        // Same selected and default colours as createChildMenuIcon, for tinting text instead of
        // icons.
        return new ColorStateListBuilder().addSelectedColor(skin.getPrimaryColor()).addDefaultColor(skin.getToobarChildMenuIconColor()).build();
    }

    /**
     * A sweep-gradient ring in the skin's primary colour, turning from 0 to 1080 degrees (three
     * turns) over its level.
     */
    public static Drawable createPrimaryBackground(Context context) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.RING);
        ring.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        ring.setColor(SkinManager.getSkin(context).getPrimaryColor());
        // Drawable levels 0 to 10000 map onto 0 to 1080 degrees, so raising the level by 10000
        // turns the ring three times.
        RotateDrawable drawable = new RotateDrawable();
        drawable.setFromDegrees(0.0f);
        drawable.setToDegrees(1080.0f);
        drawable.setDrawable(ring);
        return drawable;
    }

    public static Drawable createGrayBackground(Context context) {
        GradientDrawable disabledDrawable = new ShapeBuilder(context).solidColor(R.color.selrovan_gray_light).corner(4.0f).build();
        GradientDrawable pressedDrawable = new ShapeBuilder(context).pressedColor().corner(4.0f).build();
        GradientDrawable defaultDrawable = new ShapeBuilder(context).normalColor().corner(4.0f).build();
        // Disabled comes before pressed, so a disabled view never shows the pressed shape; the
        // default catches every other state.
        return new StateListBuilder().addDisabled(disabledDrawable).addPressed(pressedDrawable).addDefault(defaultDrawable).build();
    }

    public static Drawable createCheckIcon(Context context) {
        StateListBuilder stateListBuilder = new StateListBuilder();
        // Only the unchecked glyph gets a colour (gray); the checked glyph keeps FontDrawable's
        // own colour.
        TextDrawable checkedDrawable = new FontDrawable(context, FontDrawable.Icon.CHECKED);
        checkedDrawable.setTextSize(18.0f);
        StateListBuilder checkedBuilder = stateListBuilder.addChecked(checkedDrawable);
        TextDrawable uncheckedDrawable = new FontDrawable(context, FontDrawable.Icon.UNCHECKED)
                .setTextColor(context.getResources().getColor(R.color.selrovan_gray));
        uncheckedDrawable.setTextSize(18.0f);
        return checkedBuilder.addDefault(uncheckedDrawable).build();
    }
}

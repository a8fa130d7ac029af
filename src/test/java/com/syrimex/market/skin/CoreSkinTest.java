package com.syrimex.market.skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.activity.AboutActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.SkinManageActivity;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Skins: the skin chosen on the skin screen is stored and the next screen opened wears it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreSkinTest {
    private final ProgramStart program = new ProgramStart(false);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The skin lives in a process-wide singleton: start every test from the default skin.
        SkinManager.setSkin(app, Skin.DEFAULT);
        program.serve();
    }

    @After
    public void tearDown() {
        SkinManager.setSkin(app, Skin.DEFAULT);
        program.stop();
    }

    @Test
    public void chosenSkinIsStoredAndTheNextScreenShowsIt() throws Exception {
        Activity skinScreen = program.run(new Intent(app, SkinManageActivity.class), 1,
                () -> ((RecyclerView) program.current().findViewById(R.id.color_picker_recyclerview)).getChildCount() > 0);
        RecyclerView skins = (RecyclerView) skinScreen.findViewById(R.id.color_picker_recyclerview);
        // The swatch strip shows under the preview; a finger swipes it to the swatch and taps it, then OK.
        skins.scrollToPosition(Skin.HUA_SE.ordinal());
        program.until(() -> skins.findViewHolderForAdapterPosition(Skin.HUA_SE.ordinal()) != null, "the swatch on the strip");
        RecyclerView.ViewHolder swatch = skins.findViewHolderForAdapterPosition(Skin.HUA_SE.ordinal());
        assertNotNull("the swatch strip gets no room", swatch);
        ScreenViews.tap(skinScreen, swatch.itemView);
        // The chosen swatch carries the checked flag, which shows on the strip.
        program.until(() -> skins.findViewHolderForAdapterPosition(Skin.HUA_SE.ordinal()) != null
                && skins.findViewHolderForAdapterPosition(Skin.HUA_SE.ordinal()).itemView.findViewById(R.id.image_skinGridItem_checkedFlag).isShown(),
                "the checked flag on the chosen swatch");
        ImageView flag = (ImageView) skins.findViewHolderForAdapterPosition(Skin.HUA_SE.ordinal()).itemView.findViewById(R.id.image_skinGridItem_checkedFlag);
        ScreenViews.assertReads(skinScreen, flag, ((GradientDrawable) flag.getDrawable()).getColor().getDefaultColor());
        ScreenViews.tap(skinScreen, clickable(findText(skinScreen.getWindow().getDecorView(), skinScreen.getString(R.string.ok))));
        program.until(skinScreen::isFinishing, "the skin page closing");

        assertTrue(skinScreen.isFinishing());
        assertEquals(Skin.HUA_SE.name(), android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("KEY_SKIN", null));
        Activity next = program.run(new Intent(app, AboutActivity.class), 2,
                () -> ((ImageView) program.current().findViewById(R.id.im_icon)).getDrawable() != null);
        int toolbarColor = ((ColorDrawable) ((BaseActivity2) next).toolbarHelper.toolbar.getBackground()).getColor();
        assertEquals(Skin.HUA_SE.getPrimaryColor(), toolbarColor);
        assertNotEquals(Skin.DEFAULT.getToolbarBackgroundColor(app), toolbarColor);
        // Its icon shows, and a tap on it shows the app's details.
        ImageView icon = (ImageView) next.findViewById(R.id.im_icon);
        assertNotNull(icon.getDrawable());
        ScreenViews.tap(next, icon);
        TextView details = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialogContent_message);
        assertTrue(details.getText().toString(), details.getText().toString().contains(app.getString(R.string.text_about_packageName) + "com.syrimex.market"));
    }

    /** The custom colour is the hue under the finger on the picker's upper bar, from the first touch. */
    @Test
    public void customColourTakesTheHueTouchedOnThePicker() throws Exception {
        Activity skinScreen = openCustomPicker();
        View picker = skinScreen.findViewById(R.id.color_picker_pickerview);
        // The middle of the hue bar, which shows cyan there (the fourth of its seven stops).
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        touch(skinScreen, at[0] + picker.getWidth() / 2f, at[1] + 8);
        float[] hsv = new float[3];
        Color.colorToHSV(((ColorDrawable) skinScreen.findViewById(R.id.color_picker_colorchangeview).getBackground()).getColor(), hsv);
        assertEquals(180f, hsv[0], 15f);
    }

    /** A later layout pass keeps both thumbs and the colour that the user picked. */
    @Test
    public void pickedColourOutlivesALaterLayoutPass() throws Exception {
        Activity skinScreen = openCustomPicker();
        RecyclerView skins = (RecyclerView) skinScreen.findViewById(R.id.color_picker_recyclerview);
        ColorPickerView picker = (ColorPickerView) skinScreen.findViewById(R.id.color_picker_pickerview);
        View preview = skinScreen.findViewById(R.id.color_picker_colorchangeview);
        int[] placedAt = picker.getPosition();
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        // A hue a quarter along the upper bar, then a value halfway along the lower bar.
        touch(skinScreen, at[0] + picker.getWidth() / 4f, at[1] + 8);
        touch(skinScreen, at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() - 8);
        int[] picked = picker.getPosition();
        int colour = ((ColorDrawable) preview.getBackground()).getColor();

        picker.requestLayout();
        program.until(() -> !picker.isLayoutRequested(), "a layout pass");
        assertArrayEquals(picked, picker.getPosition());
        // The same value touched again reports the same colour: the hue survived the pass.
        touch(skinScreen, at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() - 8);
        assertEquals(colour, ((ColorDrawable) preview.getBackground()).getColor());
        // Slid away by the arrow and opened again from the custom swatch, it starts where the page places it.
        ScreenViews.tap(skinScreen, skinScreen.findViewById(R.id.color_picker_iconFontArrow));
        ScreenViews.tap(skinScreen, skins.findViewHolderForAdapterPosition(Skin.USER_CUSTOM.ordinal()).itemView);
        program.until(() -> picker.isShown() && !picker.isLayoutRequested(), "the colour picker again");
        assertArrayEquals(placedAt, picker.getPosition());
    }

    /** Opens the skin page and taps the custom swatch, as a user does, until its colour picker shows. */
    private Activity openCustomPicker() throws Exception {
        Activity skinScreen = program.run(new Intent(app, SkinManageActivity.class), 1,
                () -> ((RecyclerView) program.current().findViewById(R.id.color_picker_recyclerview)).getChildCount() > 0);
        RecyclerView skins = (RecyclerView) skinScreen.findViewById(R.id.color_picker_recyclerview);
        skins.scrollToPosition(Skin.USER_CUSTOM.ordinal());
        program.until(() -> skins.findViewHolderForAdapterPosition(Skin.USER_CUSTOM.ordinal()) != null, "the custom swatch on the strip");
        ScreenViews.tap(skinScreen, skins.findViewHolderForAdapterPosition(Skin.USER_CUSTOM.ordinal()).itemView);
        program.until(skinScreen.findViewById(R.id.color_picker_pickerview)::isShown, "the colour picker");
        return skinScreen;
    }

    private static void touch(Activity screen, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}

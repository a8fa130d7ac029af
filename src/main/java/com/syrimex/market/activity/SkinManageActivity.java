/*
 * Lets the user pick a skin from a horizontal list and preview it on two swatch views. For the
 * custom skin, a color picker slides in from the right. Picking a row or a color only updates
 * currentSkin and selectedColor; nothing is stored until the toolbar OK item is pressed. On OK, if
 * the chosen skin or custom color differs from what SkinManager reports, the skin is either
 * applied at once (recreate the tracked page, then finish) or saved as pending prefs behind a
 * dialog that finishes the page on dismiss. onWindowFocusChanged sizes the preview views in fixed
 * aspect ratios derived from the display width.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.SkinItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.loginscene.LoginSceneLoader;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.PageRecreateController;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.ColorPickerView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.evdanor.adapter.ItemRecyclerAdapter;

/**
 * SkinItemFactory receives this activity as its SkinSelectListener, so tapping a skin row calls
 * onSkinSelected here.
 */
@PageName(value = "SkinManage")
public class SkinManageActivity extends BaseActivity2 implements SkinItemFactory.SkinSelectListener {

    private RecyclerView colorRecyclerView;
    private ItemRecyclerAdapter skinAdapter;
    private ColorPickerView colorPickerView;
    private View colorPickerScrollView;
    private View arrowView;
    private View colorChangeView;
    private View backgroundView;
    private View colorChangeBottomView;
    /**
     * Starts as the skin SkinManager reports and then holds the pending choice; comparing it with
     * SkinManager.getCurrentSkin on OK tells whether the skin changed.
     */
    private Skin currentSkin;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    /**
     * Stays 0 until the picker reports a color or the custom skin is selected; the OK check treats
     * 0 as no custom color chosen.
     */
    private int selectedColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_manage);
        disableSwipeBack();
        setTitle(R.string.page_name);

        // Moves the view along x only, from one own width to the right into its place;
        // slideOutAnimation is the reverse, and both run 200 ms.
        slideInAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(200);

        slideOutAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation.setDuration(200);

        currentSkin = SkinManager.getCurrentSkin(getBaseContext());

        colorRecyclerView = (RecyclerView) findViewById(R.id.color_picker_recyclerview);
        colorPickerScrollView = findViewById(R.id.color_picker_scrollview);
        colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_pickerview);
        // The picker panel stays hidden until onSkinSelected receives the custom skin.
        colorPickerScrollView.setVisibility(View.GONE);
        arrowView = findViewById(R.id.color_picker_iconFontArrow);

        colorChangeView = findViewById(R.id.color_picker_colorchangeview);
        backgroundView = findViewById(R.id.color_picker_background);
        colorChangeBottomView = findViewById(R.id.color_picker_colorchangeview_bottom);

        // The default skin previews as a white upper swatch with its primary color only on the
        // bottom one; every other skin tints both swatches.
        if (currentSkin == Skin.DEFAULT) {
            colorChangeView.setBackgroundColor(Color.WHITE);
            colorChangeBottomView.setBackgroundColor(currentSkin.getPrimaryColor());
        } else {
            colorChangeView.setBackgroundColor(currentSkin.getPrimaryColor());
            colorChangeBottomView.setBackgroundColor(currentSkin.getPrimaryColor());
        }

        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickerScrollView.startAnimation(slideOutAnimation);
                colorPickerScrollView.setVisibility(View.GONE);
            }
        });

        // Each picker move updates selectedColor and both swatches live; the color is persisted
        // only when OK is pressed.
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                colorChangeView.setBackgroundColor(selectedColor);
                colorChangeBottomView.setBackgroundColor(selectedColor);
            }
        });

        // Each Skin constant becomes one list item, in declaration order, rendered by
        // SkinItemFactory.
        Skin[] skins = Skin.values();
        List<Object> itemList = new ArrayList<Object>(skins.length);
        Collections.addAll(itemList, skins);
        skinAdapter = new ItemRecyclerAdapter(itemList);
        skinAdapter.addItemFactory(new SkinItemFactory(getBaseContext(), this));
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(colorRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecyclerView.setAdapter(skinAdapter);
    }

    /**
     * Runs on every focus change and recomputes the sizes each time; backgroundView.getHeight() is
     * only meaningful once layout has run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WindowManager wm = (WindowManager) getBaseContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams bl = backgroundView.getLayoutParams();
        ViewGroup.LayoutParams cl = colorChangeView.getLayoutParams();
        // Target widths are 68% and 67% of the display width, e.g. a width of 1080 gives 734 and
        // 723.
        int backgroundHeightByW = (int) (width * 0.68);
        int colorBottomHeightByW = (int) (width * 0.67);

        // If the laid-out height cannot fit the width-based size (ratio 1.68), the views are
        // fitted to the height instead. With width 1080, the target height is 734 * 1.68 = 1233. A
        // background 1000 high then becomes 595 wide, and the swatch becomes 900 high and 584
        // wide. Otherwise the background is 734 by 1233 and the swatch 723 by 1113.
        if (backgroundView.getHeight() < (backgroundHeightByW * 1.68f)) {
            bl.height = backgroundView.getHeight();
            bl.width = (int) (bl.height / 1.68f);
            cl.height = (int) (backgroundView.getHeight() * 0.9);
            cl.width = (int) (cl.height / 1.54f);
        } else {
            bl.width = backgroundHeightByW;
            bl.height = (int) (backgroundHeightByW * 1.68f);
            cl.width = colorBottomHeightByW;
            cl.height = (int) (colorBottomHeightByW * 1.54f);
        }

        // The changed params take effect only when set back on the views, which requests a new
        // layout.
        backgroundView.setLayoutParams(bl);
        colorChangeView.setLayoutParams(cl);
    }

    @Override
    public void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);

        // The stat event is sent on every press of OK, even when nothing has changed.
        simpleToolbar.addMenuItem(new SimpleMenu(getBaseContext()).setTextRes(R.string.ok).addItem(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu menu) {
                StatFactory.createEventBuilderWithParam("skin_select", "open_custom_select_skin", "open_custom_select_skin").send(getBaseContext());

                // Proceeds if the chosen skin differs from the stored one, or if the custom skin
                // is kept but a nonzero color differs from its stored primary color. For example,
                // with the stored custom red and the picker moved to blue, the second test is
                // true. If neither holds, the press does nothing more and the page stays open.
                if (currentSkin != SkinManager.getCurrentSkin(getBaseContext())
                        || (currentSkin == Skin.USER_CUSTOM && selectedColor != 0 && selectedColor != SkinManager.getCurrentSkin(getBaseContext()).getPrimaryColor())) {
                    // Clears the login scene cache and any pending skin left by an earlier
                    // unapplied choice before either path writes new values.
                    LoginSceneLoader.clearSceneCache(getBaseContext());
                    PrefsHelper.removeKeys(getBaseContext(), null, new String[]{"ApplySkinTemp"});
                    PrefsHelper.removeKeys(getBaseContext(), null, new String[]{"ApplySkinTempColor"});
                    if (currentSkin == Skin.USER_CUSTOM) {
                        // Saves the picker's two positions so onSkinSelected can restore them the
                        // next time the custom skin is opened.
                        PrefsHelper.putInt(getApplicationContext(), null, "ColorPickerFirstFinger", colorPickerView.getPosition()[0]);
                        PrefsHelper.putInt(getApplicationContext(), null, "ColorPickerSecondFinger", colorPickerView.getPosition()[1]);
                    }

                    // Immediate path: the custom color is stored first, then the skin.
                    if (PageRecreateController.isSupported()) {
                        if (currentSkin == Skin.USER_CUSTOM) {
                            SkinManager.setCustomColor(getBaseContext(), selectedColor);
                        }
                        SkinManager.setSkin(getBaseContext(), currentSkin);
                        // pageTracker is inherited; its tracked activity is recreated only if it
                        // is still alive and not finishing, and this page finishes either way.
                        PageRecreateController controller = pageTracker;
                        Activity activity = controller.activityRef.get();
                        if (activity != null && !activity.isFinishing()) {
                            controller.tryRecreate();
                        }
                        finish();
                    } else {
                        // 无法即时重建页面时，先保存皮肤设置，提示用户重启后生效
                        PrefsHelper.putString(getBaseContext(), null, "ApplySkinTemp", currentSkin.name());
                        PrefsHelper.putInt(getBaseContext(), null, "ApplySkinTempColor", selectedColor);
                        // Pending path: the skin name and color are saved for a later start, and
                        // the page closes only after the user dismisses the hint dialog.
                        MessageDialog.Builder builder = new MessageDialog.Builder(SkinManageActivity.this);
                        builder.setMessage(R.string.hint_refresh_skin);
                        builder.setConfirmButton(R.string.i_know);
                        builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public void scrollToTop() {
    }

    /**
     * Called from SkinItemFactory when a row is tapped; only the preview and the pending choice
     * change here.
     */
    @Override
    public void onSkinSelected(Skin skin) {
        currentSkin = skin;
        if (skin == Skin.USER_CUSTOM) {
            colorPickerScrollView.startAnimation(slideInAnimation);
            colorPickerScrollView.setVisibility(View.VISIBLE);

            ColorPickerView pickerView = colorPickerView;
            // Restores the saved picker positions; 0 means nothing was saved, and both must be
            // nonzero, so a saved position of 0 is ignored.
            int fFinger = PrefsHelper.getInt2(getApplicationContext(), null, "ColorPickerFirstFinger", 0);
            int sFinger = PrefsHelper.getInt2(getApplicationContext(), null, "ColorPickerSecondFinger", 0);
            if (fFinger != 0 && sFinger != 0) {
                pickerView.startX = fFinger;
                pickerView.endX = sFinger;
            }
            pickerView.invalidate();
            // selectedColor resets to the custom skin's stored primary color, so the OK check sees
            // no color change unless the picker moves.
            selectedColor = skin.getPrimaryColor();
            colorChangeView.setBackgroundColor(selectedColor);
            colorChangeBottomView.setBackgroundColor(selectedColor);
        } else if (skin == Skin.DEFAULT) {
            // Same preview rule as in onCreate: white upper swatch for the default skin.
            colorChangeView.setBackgroundColor(Color.WHITE);
            colorChangeBottomView.setBackgroundColor(skin.getPrimaryColor());
        } else {
            colorChangeView.setBackgroundColor(skin.getPrimaryColor());
            colorChangeBottomView.setBackgroundColor(skin.getPrimaryColor());
        }
        // Rebinds every row after the choice changes.
        skinAdapter.notifyDataSetChanged();
        // Logs the selection with the skin's own log key as both event values.
        StatFactory.createEventBuilderWithParam("skin_select", skin.getUmengLog(), skin.getUmengLog()).send(getBaseContext());
    }
}

/*
 * Pages through full-screen images in one of three modes set by an int type in the intent. Mode
 * 22001 previews paths for deletion and returns the current position; 22002 pages through a
 * folder; 22003 pages through already-selected paths. In the last two modes, items are toggled in
 * the shared picker session. isValidIntent checks the data each mode needs, initViews builds views
 * and badge drawables, and initData builds the Choice list, marks each item from the session and
 * fills the pager. updateCheckState repaints the badge, check icon and confirm label for the
 * current page after each page change or toggle.
 */
package com.syrimex.market.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.adapter.itemfactory.ImagePreviewFragmentFactory2;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.IntHolder;
import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.feature.imagepicker.ChoiceGroup;
import com.syrimex.market.feature.imagepicker.PickerSession;
import com.syrimex.market.feature.imagepicker.PickerSessionStore;
import com.syrimex.market.fragment.ImageFragment;
import com.syrimex.market.log.PageName;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FontDrawable;

import java.util.ArrayList;
import java.util.Locale;

import me.evdanor.adapter.FragmentItemPagerAdapter;

import org.greenrobot.eventbus.Subscribe;

/**
 * 图片选择器预览
 */
@SuppressLint({"SimpleDateFormat", "InflateParams"})
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
@SkinConfig(type = SkinType.TRANSPARENT)
@PageName(value = "ImagePreview")
@AutoRegister
public class ImagePickerPreviewActivity extends TemplateActivity implements ImageFragment.ZoomListener {

    private ViewPager viewPager;
    private View bottomLayout;
    private TextView confirmButton;
    private TextView sendButton;
    private TextView indexText;
    private ImageView checkImage;
    // selectedBadge is the gray square drawn behind the number of a disabled path; partialBadge is
    // the primary-colored square behind a selected item's order number.
    private Drawable selectedBadge;
    private Drawable partialBadge;
    // Drawn on the check image for an item that is neither disabled nor selected.
    private Drawable uncheckedIcon;

    // One of 22001, 22002 or 22003; isValidIntent rejects any other value.
    private int pageType;

    private int firstShowPosition;
    private ChoiceGroup folder;
    private PickerSession picker;
    private String[] selectedPaths;
    // Starts true, since the toolbar and bottom bar are shown at launch; onZoomChanged flips it.
    private boolean barsVisible = true;

    // Its dataList holds Choice items, which are cast back by pager position.
    private FragmentItemPagerAdapter adapter;

    // Carries no session key; the confirm button returns the current page index under
    // RETURN_INT_DELETE_POSITION.
    public static Intent createDeleteIntent(Context context, String[] selectedPaths, int firstShowPosition) {
        Intent intent = new Intent(context, ImagePickerPreviewActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_TYPE", 22001);
        intent.putExtra("PARAM_OPTIONAL_STRING_ARRAY_SELECTED_IMAGE_PATH", selectedPaths);
        intent.putExtra("PARAM_REQUIRED_INT_FIRST_SHOW_POSITION", firstShowPosition);
        return intent;
    }

    public static Intent createFolderIntent(Context context, ChoiceGroup folder, int firstShowPosition, String pickerKey) {
        Intent intent = new Intent(context, ImagePickerPreviewActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_TYPE", 22002);
        intent.putExtra("PARAM_OPTIONAL_IMAGE_FOLDER", folder);
        intent.putExtra("PARAM_REQUIRED_INT_FIRST_SHOW_POSITION", firstShowPosition);
        intent.putExtra("PARAM_OPTIONAL_STRING_KEY", pickerKey);
        return intent;
    }

    // Always starts at the first path.
    public static Intent createSelectedPathsIntent(Context context, String[] selectedPaths, String pickerKey) {
        Intent intent = new Intent(context, ImagePickerPreviewActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_TYPE", 22003);
        intent.putExtra("PARAM_OPTIONAL_STRING_ARRAY_SELECTED_IMAGE_PATH", selectedPaths);
        intent.putExtra("PARAM_REQUIRED_INT_FIRST_SHOW_POSITION", 0);
        intent.putExtra("PARAM_OPTIONAL_STRING_KEY", pickerKey);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        this.pageType = intent.getIntExtra("PARAM_REQUIRED_INT_TYPE", 0);
        firstShowPosition = intent.getIntExtra("PARAM_REQUIRED_INT_FIRST_SHOW_POSITION", 0);
        folder = (ChoiceGroup) intent.getSerializableExtra("PARAM_OPTIONAL_IMAGE_FOLDER");
        // Delete mode passes no key, and the checks below require a session only in modes 22002
        // and 22003, so picker may stay null in mode 22001.
        picker = PickerSessionStore.getSession(getBaseContext(), intent.getStringExtra("PARAM_OPTIONAL_STRING_KEY"));
        selectedPaths = intent.getStringArrayExtra("PARAM_OPTIONAL_STRING_ARRAY_SELECTED_IMAGE_PATH");

        // Each mode requires its own extras; for example, 22003 with an empty path array or no
        // session returns false.
        if (pageType == 22001) {
            if (selectedPaths == null || selectedPaths.length <= 0) {
                return false;
            }
        } else if (pageType == 22002) {
            if (folder == null || picker == null) {
                return false;
            }
        } else if (pageType == 22003) {
            if (selectedPaths == null || selectedPaths.length <= 0 || picker == null) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager_imagePickerPreviewActivity_content);

        bottomLayout = findViewById(R.id.layout_imagePickerPreviewActivity_bottom);
        checkImage = (ImageView) findViewById(R.id.iamge_imagePickerPreviewActivity_check);
        confirmButton = (TextView) findViewById(R.id.button_imagePickerPreviewActivity_confirm);
        sendButton = (TextView) findViewById(R.id.button_imagePickerPreviewActivity_send);
        indexText = (TextView) findViewById(R.id.text_imagePickerPreviewActivity_index);
        // Toggles selection for the item on the current page, keeping the session and the Choice's
        // own selected flag in step, because updateCheckState reads the flag.
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int index = viewPager.getCurrentItem();
                Choice choice = (Choice) adapter.dataList.get(index);
                String path = choice.value;

                // Tapping a disabled path does nothing.
                if (picker.indexOfDisabledPath(path) < 0) {
                    if (choice.selected) {
                        picker.removeChoice(choice);
                        choice.selected = false;
                    } else {
                        // When the session is full, a toast shows the maximum count and the item
                        // stays unselected.
                        if (picker.isFull()) {
                            ToastUtils.show(getBaseContext(), getString(R.string.toast_imageChooseFolderDetail_max_count, picker.size));
                            return;
                        }
                        picker.addChoice(choice);
                        choice.selected = true;
                    }
                    updateCheckState();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only delete mode returns data; the other modes leave the selection in the
                // session.
                if (pageType == 22001) {
                    setResult(RESULT_OK, new Intent().putExtra("RETURN_INT_DELETE_POSITION", viewPager.getCurrentItem()));
                    finish();
                } else if (pageType == 22002) {
                    setResult(RESULT_OK);
                    finish();
                } else if (pageType == 22003) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        View contentLayout = findViewById(R.id.layout_imagePickerPreviewActivity_root);
        // Only the top padding is replaced, with skinHelper's overlay value.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), skinHelper.getOverlayTopPadding(), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());

        getToolbar().setBackgroundColor(getResources().getColor(R.color.imageSwitchToolbarColor));
        toolbarHelper.setOverlay(true);

        int badgeRadius = DensityUtil.toPixels(getBaseContext(), 1.0F);
        int layerInset = DensityUtil.dpToPx(getBaseContext(), 1);

        this.selectedBadge = new ShapeBuilder(getBaseContext()).color(R.color.selrovan_gray).size(14, 14).radius(badgeRadius).build();
        this.partialBadge = new ShapeBuilder(getBaseContext()).primaryColor().size(14, 14).radius(badgeRadius).build();
        FontDrawable uncheckedFont = new FontDrawable(getBaseContext(), FontDrawable.Icon.UNCHECKED);
        uncheckedFont.setTextSize(18.0F);
        // Layer 0 is a white 14x14 square, inset on every side by layerInset; layer 1 is the
        // unchecked font glyph at size 18 drawn over it.
        this.uncheckedIcon = new LayerDrawable(
                new Drawable[]{
                        new ShapeBuilder(getBaseContext()).color(R.color.white).size(14, 14).build(),
                        uncheckedFont
                }
        );
        ((LayerDrawable) uncheckedIcon).setLayerInset(0, layerInset, layerInset, layerInset, layerInset);

        // The null check covers delete mode, which may have no session.
        if (picker != null && picker.fromAnyShare) {
            sendButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            sendButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Primes the send button with a count of zero until an IntHolder event arrives.
        onEvent(new IntHolder(0));
    }

    @Override
    public final void initData() {
        // The folder's choices win when present; otherwise a new Choice is made for each path.
        ArrayList<Choice> choices = null;
        if (this.folder != null) {
            choices = folder.choices;
        } else if (selectedPaths != null && selectedPaths.length > 0) {
            choices = new ArrayList<>(selectedPaths.length);
            for (String path : selectedPaths) {
                choices.add(new Choice(path));
            }
        }
        if (choices != null) {
            for (Choice choice : choices) {
                // Each selected flag is recomputed from the session, so flags carried in the
                // intent's folder copy are overwritten; with no session every flag is false.
                choice.selected = picker != null && picker.containsPath(choice.value);
            }
        }

        adapter = new FragmentItemPagerAdapter(getSupportFragmentManager(), choices);
        adapter.addItemFactory(new ImagePreviewFragmentFactory2());
        viewPager.setAdapter(adapter);
        // The page is set before the listener is added, so the initial position does not fire
        // onPageSelected; the title and check state are set explicitly just below.
        viewPager.setCurrentItem(firstShowPosition);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        updateTitle();
        updateCheckState();
    }

    @Override
    public final void initListeners() {

    }

    private void updateTitle() {
        // Shows a 1-based position; for example, item 0 of 5 gives "1/5".
        setTitle(String.format(Locale.getDefault(), "%d/%d", viewPager.getCurrentItem() + 1, viewPager.getAdapter().getCount()));
    }

    @Override
    public final void onZoomChanged() {
        // Each callback flips the bars: hiding slides the bottom bar down by its own height, and
        // showing slides it back from that height to 0.
        barsVisible = !barsVisible;
        if (barsVisible) {
            toolbarHelper.show();
            ObjectAnimator.ofFloat(bottomLayout, "translationY", (float) bottomLayout.getHeight(), 0.0f).start();
        } else {
            toolbarHelper.hide();
            ObjectAnimator.ofFloat(bottomLayout, "translationY", 0.0f, (float) bottomLayout.getHeight()).start();
        }
    }

    private void updateCheckState() {
        // Delete mode hides the index and check controls, and its confirm button always reads
        // delete and stays enabled.
        if (pageType == 22001) {
            indexText.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            confirmButton.setText(R.string.delete);
            confirmButton.setEnabled(true);
        } else if (pageType == 22002 || pageType == 22003) {
            int index = viewPager.getCurrentItem();
            Choice choice = (Choice) adapter.dataList.get(index);
            String path = choice.value;
            // A disabled path shows its 1-based position in the disabled list on the gray badge,
            // with no check icon and the check disabled; for example, index 0 shows "1".
            int disabledIndex = picker.indexOfDisabledPath(path);
            if (disabledIndex >= 0) {
                indexText.setText(String.valueOf(disabledIndex + 1));
                indexText.setBackgroundDrawable(selectedBadge);
                checkImage.setImageDrawable(null);
                checkImage.setEnabled(false);
            } else if (choice.selected) {
                // A selected item shows its 1-based order in the session; for example,
                // indexOfChoice 2 shows "3".
                int sequence = picker.indexOfChoice(choice);
                indexText.setText(String.valueOf(sequence + 1));
                indexText.setBackgroundDrawable(partialBadge);
                checkImage.setEnabled(true);
                checkImage.setImageDrawable(null);
            } else {
                indexText.setText(null);
                indexText.setBackgroundDrawable(null);
                checkImage.setEnabled(true);
                checkImage.setImageDrawable(uncheckedIcon);
            }
            // The label shows the selected count and the session's size, and confirm is enabled
            // only when at least one item is selected.
            confirmButton.setText(getString(R.string.text_imageChooseFolderDetail_count, picker.getSelectedCount(), picker.size));
            confirmButton.setEnabled(picker.getSelectedCount() > 0);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(IntHolder holder) {
        // The null check covers delete mode, which has no session.
        if (picker != null && picker.fromAnyShare) {
            sendButton.setEnabled(holder.value > 0);
            sendButton.setText(getString(R.string.any_share_send_confirm, holder.value));
        }
    }

    @Override
    public final void scrollToTop() {

    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_image_picker_preview;
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public final void onPageSelected(int position) {
            // Both the check state and the title depend on the current page, so both are refreshed
            // on every page change.
            updateCheckState();
            updateTitle();
        }

        @Override
        public final void onPageScrollStateChanged(int value) {

        }
    }
}

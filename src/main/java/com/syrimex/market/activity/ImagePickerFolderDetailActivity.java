/*
 * Shows the images of one folder from a picker session and lets the user confirm the selection,
 * send it in share mode, or open a preview of what is already selected. isValidIntent resolves the
 * session by key and reads the folder; initViews uses both without null checks, so it relies on
 * those values being set first. The image grid itself is an ImagePickerFolderDetailFragment given
 * the folder and the same session key. Selection callbacks and EventBus events only refresh the
 * bottom buttons. Every exit path finishes with RESULT_OK and leaves the chosen items in the
 * shared session rather than in the result intent.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.IntHolder;
import com.syrimex.market.eventbus.TaskOptions;
import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.feature.imagepicker.ChoiceGroup;
import com.syrimex.market.feature.imagepicker.PickerSession;
import com.syrimex.market.feature.imagepicker.PickerSessionStore;
import com.syrimex.market.feature.imagepicker.SelectionListener;
import com.syrimex.market.fragment.ImagePickerFolderDetailFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 图片选择器目录详情
 */
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
@SkinConfig(type = SkinType.TRANSPARENT)
@AutoRegister
@PageHistoryDisabled
public class ImagePickerFolderDetailActivity extends TemplateActivity implements SelectionListener, ImagePickerFolderDetailFragment.ToolbarHost {
    private TextView confirmButton;
    private TextView sendButton;
    private TextView previewButton;
    private ChoiceGroup folder;
    private PickerSession picker;
    private SimpleMenu toolbarMenuItem;

    /**
     * Stores the session key and the serializable folder under the same extra names that
     * isValidIntent reads back.
     */
    public static Intent getStartIntent(Context context, ChoiceGroup folder, String pickerKey) {
        Intent intent = new Intent(context, ImagePickerFolderDetailActivity.class);
        intent.putExtra("PARAM_REQUIRED_STRING_KEY", pickerKey);
        intent.putExtra("PARAM_REQUIRED_IMAGE_FOLDER", folder);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        String pickerKey = intent.getStringExtra("PARAM_REQUIRED_STRING_KEY");
        // The session is looked up from the store by key, the same way the preview screen does, so
        // both screens read and change one selection through the store.
        this.picker = PickerSessionStore.getSession(getBaseContext(), pickerKey);
        this.folder = (ChoiceGroup) intent.getSerializableExtra("PARAM_REQUIRED_IMAGE_FOLDER");
        // Both values are required because initViews, updateButtons and the event handlers
        // dereference them directly.
        return picker != null && null != folder;
    }

    @Override
    public final void initViews() {
        setTitle(folder.key);

        View contentLayout = findViewById(R.id.view_image_switch_root);
        // Only the top padding is replaced, using the value from skinHelper; the other three sides
        // keep the layout's values.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), skinHelper.getTopPadding(), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());

        getToolbar().setBackgroundColor(getResources().getColor(R.color.imageSwitchToolbarColor));
        toolbarHelper.setOverlay(true);

        confirmButton = (TextView) findViewById(R.id.button_imagePickerFolderDetailActivity_confirm);
        sendButton = (TextView) findViewById(R.id.button_imagePickerFolderDetailActivity_send);
        previewButton = (TextView) findViewById(R.id.text_imagePickerFolderDetailActivity_preview);
        // In single-choice mode the whole bottom bar is hidden, so confirm and preview get no
        // click listeners and updateButtons is not called here.
        if (picker.multipleChoice) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Confirm sends no data back; the caller reads the selection from the shared
                    // session.
                    onSelectionChanged2();
                }
            });

            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Preview opens only when at least one item is selected.
                    if (picker.getSelectedCount() > 0) {
                        String[] selectedPaths = null;
                        // Builds the preview's path array from the session's choices in session
                        // order; for example, choices [a, c] become {"a", "c"}. If the list is
                        // null or empty, the array stays null, and the preview's isValidIntent
                        // rejects a null array in this mode.
                        List<Choice> choices = picker.choices;
                        if (choices != null && choices.size() > 0) {
                            selectedPaths = new String[choices.size()];
                            int index = 0;
                            for (Choice choice : choices) {
                                selectedPaths[index] = choice.value;
                                index++;
                            }
                        }
                        // Request code 309 is matched in onActivityResult to close this screen
                        // after the preview confirms.
                        startActivityForResult(ImagePickerPreviewActivity.createSelectedPathsIntent(getBaseContext(), selectedPaths, picker.key), 309);
                    }
                }
            });
            updateButtons();
        } else {
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }

        // 设置分享按钮
        if (picker.fromAnyShare) {
            // In share mode the send button replaces both preview and confirm and finishes with
            // RESULT_OK on click.
            sendButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.GONE);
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
            previewButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Calls the sticky handler directly with zero, so in share mode the send button starts
        // disabled with a zero count until a real IntHolder event arrives.
        onEvent(new IntHolder(0));

        // The select-all menu exists only in share mode; otherwise getSimpleToolbar returns null
        // to the fragment.
        if (picker.fromAnyShare) {
            toolbarMenuItem = new SimpleMenu(getBaseContext()).setTitle(R.string.menu_select_all);
            getToolbar().addMenu(toolbarMenuItem);
        }

        ImagePickerFolderDetailFragment fragment = new ImagePickerFolderDetailFragment();
        fragment.setArguments(ImagePickerFolderDetailFragment.createArguments(folder, picker.key));
        // replace, rather than add, keeps at most one fragment in the content frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_imagePickerFolderDetailActivity_content, fragment).commit();
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListeners() {

    }

    /**
     * Called back through SelectionListener when the selection changes; it only refreshes the
     * button states.
     */
    @Override
    public final void onSelectionChanged() {
        updateButtons();
    }

    @Override
    public final SimpleMenu getSimpleToolbar() {
        return toolbarMenuItem;
    }

    /**
     * Both buttons are enabled only when something is selected. The confirm label shows the
     * selected count and the session's size; for example, 3 selected with size 9 passes 3 and 9 to
     * the format string. The preview text uses the skin's primary color when enabled and light
     * gray otherwise.
     */
    private void updateButtons() {
        int selectedCount = picker.getSelectedCount();

        confirmButton.setEnabled(selectedCount > 0);
        confirmButton.setText(getString(R.string.text_imageChooseFolderDetail_count, selectedCount, picker.size));

        previewButton.setEnabled(selectedCount > 0);
        int color = selectedCount > 0
                ? SkinManager.getSkin(getBaseContext()).getPrimaryColor()
                : getResources().getColor(R.color.selrovan_gray_light);
        previewButton.setTextColor(color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed preview closes this screen as well, with RESULT_OK. Any other result, such
        // as backing out of the preview, leaves this screen open.
        if (requestCode == 309 && resultCode == RESULT_OK) {
            onSelectionChanged2();
        }
    }

    @Override
    public final void onSelectionChanged2() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The event's content is ignored; any TaskOptions event just refreshes the buttons.
     */
    @Subscribe
    public void onEvent(TaskOptions event) {
        updateButtons();
    }

    /**
     * The holder's value is the count shown on the send button; zero or less disables it. This
     * only has an effect in share mode.
     */
    @Subscribe(sticky = true)
    public void onEvent(IntHolder holder) {
        if (picker.fromAnyShare) {
            sendButton.setEnabled(holder.value > 0);
            sendButton.setText(getString(R.string.any_share_send_confirm, holder.value));
        }
    }

    @Override
    public final void scrollToTop() {
        // Passes the scroll-to-top request on to the child fragments.
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_image_picker_folder_detail;
    }
}

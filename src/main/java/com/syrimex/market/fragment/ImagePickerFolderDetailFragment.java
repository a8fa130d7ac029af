/*
 * Shows the images of one folder in a three-column grid and keeps each image's selected flag in
 * step with a shared PickerSession found by key. A tap on an image either opens the full-screen
 * preview (multiple choice) or adds that image and tells the host (single choice). A tap on the
 * check mark adds or removes the image within the session's limit. A toolbar button from a
 * ToolbarHost activity toggles select-all, and TaskOptions events set flags by path. The adapter,
 * the menu label and areAllSelected all read the selected flags on the folder's Choice objects.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.TaskOptions;
import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.feature.imagepicker.ChoiceGroup;
import com.syrimex.market.feature.imagepicker.PickerSession;
import com.syrimex.market.feature.imagepicker.PickerSessionStore;
import com.syrimex.market.feature.imagepicker.SelectionListener;
import com.syrimex.market.activity.ImagePickerPreviewActivity;
import com.syrimex.market.adapter.itemfactory.ImagePickerGridFactory;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.ArrayList;

import me.evdanor.adapter.ItemRecyclerAdapter;

import org.greenrobot.eventbus.Subscribe;

/**
 * 浏览图片文件夹，显示文件夹中的图片列表，并显示处于选中状态的图片角标
 * <p>多选模式下点击图片，会跳转到全屏浏览图片界面
 */
@AutoRegister
@PageName(value = "GetPictureList")
public class ImagePickerFolderDetailFragment extends SelroVanFragment implements ImagePickerGridFactory.OnImagePickerListener {

    /**
     * Request code that onActivityResult matches to recognise the result of the preview activity.
     */
    private static final int REQUEST_IMAGE_PREVIEW = 305;

    private static final String PARAM_REQUIRED_IMAGE_FOLDER = "PARAM_REQUIRED_IMAGE_FOLDER";

    private RecyclerView recyclerView;

    private PickerSession imageSelector;
    private ChoiceGroup imageFolder;

    private SelectAllCallback selectAllCallback;

    private ItemRecyclerAdapter adapter;

    /**
     * onCreate needs both values. The key must name a session that PickerSessionStore can find,
     * and the folder must come back from the Serializable entry, or onCreate throws.
     */
    public static Bundle createArguments(ChoiceGroup imageFolder, String selectorKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_REQUIRED_IMAGE_FOLDER, imageFolder);
        bundle.putString("PARAM_REQUIRED_STRING_KEY", selectorKey);
        return bundle;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_recycler;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle, an unknown key or a missing folder all end in the exception below,
        // whose message includes the bundle.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String sessionKey = arguments.getString("PARAM_REQUIRED_STRING_KEY");
            imageSelector = PickerSessionStore.getSession(getActivity(), sessionKey);
            imageFolder = (ChoiceGroup) arguments.getSerializable(PARAM_REQUIRED_IMAGE_FOLDER);
        }

        if (imageSelector == null || imageFolder == null) {
            throw new IllegalArgumentException(
                    String.format("Not found ImageSelector or UploadImageFolder, params: %s", arguments != null ? arguments.toString() : "null"));
        }

        selectAllCallback = new SelectAllCallback();
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findChildView(R.id.recycler_recyclerFragment_content);

        // The grid is a fixed local list, so pull-to-refresh is switched off.
        findChildView(R.id.refresh_recyclerFragment_refresh).setEnabled(false);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Each side gets 1dp of padding, and the bottom gets 50dp more. With clipToPadding off,
        // items scroll through the padding, and the last row can be scrolled up past that bottom
        // band.
        int normalSpacing = DensityUtil.dpToPx(getActivity(), 1);
        int extraBottomSpacing = DensityUtil.dpToPx(getActivity(), 50);
        recyclerView.setPadding(
                normalSpacing,
                normalSpacing,
                normalSpacing,
                normalSpacing + extraBottomSpacing
        );
        recyclerView.setClipToPadding(false);

        view.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Readiness means that loadData has built the adapter.
     */
    @Override
    public final boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public final void loadData() {
        // Each flag is set from the session by path, so images chosen before, or in another
        // folder, show as checked. If the choices list is null, this step is skipped and the
        // adapter is still built with null.
        ArrayList<Choice> images = imageFolder.choices;

        if (images != null) {
            for (Choice image : images) {
                image.selected = imageSelector.containsPath(image.value);
            }
        }

        adapter = new ItemRecyclerAdapter(images);
        adapter.addItemFactory(new ImagePickerGridFactory(imageSelector, this));

        beginExternalProcess();
    }

    @Override
    public final void showData() {
        // Attaches the adapter built in loadData, then sets the menu label from the current flags.
        recyclerView.setAdapter(adapter);

        updateMenu();
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollRecyclerToTop(recyclerView);
    }

    /**
     * Removes the select-all listener from the host's toolbar, so the toolbar no longer calls into
     * this fragment once it is destroyed.
     */
    @Override
    public final void onDestroy() {
        SimpleMenu toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setItemClickListener(null);
        }

        super.onDestroy();
    }

    @Override
    public final void onItemClick(int position, Choice choice) {
        // In multiple-choice mode the preview opens at the tapped position with this folder and
        // the session key. In single-choice mode, adding the one choice completes the pick, so the
        // host is told at once.
        if (imageSelector.multipleChoice) {
            Intent intent = ImagePickerPreviewActivity.createFolderIntent(getActivity(), imageFolder, position, imageSelector.key);
            startActivityForResult(intent, REQUEST_IMAGE_PREVIEW);
        } else {
            imageSelector.addChoice(choice);
            notifyHost();
        }
    }

    @Override
    public final void onCheckClick(final Choice choice) {
        String imagePath = choice.value;

        // Disabled paths ignore taps. Removing an image is always allowed, even when the session
        // is full. Adding is refused when the session is full, and a toast shows the session's
        // size limit.
        boolean isDisabled = imageSelector.indexOfDisabledPath(imagePath) >= 0;
        if (isDisabled) {
            return;
        }

        if (choice.selected) {
            imageSelector.removeChoice(choice);
            choice.selected = false;
        } else if (imageSelector.isFull()) {
            ToastUtils.show(getActivity(),
                    getString(R.string.toast_imageChooseFolderDetail_max_count, imageSelector.size));
            return;
        } else {
            imageSelector.addChoice(choice);
            choice.selected = true;
        }

        // The whole grid is redrawn so the check marks reflect the new flags. Then the
        // ToolbarHost, if any, is told that the selection changed.
        adapter.notifyDataSetChanged();

        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarHost) {
            ((ToolbarHost) activity).onSelectionChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the preview is passed on to the host. Any other result leaves the
        // host untouched.
        if (requestCode == REQUEST_IMAGE_PREVIEW && resultCode == Activity.RESULT_OK) {
            notifyHost();
        }
    }

    /**
     * 通知宿主Activity选择已完成
     */
    private void notifyHost() {
        // Nothing happens if the activity is not a SelectionListener.
        FragmentActivity activity = getActivity();
        if (activity instanceof SelectionListener) {
            ((SelectionListener) activity).onSelectionChanged2();
        }
    }

    /**
     * Bus subscriber. Each image whose path equals taskOptions.name gets its flag set to
     * taskOptions.enabled; the session itself is not changed. For example, name "/x/a.jpg" with
     * enabled true flips an unchecked "/x/a.jpg" to checked. The grid and the menu are refreshed
     * only if some flag changed.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(TaskOptions taskOptions) {
        ArrayList<Choice> images = imageFolder.choices;

        boolean dirty = false;

        if (images != null) {
            for (Choice image : images) {
                if (taskOptions.name.equals(image.value) && taskOptions.enabled != image.selected) {
                    image.selected = taskOptions.enabled;
                    dirty = true;
                }
            }
        }

        if (dirty) {
            adapter.notifyDataSetChanged();

            updateMenu();
        }
    }

    /**
     * Click handler for the toolbar's select-all / cancel-all button.
     */
    final class SelectAllCallback implements SimpleMenu.ItemClickListener {
        @Override
        public final void onClick(SimpleMenu simpleMenu) {
            // The direction comes from the current state. If every image is checked, the click
            // clears them all; otherwise it adds images.
            boolean selectAll = !areAllSelected();

            ArrayList<Choice> images = imageFolder.choices;

            if (images != null) {
                for (Choice image : images) {
                    if (image.selected) {
                        if (!selectAll) {
                            // In clear mode, every checked image is removed from the session and
                            // unchecked.
                            imageSelector.removeChoice(image);
                            image.selected = false;
                        }
                    } else if (selectAll && imageSelector.indexOfDisabledPath(image.value) < 0 && !imageSelector.isFull()) {
                        imageSelector.addChoice(image);
                        image.selected = true;
                    }
                }
            }

            adapter.notifyDataSetChanged();
            updateMenu();

            FragmentActivity activity = getActivity();
            if (activity instanceof ToolbarHost) {
                ((ToolbarHost) activity).onSelectionChanged();
            }
        }
    }

    /**
     * Returns without doing anything when the host has no toolbar. Otherwise it sets this
     * fragment's callback on the toolbar each time, then sets the label from areAllSelected.
     */
    private void updateMenu() {
        SimpleMenu toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        toolbar.setItemClickListener(selectAllCallback);

        if (areAllSelected()) {
            toolbar.setTextRes(R.string.menu_cancel_select_all);
        } else {
            toolbar.setTextRes(R.string.menu_select_all);
        }
    }

    /**
     * Counts checked images. The result is true only for a non-empty list whose count reaches its
     * size; a null or empty list gives false, so the button reads select all.
     */
    private boolean areAllSelected() {
        ArrayList<Choice> images = imageFolder.choices;

        int selectCount = 0;

        if (images != null) {
            for (Choice image : images) {
                if (image.selected) {
                    selectCount += 1;
                }
            }
        }

        return images != null && images.size() > 0 && selectCount >= images.size();
    }

    private SimpleMenu getToolbar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarHost) {
            return ((ToolbarHost) activity).getSimpleToolbar();
        } else {
            return null;
        }
    }

    /**
     * Contract for the host activity: it supplies the toolbar whose button this fragment drives,
     * and it is told after check-mark or select-all changes.
     */
    public interface ToolbarHost {
        SimpleMenu getSimpleToolbar();

        void onSelectionChanged();
    }
}

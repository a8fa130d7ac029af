/*
 * Lists every image folder on external storage, shows a loading hint while the list is built and
 * an empty hint if nothing is found. loadData queries MediaStore on a background task, groups rows
 * by bucket display name, and only then builds the adapter and calls beginExternalProcess. Tapping
 * a folder opens the folder detail activity with the same session key, and an OK result from it is
 * passed up to the nearest SelectionListener ancestor. Silent TaskOptions events are turned into
 * one-file share items for the nearest ShareListener ancestor.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.ImagePickerFolderDetailActivity;
import com.syrimex.market.adapter.itemfactory.ImageFolderFactory;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.TaskOptions;
import com.syrimex.market.feature.share.ShareListener;
import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.feature.imagepicker.ChoiceGroup;
import com.syrimex.market.feature.imagepicker.PickerSession;
import com.syrimex.market.feature.imagepicker.PickerSessionStore;
import com.syrimex.market.feature.imagepicker.SelectionListener;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.widget.HintView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 浏览所有的图片文件夹，如果所有的文件夹都没有图片，则会显示一个提示
 * <p>点击文件夹，会跳转到{@link ImagePickerFolderDetailActivity}界面
 */
@SuppressWarnings("ConstantConditions")
@AutoRegister
@PageName(value = "GetPictureFolderList")
public class ImagePickerFolderListFragment extends SelroVanFragment {

    /**
     * Request code that onActivityResult matches to recognise the result of the folder detail
     * activity.
     */
    private static final int REQUEST_IMAGE_PICKER = 1001;

    private ListView listView;
    private HintView hintView;

    private PickerSession imageSelector;
    private me.evdanor.adapter.ItemListAdapter folderAdapter;

    /**
     * The session key is the only argument. onCreate throws if PickerSessionStore has no session
     * for it.
     */
    public static ImagePickerFolderListFragment newInstance(String sessionKey) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_STRING_KEY", sessionKey);

        ImagePickerFolderListFragment fragment = new ImagePickerFolderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String sessionKey = arguments.getString("PARAM_REQUIRED_STRING_KEY");
            imageSelector = PickerSessionStore.getSession(getActivity(), sessionKey);
        }

        if (imageSelector == null) {
            throw new IllegalArgumentException(
                    String.format("Not found ImageSelector, Can't work. params is %s", arguments != null ? arguments.toString() : "null"));
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {

        listView = (ListView) findChildView(R.id.list_listFragment_content);
        hintView = (HintView) findChildView(R.id.hint_listFragment_hint);

        findChildView(R.id.refresh_listFragment_refresh).setEnabled(false);

        // The adapter is built from the folder list, so the item at any position is a ChoiceGroup.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ChoiceGroup imageFolder = (ChoiceGroup) listView.getAdapter().getItem(position);

                Intent intent = ImagePickerFolderDetailActivity.getStartIntent(getActivity(), imageFolder, imageSelector.key);
                startActivityForResult(intent, REQUEST_IMAGE_PICKER);
            }
        });

        // The loading hint shows only while no adapter exists. A view rebuilt after the data
        // loaded skips it.
        if (!isViewReady()) {
            hintView.newLoadingBuilder().show();
        }

    }

    @Override
    public final boolean isViewReady() {
        return folderAdapter != null;
    }

    @Override
    public final void loadData() {
        // Result handling stays enabled while the query runs and is turned off in onPostExecute,
        // whatever the outcome.
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();

        // The resolver is taken on the main thread, so the background work never calls
        // getActivity.
        final ContentResolver contentResolver = getActivity().getContentResolver();

        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // 按id降序排列，最新的图片在前
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns._ID + " DESC");

                // A null or empty cursor returns null, which onPostExecute shows as the empty
                // hint. A non-null cursor is closed first.
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return null;
                }

                // Rows come newest first. The map finds a folder by bucket name, and the
                // LinkedList keeps folders in first-seen order, so each folder is placed by its
                // newest image and lists its own images newest first. For example, rows c3
                // (Camera), s2 (Screenshots), c1 (Camera) give [Camera: c3, c1] then [Screenshots:
                // s2]. A group's key is the bucket name, and its title is the path of its first
                // image.
                Choice image;
                ChoiceGroup imageFolder;
                Map<String, ChoiceGroup> folderMap = new HashMap<String, ChoiceGroup>();
                List<ChoiceGroup> folderList = new LinkedList<ChoiceGroup>();
                while (cursor.moveToNext()) {
                    image = new Choice();
                    image.title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    image.value = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    imageFolder = folderMap.get(image.title);
                    if (imageFolder == null) {
                        imageFolder = new ChoiceGroup();
                        imageFolder.key = image.title;
                        imageFolder.title = image.value;
                        folderMap.put(image.title, imageFolder);
                        folderList.add(imageFolder);
                    }
                    if (imageFolder.choices == null) {
                        imageFolder.choices = new ArrayList<Choice>();
                    }
                    imageFolder.choices.add(image);
                }
                cursor.close();

                // The result is copied to an ArrayList because onPostExecute casts it to that
                // type.
                if (folderList.size() > 0) {
                    return new ArrayList<ChoiceGroup>(folderList);
                } else {
                    return null;
                }
            }

            @Override
            protected final void onPostExecute(Object o) {
                //noinspection unchecked
                ArrayList<ChoiceGroup> folders = (ArrayList<ChoiceGroup>) o;
                super.onPostExecute(folders);

                // Turned off before either branch, so the empty case leaves it off as well.
                setResultHandlerEnabled(false);

                if (folders == null || folders.size() <= 0) {
                    hintView.newEmptyBuilder(getString(R.string.toast_imageChooser_empty)).show();
                    return;
                }

                // Setting folderAdapter makes isViewReady true before beginExternalProcess is
                // called.
                me.evdanor.adapter.ItemListAdapter adapter = new me.evdanor.adapter.ItemListAdapter(folders);
                adapter.addFactory(new ImageFolderFactory());
                folderAdapter = adapter;
                beginExternalProcess();
            }
        }.execute();
    }

    @Override
    public final void showData() {
        // Attaches the built adapter and hides the loading hint.
        listView.setAdapter(folderAdapter);

        hintView.hide(false);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the detail activity counts as a finished selection and is passed to
        // the nearest SelectionListener ancestor, if there is one.
        if (requestCode == REQUEST_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {
            SelectionListener selectionListener = findAncestor(SelectionListener.class);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged2();
            }
        }
    }

    /**
     * Only silent events are used, and only when a ShareListener ancestor exists. taskOptions.name
     * is a file path, and its text after the last '/' becomes the file name: "/sdcard/DCIM/a.jpg"
     * gives "a.jpg", and a path with no '/' is kept whole. The size comes from File.length, which
     * is 0 for a missing file.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(TaskOptions taskOptions) {
        if (!taskOptions.silent) {
            return;
        }

        ShareListener shareListener = findAncestor(ShareListener.class);
        if (shareListener == null) {
            return;
        }

        List<ShareItem> shareItems = new LinkedList<ShareItem>();
        String path = taskOptions.name;
        ShareItem shareItem = new ShareItem();
        shareItem.mShareFileName = path.substring(path.lastIndexOf('/') + 1, path.length());
        shareItem.mShareFileType = 1;
        shareItem.mShareFileSelfType = 3;
        shareItem.mShareFileSize = new File(path).length();
        shareItem.mShareFilePath = path;
        shareItem.mShareOperationType = BaseShareItem.ShareOperationType.SEND;
        shareItem.mTransTime = System.currentTimeMillis();
        shareItems.add(shareItem);

        // enabled true goes to the send list; false goes to the receive list.
        if (taskOptions.enabled) {
            shareListener.onSendListChanged(shareItems);
        } else {
            shareListener.onReceiveListChanged(shareItems);
        }
    }
}

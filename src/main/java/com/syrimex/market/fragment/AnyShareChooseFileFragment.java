/*
 * Lets the user browse device storage and pick files to share. With several storage roots it first
 * lists the roots; with one root it opens that root directly. Each directory listing is filtered,
 * sorted by name and cached per path, while pathStack mirrors the visited directories as a
 * horizontal breadcrumb bar that can be clicked to jump back. Tapping a file toggles its selection
 * and reports a one-item ShareItem list to the nearest ShareListener ancestor. isAvailable walks
 * one level up per call and restores the scroll position saved when that directory was left.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AnyShareFileItemFactory;
import com.syrimex.market.adapter.itemfactory.AnyShareTopPathItemFactory;
import com.syrimex.market.adapter.itemfactory.SdcardItemFactory;
import com.syrimex.market.feature.share.ShareListener;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.feature.share.SoftValueMap;
import com.syrimex.market.feature.diagnostics.Checkable;
import com.syrimex.market.log.PageName;
import com.syrimex.market.model.ItemKey;
import com.syrimex.market.model.NamePair;
import com.syrimex.market.model.TimedItem;
import com.syrimex.market.util.StorageUtils;
import com.syrimex.market.util.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@PageName(value = "AnyShareChooseFile")
public class AnyShareChooseFileFragment extends SelroVanFragment implements AnyShareTopPathItemFactory.OnTopPathClickListener, AnyShareFileItemFactory.OnFileClickListener, SdcardItemFactory.OnSdcardSelectListener, Checkable {
    //匹配规则，不可读、隐藏、0大小的文件以及 tuniuapp 都不匹配
    private FilenameFilter fileFilter = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            File item = new File(dir, filename);
            final String tuniuDir = "tuniuapp";
            return item.canRead() && !item.isHidden() && item.length() > 0 && !filename.equalsIgnoreCase(tuniuDir);
        }
    };
    private me.evdanor.adapter.ItemRecyclerAdapter pathAdapter;
    private LinearLayout pathBarLayout;
    /**
     * Static, so every instance shares one list; each onCreate replaces it with an empty one,
     * dropping earlier selections.
     */
    public static List<ItemKey> selectedItems;
    private RecyclerView pathRecycler;
    private String selectedPath;
    //当前浏览的目录
    private File currentDir = null;
    /**
     * Keyed by directory path: onFileClick saves the list's scroll state here before opening a
     * subdirectory, and isAvailable restores and removes it on the way back.
     */
    private SoftValueMap<String, Parcelable> scrollStateCache;
    /**
     * Keyed by directory path; a cached list is the same object the adapter shows, so selected
     * flags set on its entries survive leaving and re-entering the directory.
     */
    private SoftValueMap<String, List<ItemKey>> entryCache;
    private List<ItemKey> currentEntries;
    /**
     * Breadcrumb entries: key is the label and value the directory path; a null value marks the
     * storage-list crumb, which onPathClick turns into a return to the root list.
     */
    private List<NamePair> pathStack;
    /**
     * Filled only when several storage roots exist; begin holds total space, end free space and
     * tag the root path.
     */
    private List<TimedItem> storageEntries;
    private ListView listView;
    private View emptyView;
    private me.evdanor.adapter.ItemListAdapter listAdapter;
    private View loadingView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollStateCache = new SoftValueMap<>();
        entryCache = new SoftValueMap<>();
        pathStack = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // Afterwards currentDir is set (one root), storageEntries is filled (several roots) or
        // both stay null (none), and loadData picks its branch from that.
        initStorageRoots();
        NamePair one = new NamePair();
        if (currentDir != null) {
            one.key = getString(R.string.text_chooseFile_sdCard);
            one.value = currentDir.getPath();
            pathStack.add(one);
        } else if(storageEntries != null && storageEntries.size() > 0){
            one.key = getString(R.string.text_chooseFile_select_sdCard);
            pathStack.add(one);
        }
    }

    /**
     * Re-reads the storage paths on every call, so the sizes shown are fresh; with no paths it
     * returns without touching either field.
     */
    private void initStorageRoots() {
        String[] storagePaths = StorageUtils.getStoragePaths(getActivity());
        if (storagePaths == null || storagePaths.length == 0) {
            return;
        }
        if (storagePaths.length == 1) {
            currentDir = new File(storagePaths[0]);
        } else if (storagePaths.length > 1) {
            storageEntries = new ArrayList<>();
            for (String root : storagePaths) {
                File f = new File(root);
                TimedItem item = new TimedItem();
                item.text = getString(R.string.text_chooseFile_sdCard) + f.getName();
                item.begin = StorageUtils.getTotalSpace(f);
                item.end = StorageUtils.getFreeSpace(f);
                item.tag = root;
                storageEntries.add(item);
            }
        }
    }

    /**
     * Appends a crumb for currentDir and redraws the bar; the redraw happens even when currentDir
     * is null and nothing is added.
     */
    private void pushCurrentPath() {
        NamePair one = new NamePair();
        if (currentDir != null) {
            one.key = currentDir.getName();
            one.value = currentDir.getPath();
            pathStack.add(one);
        }
        refreshPathBar();
    }

    /**
     * Drops the deepest crumb; pathStack must hold at least one entry.
     */
    private void popPath() {
        pathStack.remove(pathStack.size() - 1);
        refreshPathBar();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_file_selector;
    }

    //加载数据显示列表，并反馈给列表图标适配器
    @Override
    public final void loadData() {
        if (currentDir != null) {
            loadDirectory();
        } else if (storageEntries != null && storageEntries.size() > 0) {
            showStorageList();
        } else {
            showEmpty();
        }
    }

    /**
     * The adapter is built on the first call and bound to pathStack itself; later calls rebind and
     * refresh. Scrolling to the last crumb keeps the current directory in view once the path has
     * more than one entry.
     */
    private void refreshPathBar() {
        if (pathAdapter == null) {
            pathAdapter = new me.evdanor.adapter.ItemRecyclerAdapter(pathStack);
            pathAdapter.addItemFactory(new AnyShareTopPathItemFactory(this));
            pathRecycler.setAdapter(pathAdapter);
        } else {
            pathAdapter.setDataList(pathStack);
            pathAdapter.notifyDataSetChanged();
        }
        pathBarLayout.setVisibility(View.VISIBLE);
        if(pathStack.size() > 1){
            pathRecycler.smoothScrollToPosition(pathStack.size() - 1);
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listView_anyShare_file_selector);
        emptyView = view.findViewById(R.id.empty_anyShare_file_selector);
        loadingView = view.findViewById(R.id.loading_anyShare_file_selector);
        pathBarLayout = (LinearLayout) view.findViewById(R.id.linear_top_path_anyShare_file_selector);
        pathRecycler = (RecyclerView) view.findViewById(R.id.recycler_anyShare_file_selector);
        LinearLayoutManager manager = new LinearLayoutManager(pathRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false);
        pathRecycler.setLayoutManager(manager);
        // The bar starts visible only when a single root was opened directly; with several roots
        // it stays hidden until onSdcardSelected pushes a crumb, because refreshPathBar makes it
        // visible.
        if (currentDir != null) {
            if (pathStack != null && pathStack.size() > 0) {
                refreshPathBar();
            }
        } else {
            pathBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void scrollToTop() {
    }

    @Override
    public final boolean isViewReady() {
        // An empty directory or missing storage leaves listAdapter null, so nothing is ready to
        // show.
        return listAdapter != null;
    }

    @Override
    public final void showData() {
        listView.setAdapter(listAdapter);
    }

    @Override
    public final void onVisibilityUpdated(boolean currentVisibility, boolean oldVisibility) {
        // Hands this fragment to the activity as its Checkable while visible and passes null when
        // hidden, so the activity only checks the page on screen.
        super.onVisibilityUpdated(currentVisibility, oldVisibility);
        FragmentActivity activity = getActivity();
        if (activity instanceof Checkable.ResultCallback) {
            ((Checkable.ResultCallback) activity).onCheckFinished(currentVisibility ? this : null);
        }
    }


    @Override
    public final void onFileClick(ItemKey entry) {
        // Entries whose type value is 1 are opened as directories; any other type is toggled as a
        // share selection.
        if (entry.width == 1) {
            File next = new File(entry.version);
            if (next.isDirectory() && next.exists() && next.canRead()) {
                scrollStateCache.put(currentDir.getPath(), listView.onSaveInstanceState());
                currentDir = next;
                pushCurrentPath();
                loadDirectory();
            } else {
                ToastUtils.show(getActivity(), "file does not exist or cannot be read");
            }
        } else {
            entry.selected = !entry.selected;
            // Builds a one-item ShareItem from the row: name from id, path from version, size read
            // from the file at click time, send operation and the current time.
            ShareItem item = new com.selrovan.anyshare.AnyShareModel.ShareItem();
            item.mShareFileName = entry.id;
            item.mShareFileType = 4;
            item.mShareFileSelfType = entry.width;
            item.mShareFileSize = new File(entry.version).length();
            item.mShareFilePath = entry.version;
            item.mShareOperationType = BaseShareItem.ShareOperationType.SEND;
            item.mTransTime = System.currentTimeMillis();
            ShareListener parent = findAncestor(ShareListener.class);
            List<ShareItem> contract = new LinkedList<>();
            contract.add(item);
            // Selecting reports the item through onSendListChanged and deselecting through
            // onReceiveListChanged, which the dispatch parent uses to add it to or remove it from
            // the send list.
            if (entry.selected) {
                selectedItems.add(entry);
                if (parent != null) {
                    parent.onSendListChanged(contract);
                }
            } else {
                selectedItems.remove(entry);
                if (parent != null) {
                    parent.onReceiveListChanged(contract);
                }
            }
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onSdcardSelected(TimedItem entry) {
        currentDir = new File(entry.tag);
        // Lets isAvailable tell that the user is at the root of a chosen card, where going back
        // returns to the storage list rather than to the parent directory.
        selectedPath = entry.tag;
        pushCurrentPath();
        loadDirectory();
    }

    @Override
    public final void onPathClick(int position, NamePair path) {
        // Keeps crumbs 0 to position and drops the rest; with four crumbs and position 1,
        // subList(2, 4) is cleared, leaving two. Positions past the end are ignored.
        if (position >= pathStack.size()) {
            return;
        }
        pathStack.subList(position + 1, pathStack.size()).clear();
        refreshPathBar();
        if (path.value != null) {
            currentDir = new File(path.value);
            loadDirectory();
        } else {
            resetToStorageRoot();
        }
    }

    private void showStorageList() {
        // The file factory is registered too because loadDirectory reuses an existing listAdapter
        // by swapping its data, so this adapter must later render ItemKey rows.
        listAdapter = new me.evdanor.adapter.ItemListAdapter(storageEntries);
        listAdapter.addFactory(new SdcardItemFactory(this));
        listAdapter.addFactory(new AnyShareFileItemFactory(this));
        beginExternalProcess();
        showList();
    }

    private void loadDirectory() {
        // A missing directory is created first; a SecurityException is only logged, and the check
        // below then shows the empty view.
        if (!currentDir.exists()) {
            try {
                currentDir.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (!currentDir.exists() || !currentDir.canRead()) {
            showEmpty();
            return;
        }
        showLoading();
        //扫描或者从缓存加载
        if (entryCache.containsKey(currentDir.getPath())) {
            currentEntries = entryCache.get(currentDir.getPath());
        } else {
            currentEntries = new ArrayList<>();
            String[] filenames = currentDir.list(fileFilter);
            for (int x = 0; x < filenames.length; x++) {
                File tempFile = new File(currentDir, filenames[x]);
                ItemKey item = new ItemKey();
                // ItemKey fields hold: width the file type, url the modified time, id the name,
                // height the filtered child count for directories, name the formatted size,
                // version the full path.
                item.width = ShareUtils.getFileType(tempFile);
                item.url = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(tempFile.lastModified()));
                item.id = tempFile.getName();
                if (tempFile.isDirectory() && tempFile.listFiles(fileFilter) != null) {
                    item.height = tempFile.listFiles(fileFilter).length;
                }
                item.name = ShareUtils.formatFileSize(tempFile.length());
                item.version = currentDir.getPath() + "/" + tempFile.getName();
                currentEntries.add(x, item);
            }
            // Sorting ignores case, so "b.txt" follows "A.txt".
            Collections.sort(currentEntries, new FileNameComparator());
            entryCache.put(currentDir.getPath(), currentEntries);
        }

        // An empty directory shows the empty view and leaves listAdapter as it was.
        if (currentEntries != null && currentEntries.size() > 0) {
            if (listAdapter == null) {
                listAdapter = new me.evdanor.adapter.ItemListAdapter(currentEntries);
                listAdapter.addFactory(new AnyShareFileItemFactory(this));
            } else {
                listAdapter.setDataList(currentEntries);
            }
            beginExternalProcess();
            showList();
        } else {
            showEmpty();
        }

    }


    /**
     * Clears currentDir, re-reads the roots, drops one crumb and hides the bar; the storage list
     * is shown only when several roots exist.
     */
    private void resetToStorageRoot() {
        currentDir = null;
        initStorageRoots();
        if (pathStack.size() > 1) {
            popPath();
        }
        pathBarLayout.setVisibility(View.GONE);
        if (storageEntries != null && storageEntries.size() > 0) {
            showStorageList();
        }
    }

    /**
     * showLoading, showList and showEmpty each make exactly one of the three views visible;
     * INVISIBLE keeps their layout space.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean isAvailable() {
        // Returns true when it moved up a level or back to the storage list, and false when hidden
        // or already at the top.
        if (userVisibleController.isUserVisible()) {
            boolean atRoot = true;
            // With no current directory, as on the storage list, atRoot stays true.
            if (pathStack.size() != 0 && pathStack.get(0) != null && currentDir != null) {
                //根目录适配所有不同的sd卡根目录
                if (selectedPath != null && currentDir.getPath().equals(selectedPath)) {
                    atRoot = false;
                } else {
                    // With one root the top is the first crumb's path: crumbs [/sd, /sd/a] at
                    // /sd/a are not the top, so one call moves to /sd leaving [/sd], and the next
                    // returns false. With several roots the first crumb has no path, so this never
                    // matches.
                    atRoot = currentDir.getPath().equals(pathStack.get(0).value);
                }
            }
            if (!atRoot) {
                if (selectedPath != null && currentDir.getPath().equals(selectedPath)) {
                    resetToStorageRoot();
                } else {
                    // Steps to the parent directory and drops one crumb; the two stay in step
                    // because each crumb was pushed for one directory level.
                    File parent = currentDir.getParentFile();
                    if (parent != null) {
                        currentDir = parent;
                    }
                    popPath();
                    loadDirectory();
                    // Restores the scroll position saved by onFileClick and removes it so it is
                    // used once.
                    if (scrollStateCache.containsKey(currentDir.getPath())) {
                        listView.onRestoreInstanceState(scrollStateCache.get(currentDir.getPath()));
                        scrollStateCache.remove(currentDir.getPath());
                    }
                }
            }

            return !atRoot;
        }
        return false;
    }

    /**
     * Orders ItemKey entries by id, both lowercased with the default locale.
     */
    final class FileNameComparator implements Comparator {
        @Override
        public final int compare(Object arg0, Object arg1) {
            ItemKey file1 = (ItemKey) arg0;
            ItemKey file2 = (ItemKey) arg1;
            return file1.id.toLowerCase().compareTo(file2.id.toLowerCase());
        }
    }
}

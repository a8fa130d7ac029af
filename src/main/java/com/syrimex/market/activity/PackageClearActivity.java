/*
 * Finds and deletes leftover package files on external storage. A FileScanner running on its own
 * thread walks from the storage root; PackageInspector turns apk files into DownloadItem rows and
 * folders under Android/data or Android/obb whose name is not an installed package into
 * SelectableEntry rows. ScanCallback gathers these rows and gives them to the two SelectableList
 * groups only when the scan completes. The adapter shows group 0 as apks and group 1 as data, and
 * the row factories call back into this activity, where toggle and onCheckedChange keep selection
 * stats and the clean button in step. Cleaning deletes the selected paths on a worker thread, then
 * onCleaned on the UI thread drops the deleted rows and lowers the running total.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.PackageClearChildAppItemFactory;
import com.syrimex.market.adapter.itemfactory.PackageClearGroupItemFactory;
import com.syrimex.market.adapter.itemfactory.PackageClearResidualDataItemFactory;
import com.syrimex.market.download.install.ApkInstallRequest;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.model.DownloadItem;
import com.syrimex.market.model.Selectable;
import com.syrimex.market.model.SelectableEntry;
import com.syrimex.market.model.SelectableList;
import com.syrimex.market.util.FileScanner;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.ClearHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Package cleanup: scans external storage for apk files and for the data folders
 * (Android/data, Android/obb) of apps that are no longer installed, lists them in two groups and
 * deletes the selected ones.
 */
@PageName(value = "PackageClear")
public class PackageClearActivity extends BaseActivity2 implements
        PackageClearGroupItemFactory.PackageClearGroupListener,
        PackageClearChildAppItemFactory.PackageClearChildAppListener,
        PackageClearResidualDataItemFactory.PackageClearResidualDataListener {

    private ExpandableListView listView;
    private ClearHeaderView headerView;
    private TextView cleanButton;
    private PackageClearAdapter adapter;

    /**
     * Group 0 of the list; hidden during the scan, filled from foundApks on completion and
     * refilled with the survivors after each clean.
     */
    private final SelectableList apkGroup = new SelectableList(null);
    private final SelectableList dataGroup = new SelectableList(null);
    /**
     * Filled one item at a time while scanning, then handed to the groups in onComplete.
     */
    private final List<Selectable> foundApks = new ArrayList<>();
    private final List<Selectable> foundData = new ArrayList<>();

    private FileScanner scanner;
    private long scanStartTime;
    /**
     * Running byte total of everything found; lowered after each clean and never below zero.
     */
    private long foundSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_clear);
        setTitle(R.string.title_packageClear);

        apkGroup.name = getString(R.string.text_packageClear_groupApk);
        dataGroup.name = getString(R.string.text_packageClear_groupData);
        // Both groups show their loading state until the scan completes.
        apkGroup.hidden = true;
        dataGroup.hidden = true;

        listView = (ExpandableListView) findViewById(R.id.list_packageClear_content);
        headerView = new ClearHeaderView(this);
        listView.addHeaderView(headerView);
        listView.setGroupIndicator(null);
        adapter = new PackageClearAdapter(this);
        listView.setAdapter(adapter);

        cleanButton = (TextView) findViewById(R.id.button_packageClear_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanSelected();
            }
        });
        // With nothing selected the button starts disabled with its plain label.
        updateCleanButton();

        startScan();
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            // Asks the running scan to stop; the scanner thread is not waited for.
            scanner.cancelled = true;
        }
        super.onDestroy();
    }

    private void startScan() {
        File root = Environment.getExternalStorageDirectory();
        scanner = new FileScanner(new PackageInspector(getPackageManager()), new ScanCallback());
        // Applied by the scanner to each file before it continues; rejecting a data folder keeps
        // the walk out of it.
        scanner.filter = new FileScanner.FileScanFilter() {
            @Override
            public boolean accept(File file) {
                // The data folders are reported as one item each, so the scan does not go into them.
                return !isAppDataDir(file);
            }
        };
        scanner.uiHandler = scanner.new ScanResultHandler(Looper.getMainLooper());
        // Set before the thread starts, with the start time noted for the duration shown on
        // completion.
        scanner.scanning = true;
        scanStartTime = System.currentTimeMillis();
        new Thread(new FileScanner.ScanTask(new File[]{root}, scanner, scanner.threadCount)).start();
    }

    /**
     * Matches a path by names only. Example: …/Android/data/com.example.game has parent "data" and
     * grandparent "Android", so true; …/Android/data itself has parent "Android", so false. A file
     * with no grandparent is false.
     */
    static boolean isAppDataDir(File file) {
        File parent = file.getParentFile();
        if (parent == null || parent.getParentFile() == null) {
            return false;
        }
        String parentName = parent.getName();
        return ("data".equals(parentName) || "obb".equals(parentName))
                && "Android".equals(parent.getParentFile().getName());
    }

    final class ScanCallback implements FileScanner.ScanListener {
        @Override
        public void onFile(File file) {
            // Shows the path being scanned in the header.
            headerView.setScanDir(file);
        }

        @Override
        public void onItem(FileScanner.FileSizeSource item) {
            // inspect returns only DownloadItem or SelectableEntry, so anything not an apk row
            // lands in the data group; both casts rely on that.
            if (item instanceof DownloadItem) {
                foundApks.add((Selectable) item);
            } else {
                foundData.add((Selectable) item);
            }
            foundSize += item.getSize();
            headerView.setWasteSize(foundSize);
        }

        @Override
        public void onProgress(int total, int progress) {
            if (total > 0) {
                // Integer percent: progress 37 of 120 gives 3700 / 120 = 30. A total of zero is
                // skipped, avoiding division by zero.
                headerView.setProgress(progress * 100 / total);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
            // Groups leave their loading state only here, once all items are known.
            apkGroup.hidden = false;
            dataGroup.hidden = false;
            apkGroup.setItems(foundApks);
            dataGroup.setItems(foundData);
            adapter.notifyDataSetChanged();
            headerView.setCompleted(System.currentTimeMillis() - scanStartTime);
            // Nothing found in either group switches the header to its empty state.
            if (foundApks.isEmpty() && foundData.isEmpty()) {
                headerView.showScanState(true);
            }
            updateCleanButton();
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Turns apk files into DownloadItem rows and the data folders of uninstalled apps into
     * SelectableEntry rows; every other file is skipped.
     */
    static final class PackageInspector implements FileScanner.FileInfoProvider {
        private final PackageManager packageManager;

        PackageInspector(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public FileScanner.FileSizeSource inspect(File file) {
            // toLowerCase makes the check case-insensitive, so "Game.APK" also counts.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
                return inspectApk(file);
            }
            // The folder name is taken as a package name; a folder whose name is installed yields
            // no row.
            if (file.isDirectory() && isAppDataDir(file) && !isInstalled(file.getName())) {
                SelectableEntry entry = new SelectableEntry();
                entry.name = file.getName();
                entry.path = file.getPath();
                // The folder is walked here to size it, since the scan filter keeps the scanner
                // itself out of it.
                entry.size = FileUtil.getDirSize(file);
                // obb folders hold game data.
                entry.readOnly = "obb".equals(file.getParentFile().getName());
                entry.createdTime = file.lastModified();
                return entry;
            }
            return null;
        }

        private DownloadItem inspectApk(File file) {
            DownloadItem item = new DownloadItem();
            item.taskKey = file.getPath();
            item.path = file.getPath();
            item.name = file.getName();
            // The DownloadItem fields carry file facts here: createdAt is the file length in
            // bytes, updatedAt the last-modified time.
            item.createdAt = file.length();
            item.updatedAt = file.lastModified();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package.
            if (archiveInfo == null) {
                // Not a readable package: an unfinished download or a broken file.
                item.canceled = true;
                // Such a row is always marked canceled; failed is set only for names ending in
                // ".tmp.apk".
                item.failed = file.getName().toLowerCase().endsWith(".tmp.apk");
                return item;
            }
            // Pointing both source dirs at the archive lets loadLabel read the label from the
            // file, which is not installed.
            archiveInfo.applicationInfo.sourceDir = file.getPath();
            archiveInfo.applicationInfo.publicSourceDir = file.getPath();
            CharSequence label = archiveInfo.applicationInfo.loadLabel(packageManager);
            // url holds the label, falling back to the package name; md5 holds the version name
            // and progress the version code.
            item.url = label != null ? label.toString() : archiveInfo.packageName;
            item.md5 = archiveInfo.versionName;
            item.progress = archiveInfo.versionCode;
            try {
                // running marks that a package of that name is installed, and total then holds the
                // installed version code; otherwise total is left unset.
                PackageInfo installed = packageManager.getPackageInfo(archiveInfo.packageName, 0);
                item.running = true;
                item.total = installed.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                item.running = false;
            }
            return item;
        }

        private boolean isInstalled(String packageName) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void reset() {
        }
    }

    @Override
    public void onCheckedChange(SelectableList data) {
        // Group checkbox: if every item is selected, all are cleared; otherwise all are selected,
        // so 2 of 3 selected becomes 3 of 3.
        boolean select = !data.isAllSelected();
        if (data.items != null) {
            for (Selectable item : data.items) {
                item.setSelected(select);
            }
        }
        // Recomputes the counts and sizes that updateCleanButton reads.
        data.updateStats();
        adapter.notifyDataSetChanged();
        updateCleanButton();
    }

    @Override
    public void onCheckedChange(SelectableList parent, DownloadItem item) {
        toggle(parent, item);
    }

    @Override
    public void onItemClick(SelectableList parent, DownloadItem item) {
        // A readable package is installed from its row; a broken one can only be selected.
        if (item.canceled) {
            toggle(parent, item);
            return;
        }
        ApkInstallRequest installRequest = InstallManager.getInstance().createApkInstall(item.path);
        // The installer is shown the label read from the archive.
        installRequest.appName = item.url;
        installRequest.install(getBaseContext());
    }

    @Override
    public void onCheckedChange(SelectableList parent, SelectableEntry data) {
        toggle(parent, data);
    }

    @Override
    public void onItemClick(SelectableList parent, SelectableEntry data) {
        toggle(parent, data);
    }

    private void toggle(SelectableList parent, Selectable item) {
        item.setSelected(!item.isSelected());
        // With a null parent the stats are not recomputed, only the views and button.
        if (parent != null) {
            parent.updateStats();
        }
        adapter.notifyDataSetChanged();
        updateCleanButton();
    }

    private void updateCleanButton() {
        // Totals span both groups; e.g. two selected apks and one folder give count 3 and the sum
        // of their three sizes.
        int count = apkGroup.selectedCount + dataGroup.selectedCount;
        long size = apkGroup.selectedSize + dataGroup.selectedSize;
        cleanButton.setEnabled(count > 0);
        if (count > 0) {
            cleanButton.setText(getString(R.string.button_packageClear_clean_size, Formatter.formatShortFileSize(this, size)));
        } else {
            cleanButton.setText(R.string.button_packageClear_clean);
        }
    }

    private void cleanSelected() {
        // The selection is snapshotted on the UI thread, so the worker never iterates the groups
        // themselves; rows already deleted are left out.
        final List<Selectable> selected = new ArrayList<>();
        collectSelected(apkGroup, selected);
        collectSelected(dataGroup, selected);
        if (selected.isEmpty()) {
            ToastUtils.show(getBaseContext(), R.string.toast_packageClear_chooseFirst);
            return;
        }
        // Both groups stay dirty while the worker runs; onCleaned clears the flag.
        apkGroup.dirty = true;
        dataGroup.dirty = true;
        adapter.notifyDataSetChanged();
        // Blocks a second clean while deleting; onCleaned re-enables it through updateCleanButton
        // only if a selection remains.
        cleanButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Selectable item : selected) {
                    // Each row is either a DownloadItem or a SelectableEntry, and both keep their
                    // path in a field named path.
                    String path = item instanceof DownloadItem ? ((DownloadItem) item).path : ((SelectableEntry) item).path;
                    // Only a successful delete marks the row; a failed one stays listed and
                    // selected.
                    if (path != null && FileUtil.deleteRecursively(new File(path))) {
                        item.markDeleted();
                    }
                }
                // Results go back to the UI thread before any list or view is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCleaned();
                    }
                });
            }
        }).start();
    }

    private static void collectSelected(SelectableList group, List<Selectable> out) {
        if (group.items != null) {
            for (Selectable item : group.items) {
                if (item.isSelected() && !item.isDeleted()) {
                    out.add(item);
                }
            }
        }
    }

    private void onCleaned() {
        // Bytes freed across both groups, from the rows marked deleted.
        long cleanedSize = removeDeleted(apkGroup) + removeDeleted(dataGroup);
        apkGroup.dirty = false;
        dataGroup.dirty = false;
        // Clamped at zero so the header never shows a negative waste size.
        foundSize = Math.max(0, foundSize - cleanedSize);
        headerView.setWasteSize(foundSize);
        if (apkGroup.items == null && dataGroup.items == null) {
            headerView.showScanState(false);
        }
        adapter.notifyDataSetChanged();
        updateCleanButton();
        ToastUtils.show(getBaseContext(), getString(R.string.toast_packageClear_cleaned, Formatter.formatShortFileSize(this, cleanedSize)));
    }

    /**
     * Splits a group into deleted and kept rows. Example: rows of 10, 20 and 30 bytes with the
     * 20-byte one deleted returns 20 and keeps the other two.
     */
    private static long removeDeleted(SelectableList group) {
        long removedSize = 0;
        List<Selectable> remaining = new ArrayList<>();
        if (group.items != null) {
            for (Selectable item : group.items) {
                if (item.isDeleted()) {
                    removedSize += item.getSize();
                } else {
                    remaining.add(item);
                }
            }
        }
        group.setItems(remaining);
        return removedSize;
    }

    @Override
    public final void scrollToTop() {
        // Position 0 is the header view, so the list returns to the scan summary.
        listView.setSelection(0);
    }

    /**
     * Two groups (apk files, residual data); rows are made and bound by the item factories.
     */
    final class PackageClearAdapter extends BaseExpandableListAdapter {
        private final Context context;
        private final PackageClearGroupItemFactory groupFactory;
        private final PackageClearChildAppItemFactory appFactory;
        private final PackageClearResidualDataItemFactory dataFactory;

        PackageClearAdapter(Context context) {
            this.context = context;
            groupFactory = new PackageClearGroupItemFactory(PackageClearActivity.this);
            appFactory = new PackageClearChildAppItemFactory(PackageClearActivity.this);
            dataFactory = new PackageClearResidualDataItemFactory(PackageClearActivity.this);
            appFactory.attachedAdapter = this;
            dataFactory.attachedAdapter = this;
        }

        @Override
        public int getGroupCount() {
            // Fixed at two: getGroup maps position 0 to the apk group and any other position to
            // the data group.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).getChildCount();
        }

        @Override
        public SelectableList getGroup(int groupPosition) {
            return groupPosition == 0 ? apkGroup : dataGroup;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getChild(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions and shift when rows are removed, so hasStableIds reports
            // false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getChildTypeCount() {
            // Two child view kinds, so a recycled row only comes back for data of the same kind.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Type 0 for apk rows, 1 for data rows, matching the factory chosen in getChildView;
            // the holder cast on reuse relies on this.
            return getChild(groupPosition, childPosition) instanceof DownloadItem ? 0 : 1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            me.evdanor.adapter.ExpandableGroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_package_clear_group, parent, false);
                // The holder is built once per inflated view and kept in its tag for later reuse.
                holder = groupFactory.createHolder((ViewGroup) convertView);
                holder.onFindViews();
                holder.onConfigViews(context);
                convertView.setTag(holder);
            } else {
                holder = (me.evdanor.adapter.ExpandableGroupHolder) convertView.getTag();
            }
            Object data = getGroup(groupPosition);
            holder.expanded = isExpanded;
            holder.groupData = data;
            holder.onSetData(data);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Object data = getChild(groupPosition, childPosition);
            me.evdanor.adapter.ExpandableChildHolder holder;
            if (convertView == null) {
                // The factory matches the row kind, and so the view type reported by getChildType.
                holder = data instanceof DownloadItem ? appFactory.createHolder(parent) : dataFactory.createHolder(parent);
                holder.onFindViews();
                holder.onConfigViews(context);
                convertView = holder.rowView;
                convertView.setTag(holder);
            } else {
                holder = (me.evdanor.adapter.ExpandableChildHolder) convertView.getTag();
            }
            // Position and data are set on every bind because recycled views carry those of an
            // earlier row.
            holder.groupPosition = groupPosition;
            holder.childData = data;
            holder.onSetData(data);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}

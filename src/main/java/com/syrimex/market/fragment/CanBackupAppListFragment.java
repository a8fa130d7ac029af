/*
 * Lists apps supplied by the host activity, each with actions to open it, view its backup file
 * path or restore from that file, plus a select-all control and a backup button. When the host
 * implements BackupController it owns the app list, the selection, the selected count and the
 * select-all state, and it does the toggling and the backup; this fragment only draws that state.
 * As an ExportListener it follows the host's scan: onLoadStart clears the list back to loading and
 * onFinish builds or refreshes the adapter. showData replays onFinish when the scan finished
 * before this page was shown.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppBackupItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.download.install.ApkInstallRequest;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.XpkInstallHelper;
import com.syrimex.market.feature.xpk.BackupController;
import com.syrimex.market.feature.xpk.ExportListener;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.SkinButton;
import com.syrimex.market.widget.TextDrawable;

import java.util.List;

@PageName(value = "CanBackupAppList")
public class CanBackupAppListFragment extends SelroVanFragment implements AppBackupItemFactory.AppBackupListener, ExportListener {
    private ListView listView;
    private SkinButton backupButton;
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;
    private ImageView selectAllView;

    /**
     * Set only when the host activity implements BackupController and cleared in onDetachCallback;
     * every use checks it for null, so calls made after detaching never reach the host.
     */
    private BackupController callback;

    /**
     * Checkbox icons for the select-all view, built once and kept on the fragment when its view is
     * recreated.
     */
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    private Drawable partCheckedIcon;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_can_backup;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BackupController) {
            callback = (BackupController) activity;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        listView = (ListView) findChildView(R.id.list_canBackupFragment_content);
        backupButton = (SkinButton) findChildView(R.id.button_canBackupFragment_backup);
        hintView = (HintView) findChildView(R.id.hint_canBackupFragment_hint);
        selectAllView = (ImageView) findChildView(R.id.image_canBackupFragment_selectAll);

        // Built only if any icon is missing, which on first view creation means all three; only
        // the unchecked icon is tinted grey.
        if (checkedIcon == null || uncheckedIcon == null || partCheckedIcon == null) {
            TextDrawable checkedDrawable = new FontDrawable(getHostContext(), FontDrawable.Icon.CHECKED);
            checkedDrawable.setTextSize(18f);
            checkedIcon = checkedDrawable;
            TextDrawable partCheckedDrawable = new FontDrawable(getHostContext(), FontDrawable.Icon.PART_CHECKED);
            partCheckedDrawable.setTextSize(18f);
            partCheckedIcon = partCheckedDrawable;
            TextDrawable uncheckedDrawable = new FontDrawable(getHostContext(), FontDrawable.Icon.UNCHECKED);
            uncheckedDrawable.setTextSize(18f);
            uncheckedIcon = uncheckedDrawable.setTextColor(getHostContext().getResources().getColor(R.color.font_icon_grey));
        }

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection lives in the host, so the icon is redrawn from the host's new state
                // right after toggling.
                if (callback != null) {
                    callback.toggleAllHaveBackup();
                }
                updateSelectAllIcon();
            }
        });
        // Starts unchecked until the first onFinish.
        selectAllView.setImageDrawable(uncheckedIcon);

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.backupSelected();
                }
            }
        });

        hintView.newLoadingBuilder().show();
    }

    @Override
    public final boolean isViewReady() {
        // Always ready because data arrives through the ExportListener callbacks rather than
        // through loadData, which is empty.
        return true;
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void showData() {
        // The host's scan may have ended before the pager created this page: take its lists now.
        if (callback != null && callback.getHaveBackupApps() != null) {
            onFinish();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public final void onDetachCallback() {
        super.onDetachCallback();
        // Without the host, later clicks do nothing, onFinish returns without touching the views,
        // and updateSelectAllIcon falls back to the unchecked icon.
        callback = null;
    }

    @Override
    public void onDataPackToggled() {
        if (callback != null) {
            callback.onHaveBackupItemSelected();
        }
        updateSelectAllIcon();
    }

    // 清空列表和适配器，回到加载状态
    @Override
    public final void onLoadStart() {
        // The null checks cover a scan that starts before onViewStateRestored has found the views.
        if (hintView != null) {
            hintView.newLoadingBuilder().show();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        // Resetting adapter makes the next onFinish build a new one.
        adapter = null;
    }

    @Override
    public final void onAppOpen(AppInfo appInfo) {
        StatFactory.createEventBuilderWithParam("backup_manager_click", "update_click_type", "open_app").send(getHostContext());

        // The launch intent is resolved from appInfo.category; when none resolves, a failure toast
        // is shown and nothing is started.
        Intent launchIntent = MediaScanner.getLaunchIntent(getHostContext().getPackageManager(), appInfo.category);
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            ToastUtils.showToast(getHostContext(), R.string.toast_move_open_failure);
        }
    }

    @Override
    public final void onViewFilePath(AppInfo appInfo) {
        StatFactory.createEventBuilderWithParam("backup_manager_click", "update_click_type", "file_path").send(getHostContext());

        MessageDialog.Builder messageDialogBuilder = new MessageDialog.Builder(getHostActivity());
        messageDialogBuilder.title = (getString(R.string.file_path));
        // The dialog shows appInfo.closedLeftTime as a formatted file path, the same field
        // onAppRestore installs from.
        messageDialogBuilder.message = (StringUtils.formatFilePath(appInfo.closedLeftTime));
        messageDialogBuilder.setCancelButton(R.string.close);
        messageDialogBuilder.show();
    }

    @Override
    public final void onAppRestore(AppInfo appInfo) {
        // Lowercasing makes the extension check case-insensitive, so "Game.XPK" takes the xpk
        // route; any other extension only shows a failure toast.
        String lowerCasePath = appInfo.closedLeftTime.toLowerCase();
        if (lowerCasePath.endsWith(".xpk")) {
            XpkInstallHelper xpkInstallHelper = InstallManager.getInstance().createXpkInstall(appInfo.closedLeftTime);
            xpkInstallHelper.appName = appInfo.appName;
            xpkInstallHelper.commit(getHostContext());
        } else if (lowerCasePath.endsWith(".apk")) {
            ApkInstallRequest apkInstallRequest = InstallManager.getInstance().createApkInstall(appInfo.closedLeftTime);
            apkInstallRequest.appName = appInfo.appName;
            apkInstallRequest.install(getHostContext());
        } else {
            ToastUtils.showToast(getHostContext(), R.string.toast_backup_install_failure);
        }
    }

    // 首次有数据时创建并绑定适配器，之后只刷新
    @Override
    public final void onFinish() {
        // Without a host nothing happens and the hint view keeps whatever it was showing.
        if (callback != null) {
            boolean hasData;
            // On the first call a null or empty list leaves adapter null and shows the empty hint,
            // so the next onFinish tries again to build it.
            if (adapter == null) {
                List<AppInfo> dataList = callback.getHaveBackupApps();
                hasData = dataList != null && dataList.size() > 0;
                if (hasData) {
                    adapter = new me.evdanor.adapter.ItemListAdapter(dataList);
                    adapter.addFactory(new AppBackupItemFactory(true, this));
                    listView.setAdapter(adapter);
                    updateBackupButton();
                }
            } else {
                // Later calls redraw the bound adapter, refresh the button's count and judge
                // emptiness from the adapter itself.
                adapter.notifyDataSetChanged();
                updateBackupButton();
                hasData = !adapter.isEmpty();
            }
            if (hasData) {
                hintView.hide(false);
            } else {
                hintView.newEmptyBuilder(getString(R.string.hint_canBackupAppList_empty)).show();
            }
            updateSelectAllIcon();
        }
    }

    /**
     * With 3 apps selected the button is enabled and reads the backup_all text followed by "(3)";
     * with 0 selected, or no host, it is disabled and shows the plain text.
     */
    private void updateBackupButton() {
        int count;
        if (callback != null) {
            count = callback.getSelectedHaveBackupCount();
        } else {
            count = 0;
        }
        if (count > 0) {
            backupButton.setEnabled(true);
            backupButton.setText(getString(R.string.backup_all) + "(" + count + ")");
        } else {
            backupButton.setEnabled(false);
            backupButton.setText(getString(R.string.backup_all));
        }
    }

    private void updateSelectAllIcon() {
        if (callback != null) {
            // Host state 0 means none selected, 1 all selected and 2 some; any other value leaves
            // the current icon in place.
            int selectState = callback.getSelectAllState();
            switch (selectState) {
                case 0:
                    selectAllView.setImageDrawable(uncheckedIcon);
                    break;
                case 1:
                    selectAllView.setImageDrawable(checkedIcon);
                    break;
                case 2:
                    selectAllView.setImageDrawable(partCheckedIcon);
                    break;
            }
        } else {
            selectAllView.setImageDrawable(uncheckedIcon);
        }
    }
}

/*
 * Lists backed-up apps held by the host activity and lets the user open, inspect or restore each
 * one, or install or delete the selection in bulk. A host that implements BackupController owns
 * the list and the selection, and this page reads the list through getCanBackupApps. It learns of
 * scans through ExportListener: onLoadStart clears the list and shows loading, and onFinish builds
 * the adapter on first data or redraws it later. Item callbacks from AppBackupItemFactory come
 * back here, selection changes go to the host, and updateButtons shows the host's selected count
 * on both buttons.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.SkinButton;

import java.util.List;

@PageName(value = "HaveBackupAppList")
public class HaveBackupAppListFragment extends SelroVanFragment implements AppBackupItemFactory.AppBackupListener, ExportListener {
    private ListView listView;
    private SkinButton cancelAllButton;
    private SkinButton installAllButton;
    private HintView hintView;
    /**
     * Null until the page is attached to an activity that implements BackupController, and cleared
     * in onDetach; every use checks it for null.
     */
    private BackupController backupManager;
    /**
     * Null until onFinish first sees a non-empty list; onLoadStart sets it back to null.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement BackupController leaves the page without data, so it only
        // shows the loading hint.
        if (activity instanceof BackupController) {
            this.backupManager = (BackupController) activity;
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        this.listView = (ListView) this.findChildView(R.id.list_haveBackupFragment_content);
        this.installAllButton = (SkinButton) this.findChildView(R.id.button_haveBackupFragment_install);
        this.cancelAllButton = (SkinButton) this.findChildView(R.id.button_haveBackupFragment_delete);
        this.hintView = (HintView) this.findChildView(R.id.hint_haveBackupFragment_hint);
        // Both buttons hand the action to the host, which owns the selection.
        this.installAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HaveBackupAppListFragment.this.backupManager != null) {
                    HaveBackupAppListFragment.this.backupManager.installSelected();
                }
            }
        });
        this.cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HaveBackupAppListFragment.this.backupManager != null) {
                    HaveBackupAppListFragment.this.backupManager.deleteSelected();
                }
            }
        });
        // Loading stays visible until onFinish shows the list or the empty hint.
        this.hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_have_backup;
    }

    /**
     * Content comes from the ExportListener callbacks rather than loadData, so the view counts as
     * ready at once; loadData stays empty and showData takes lists the host already has.
     */
    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void showData() {
        // The host's scan may have ended before the pager created this page: take its lists now.
        if (this.backupManager != null && this.backupManager.getCanBackupApps() != null) {
            onFinish();
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(this.listView);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After detach, button clicks and onFinish do nothing because they check this field.
        this.backupManager = null;
    }

    @Override
    public final void onDataPackToggled() {
        // Selection changes are forwarded to the host, which keeps the count.
        if (this.backupManager != null) {
            this.backupManager.onCanBackupItemSelected();
        }
    }

    @Override
    public final void onAppOpen(AppInfo appInfo) {
        StatFactory.createEventBuilderWithParam("backup_manager_click", "update_click_type", "open_app").log(this.getActivity());
        // The launch intent is looked up with appInfo.category; a null intent shows a failure
        // toast instead.
        Intent intent = MediaScanner.getLaunchIntent(this.getActivity().getPackageManager(), appInfo.category);
        if (intent != null) {
            this.startActivity(intent);
        } else {
            ToastUtils.showShort(this.getActivity(), R.string.toast_move_open_failure);
        }
    }

    @Override
    public final void onViewFilePath(AppInfo appInfo) {
        StatFactory.createEventBuilderWithParam("backup_manager_click", "update_click_type", "file_path").log(this.getActivity());
        MessageDialog.Builder builder = new MessageDialog.Builder(this.getActivity());
        builder.title = this.getString(R.string.file_path);
        // appInfo.closedLeftTime is used as the backup file's path here and in onAppRestore.
        builder.message = StringUtils.formatFilePath(appInfo.closedLeftTime);
        builder.setCancelButton(R.string.close);
        builder.show();
    }

    @Override
    public final void onAppRestore(AppInfo appInfo) {
        // The path is lowercased so the extension test ignores case; for example, "game.XPK" goes
        // to the xpk installer, and a path with any other extension shows a failure toast.
        String lowerPath = appInfo.closedLeftTime.toLowerCase();
        if (lowerPath.endsWith(".xpk")) {
            XpkInstallHelper xpkInstall = InstallManager.getInstance().createXpkInstall(appInfo.closedLeftTime);
            xpkInstall.appName = appInfo.appName;
            xpkInstall.commit(this.getActivity());
            return;
        }
        if (lowerPath.endsWith(".apk")) {
            ApkInstallRequest install = InstallManager.getInstance().createApkInstall(appInfo.closedLeftTime);
            install.appName = appInfo.appName;
            install.install(this.getActivity());
            return;
        }
        ToastUtils.showShort(this.getActivity(), R.string.toast_backup_install_failure);
    }

    @Override
    public final void onLoadStart() {
        // The views are null if a scan starts before the view exists; the adapter is reset in
        // either case.
        if (this.hintView != null && this.listView != null) {
            this.hintView.newLoadingBuilder().show();
            this.listView.setAdapter(null);
        }
        // Dropping the adapter makes the next onFinish rebuild it from getCanBackupApps() instead
        // of refreshing stale data.
        this.adapter = null;
    }

    @Override
    public final void onFinish() {
        if (this.backupManager != null) {
            // The adapter already wraps the host's list, so only a redraw is requested and the
            // buttons and hint are updated.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
                this.updateButtons();
                // The hint is hidden when the adapter has rows and shows the empty message when it
                // has none.
                this.updateEmptyHint(this.adapter.isEmpty() ? false : true);
                return;
            }
            List<AppInfo> backupApplicationInfoList = this.backupManager.getCanBackupApps();
            // A null or empty list means no adapter is built, so a later onFinish tries again.
            boolean adapterReady = backupApplicationInfoList != null && backupApplicationInfoList.size() > 0;
            if (adapterReady) {
                this.adapter = new me.evdanor.adapter.ItemListAdapter(backupApplicationInfoList);
                this.adapter.addFactory(new AppBackupItemFactory(false, this));
                this.listView.setAdapter(this.adapter);
                this.updateButtons();
            }

            // Shows the empty hint when no adapter was built, and hides the hint otherwise.
            this.updateEmptyHint(adapterReady);
        }
    }

    /**
     * Passing true hides the hint, and passing false shows the empty-list message.
     */
    private void updateEmptyHint(boolean hide) {
        if (hide) {
            this.hintView.hide(false);
        } else {
            this.hintView.newEmptyBuilder(this.getString(R.string.hint_haveBackupAppList_empty)).show();
        }
    }

    private void updateButtons() {
        // The count comes from the host and is 0 after detach. Example: a count of 3 enables both
        // buttons and appends "(3)" to each label, while 0 disables them and shows the plain
        // labels.
        int count = this.backupManager != null ? this.backupManager.getSelectedCanBackupCount() : 0;
        if (count > 0) {
            this.installAllButton.setEnabled(true);
            this.installAllButton.setText(this.getString(R.string.install_all) + "(" + count + ")");
        } else {
            this.installAllButton.setEnabled(false);
            this.installAllButton.setText(this.getString(R.string.install_all));
        }

        if (count > 0) {
            this.cancelAllButton.setEnabled(true);
            this.cancelAllButton.setText(this.getString(R.string.backup_cancel_all) + "(" + count + ")");
        } else {
            this.cancelAllButton.setEnabled(false);
            this.cancelAllButton.setText(this.getString(R.string.backup_cancel_all));
        }
    }
}

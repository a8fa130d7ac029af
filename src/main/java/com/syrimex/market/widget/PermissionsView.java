package com.syrimex.market.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists an app's permissions inside a container: dangerous ones in one list, the others in
 * another, each row "group: label" through permissionsFormat. The caller looks up the lists and
 * texts in the container and sets the fields before bindPermissions.
 */
public class PermissionsView {

    public final Context context;
    public final String[] permissions;
    public final View container;
    public LinearLayout dangerousPermsList;
    public LinearLayout nonDangerousPermsList;
    public View noPermissionsView;
    public String defaultGroupName;
    /**
     * Format of one row, with the group name as %1$s and the permission label as %2$s.
     */
    public String permissionsFormat;

    public PermissionsView(Context context, String[] permissions, View container) {
        this.context = context;
        this.permissions = permissions;
        this.container = container;
    }

    /**
     * Permissions unknown to this device show their raw name under the default group.
     */
    public void bindPermissions(String[] permissions) {
        dangerousPermsList.removeAllViews();
        nonDangerousPermsList.removeAllViews();
        if (permissions == null || permissions.length == 0) {
            noPermissionsView.setVisibility(View.VISIBLE);
            dangerousPermsList.setVisibility(View.GONE);
            nonDangerousPermsList.setVisibility(View.GONE);
            return;
        }
        noPermissionsView.setVisibility(View.GONE);
        PackageManager packageManager = context.getPackageManager();
        for (String permission : permissions) {
            String label = permission;
            String group = defaultGroupName;
            boolean dangerous = false;
            try {
                PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                CharSequence loaded = info.loadLabel(packageManager);
                if (loaded != null) {
                    label = loaded.toString();
                }
                dangerous = (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                        == PermissionInfo.PROTECTION_DANGEROUS;
                if (info.group != null) {
                    PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(info.group, 0);
                    CharSequence groupLabel = groupInfo.loadLabel(packageManager);
                    if (groupLabel != null) {
                        group = groupLabel.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // unknown here: raw name, default group
            }
            TextView row = new TextView(context);
            row.setText(permissionsFormat != null ? String.format(permissionsFormat, group, label) : label);
            (dangerous ? dangerousPermsList : nonDangerousPermsList).addView(row,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dangerousPermsList.setVisibility(dangerousPermsList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        nonDangerousPermsList.setVisibility(nonDangerousPermsList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}

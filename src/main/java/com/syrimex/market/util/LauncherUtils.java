/*
 * Checks whether the home-screen launcher already holds a favorite with a given title by querying
 * the launcher's settings content provider. getLauncherAuthority picks which provider to ask: it
 * starts from a default chosen by platform version, then looks at the system launchers that answer
 * the HOME intent and takes either a launcher's only provider or the first provider whose read
 * permission is in a known list. hasFavorite builds a favorites URI from that authority and
 * queries it by title.
 */
package com.syrimex.market.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.List;

public final class LauncherUtils {
    /**
     * Modified icons permissions list
     */
    private static String[] readSettingsPermissions = {
            "com.htc.launcher.permission.READ_SETTINGS",
            "org.adw.launcher.permission.READ_SETTINGS",
            "com.qihoo360.launcher.permission.READ_SETTINGS",
            "com.lge.launcher.permission.READ_SETTINGS",
            "net.qihoo.launcher.permission.READ_SETTINGS",
            "org.adwfreak.launcher.permission.READ_SETTINGS",
            "com.huawei.launcher3.permission.READ_SETTINGS",
            "com.fede.launcher.permission.READ_SETTINGS",
            "com.sec.android.app.twlauncher.settings.READ_SETTINGS",
            "com.android.launcher.permission.READ_SETTINGS"
    };

    /**
     * Returns the authority of the launcher settings provider, or the version-based default when
     * no system launcher yields a match.
     */
    private static String getLauncherAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        String authority;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Default kept when no match is found: the older authority below FROYO, the launcher2 one
        // from FROYO on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            authority = "com.android.launcher.settings";
        } else {
            authority = "com.android.launcher2.settings";
        }
        if (resolveInfos.size() > 0) {
            boolean providerFound = false;
            // The loop ends at the first launcher for which a provider was chosen; a launcher that
            // yields none leaves providerFound false and the next one is tried.
            for (int i = 0; i < resolveInfos.size() && !providerFound; i++) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                ActivityInfo info = resolveInfo.activityInfo;

                // Only system launchers are inspected for a settings provider.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(
                                info.packageName, PackageManager.GET_PROVIDERS);
                        // A launcher declaring no providers leaves authority unchanged.
                        if (packageInfo.providers != null) {
                            if (packageInfo.providers.length == 1) {
                                // Only one provider can be elected
                                authority = packageInfo.providers[0].authority;
                                providerFound = true;
                            } else {
                                // More than one provider, trying to find a known
                                // permission exposed by the modified icons
                                providerFound = false;
                                ProviderInfo providerInfo = null;
                                // The outer loop stops as soon as one provider matches, and
                                // providerInfo still points at that provider, which is why it is
                                // declared outside the loop.
                                for (int t = 0; !providerFound && t < packageInfo.providers.length; t++) {
                                    providerInfo = packageInfo.providers[t];
                                    for (String str : readSettingsPermissions) {
                                        // equals is called on the list entry, so a null
                                        // readPermission simply never matches.
                                        providerFound = str
                                                .equals(providerInfo.readPermission);
                                        if (providerFound) {
                                            break;
                                        }
                                    }
                                }
                                // With no match, authority keeps its earlier value.
                                if (providerFound) {
                                    authority = providerInfo.authority;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not supposed to happen
                        providerFound = false;
                    }
                }
            }
        }
        return authority;
    }


    /**
     * True when the favorites table has at least one row whose title equals name; any exception
     * while resolving or querying is printed and gives false.
     */
    public static boolean hasFavorite(Context context, String name) {
        try {
            String authority = getLauncherAuthority(context);
            // The title is passed as a selection argument, not spliced into the selection text.
            Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(CONTENT_URI, null, "title=?", new String[]{name}, null);
            boolean found = false;
            // A null or already closed cursor leaves found false.
            if (cursor != null && !cursor.isClosed()) {
                // On a fresh cursor moveToNext is true only when there is at least one row.
                found = cursor.moveToNext();
                cursor.close();
            }
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

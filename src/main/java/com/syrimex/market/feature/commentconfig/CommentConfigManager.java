/*
 * Process-wide holder for the configuration embedded in the app's own installed package. On first
 * use it reads the trailer from the package's source file with ApkCommentReader, parses it into a
 * ConfigTable and keeps it for later lookups. If the package lookup, the read or the parse fails,
 * config stays null and every lookup returns null.
 */
package com.syrimex.market.feature.commentconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;

public class CommentConfigManager {

	public Context appContext;
	public ConfigTable config;
	
	private CommentConfigManager(Context context) {
		appContext = context.getApplicationContext();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			long start = System.currentTimeMillis();
			// sourceDir is the path of the installed base APK, so the app reads its own package
			// file; the read runs synchronously and is timed for the debug log.
			String content = ApkCommentReader.readComment(new File(packageInfo.applicationInfo.sourceDir), "COMMENT_DES_KEY");
			long cost = System.currentTimeMillis() - start;
			if (AppInitializer.debugFlag) {
				Logger.debug("CommentConfig", "content: " + content);
				Logger.debug("CommentConfig", "parse use time: " +cost + "ms");
			}
			if (!TextUtils.isEmpty(content)) {
				try {
					// parse returns null for an empty JSON object, which also leaves config null.
					config = ConfigTable.parse(content);
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed parse is reported to the analytics agent together with the raw
					// content text.
					MobclickAgent.reportError(context, "parse comment config failed. "+e.getClass().getName()+": "+e.getMessage()+". "+content);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

    private static CommentConfigManager instance;
    /**
     * Double-checked lazy creation: only the context from the first call is used, and later calls
     * ignore their argument.
     */
    public static CommentConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CommentConfigManager.class) {
                if (instance == null) {
                    instance = new CommentConfigManager(context);
                }
            }
        }
        return instance;
    }

	public final String getValue(String key) {
		return config != null ? config.getValue(key) : null;
	}
	
	public final boolean isAppUpdateDisabled() {
		// parseBoolean accepts "true" in any letter case; a missing key or missing config gives
		// null and therefore false.
		return Boolean.parseBoolean(getValue("DisableAppUpdate"));
	}
}

/*
 * Builds a debug row that shows the comment config loaded by CommentConfigManager as text. The
 * text is a "version=" line followed by one "key=value" line per entry, or there is no description
 * at all when no config is loaded.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

import com.syrimex.market.feature.commentconfig.ConfigTable;
import com.syrimex.market.feature.commentconfig.CommentConfigManager;

/**
 * APK Comment 信息
 */
public final class ApkCommentItem extends DebugItem {
    private Context context;

    public ApkCommentItem(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "APK Comment 信息";
    }

    @Override
    public CharSequence getDescription() {
        // Reads the manager's config field on every call, so the text reflects whatever config is
        // loaded at the moment the row asks for its description.
        CommentConfigManager manager = CommentConfigManager.getInstance(context);
        if (manager.config != null) {
            ConfigTable config = manager.config;
            StringBuilder builder = new StringBuilder();
            builder.append("version=");
            builder.append(config.version);
            if (config.entries != null && config.entries.size() > 0) {
                for (ConfigTable.ConfigEntry entry : config.entries) {
                    // The builder already holds the version line, so this check always passes and
                    // every entry starts on its own line; for version 3 with one entry a=b the
                    // result is "version=3\na=b".
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(entry.key);
                    builder.append("=");
                    builder.append(entry.value);
                }
            }
            return builder.toString();
        }
        return null;
    }
}

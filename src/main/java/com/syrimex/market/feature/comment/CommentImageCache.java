/*
 * Reads uploaded image URLs, keyed by local path, from a private SharedPreferences file. The file
 * is cleared whenever its stored VERSION differs from 1, which includes a first run where it reads
 * 0.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 图片上传成功后的缓存
 */
final class CommentImageCache {
    SharedPreferences prefs;

    CommentImageCache(Context context) {
        prefs = context.getSharedPreferences("CommentImageUploadCache", Context.MODE_PRIVATE);

        // 检查版本信息
        int version = prefs.getInt("VERSION", 0);
        int newVersion = 1;
        if (newVersion != version) {
            prefs.edit().clear().putInt("VERSION", newVersion).apply();
        }
    }

    public final String getUploadedUrl(String localPath) {
        return prefs.getString(localPath, null);
    }
}

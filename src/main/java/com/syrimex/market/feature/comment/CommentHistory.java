/*
 * Keeps up to 10 reply drafts in one static list shared by the whole process, newest first, each
 * under a string key. add replaces any entry with the same key and evicts the oldest when full,
 * and remove takes an entry out by key.
 */
package com.syrimex.market.feature.comment;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 回复缓存
 */
final class CommentHistory {
    static final class HistoryEntry {
        String key;
        CommentDraft draft;

        HistoryEntry(String key, CommentDraft value) {
            this.key = key;
            this.draft = value;
        }
    }

    private static final List<HistoryEntry> history = new LinkedList<>();

    /**
     * 移除一份草稿
     *
     * @return 被移除的草稿内容，null表示没有找到
     */
    public static HistoryEntry remove(String key) {
        if (CommentHistory.history.size() <= 0)
            return null;

        HistoryEntry resultHistory = null;
        for (Iterator<HistoryEntry> iterator = history.iterator(); iterator.hasNext(); ) {
            HistoryEntry entry = iterator.next();
            // Keys are unique because add removes a key before inserting it, so stopping at the
            // first match is enough. A null key matches nothing.
            if (entry.key.equals(key)) {
                resultHistory = entry;
                iterator.remove();
                break;
            }
        }
        return resultHistory;
    }

    /**
     * 添加一份草稿
     *
     * @param key   草稿的Key
     * @param draft 草稿内容
     * @return 如果超出最大上限，返回被移除的
     */
    public static HistoryEntry add(String key, CommentDraft draft) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // An empty draft is not stored, and any older entry under the same key is left as it was.
        if (draft == null || draft.isEmpty()) {
            return null;
        }

        // 先删除旧的
        remove(key);

        HistoryEntry removedHistory;
        // The count is taken after the old entry is removed. Re-saving one of 10 keys leaves 9 and
        // evicts nothing, while a new key with 10 stored drops and returns the last, oldest entry.
        if (CommentHistory.history.size() >= 10) {  // 最大10份草稿
            removedHistory = history.remove(history.size() - 1);
        } else {
            removedHistory = null;
        }
        history.add(0, new HistoryEntry(key, draft));

        return removedHistory;
    }
}

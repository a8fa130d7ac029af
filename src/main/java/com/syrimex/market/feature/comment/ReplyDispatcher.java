/*
 * Single process-wide coordinator for draft image uploads, used through static methods. submit
 * completes an image from the upload cache when it can and otherwise queues it on the
 * ImageUploader thread. Listeners registered per local path hear of every status or progress
 * change, always on the main thread. The CommentImageCache store is created lazily on first use.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class ReplyDispatcher {
    private static final ReplyDispatcher instance = new ReplyDispatcher();
    public interface TaskListener {
        void onUpdated();
    }

    volatile CommentImageCache store;
    private ImageUploader uploader;
    private Handler mainHandler;
    /**
     * Keyed by local path. The map is created on the first addListener, and a list stays in the
     * map even once it is empty.
     */
    private HashMap<String, List<TaskListener>> listeners;

    public static void addListener(CommentDraft.DraftImage task, TaskListener taskListener) {
        instance.addListeners2(task.localPath, taskListener);
    }

    public static void removeListener(CommentDraft.DraftImage task, TaskListener taskListener) {
        instance.removeListeners(task.localPath, taskListener);
    }

    public static void submit(Context context, CommentDraft.DraftImage task) {
        // A cached URL completes the task at once, with its status set and listeners already
        // notified.
        if (instance.tryCachedUpload(context, task)) {
            return;
        }
        // Under the uploader's lock, so its idle-quit task cannot end the thread between these steps.
        synchronized (instance.uploader) {
            instance.uploader.startThread();
            instance.uploader.handler.removeCallbacks(instance.uploader.quitTask);

            // Status 31001 is set and announced before the message is queued.
            task.setStatus(context, 31001);
            instance.notifyListeners(task.localPath);
            instance.uploader.handler.obtainMessage(1, new ImageUploader.UploadTask(context, task)).sendToTarget();
        }
    }

    private void addListeners2(String path, TaskListener listener) {
        if (listeners == null) {
            listeners = new HashMap();
        }
        List<TaskListener> listenerList = (List) listeners.get(path);
        if (listenerList == null) {
            listenerList = new LinkedList();
            listeners.put(path, listenerList);
        }
        listenerList.add(listener);
        // Called at once, so a new listener can show the image's current state.
        listener.onUpdated();
    }

    public static void cancelIfDone(CommentDraft.DraftImage task) {
        if (task.isPending() || task.isUploading()) {
            // A set flag makes ImageUploader.handleMessage skip the task if it is still queued; an
            // upload already past that check keeps running.
            task.uploading = true;
        }
    }

    private ReplyDispatcher() {
        uploader = new ImageUploader(this);
        mainHandler = new Handler(Looper.getMainLooper(), new MainThreadCallback());
    }

    final void ensureStore(Context context) {
        // Double-checked: store is volatile, so a thread that sees it non-null sees a fully built
        // cache.
        if (store == null) {
            synchronized (this) {
                if (store == null) {
                    store = new CommentImageCache(context);
                }
            }
        }
    }

    private List<TaskListener> getListeners(String key) {
        if (listeners == null || listeners.isEmpty()) {
            return null;
        }
        return (List) listeners.get(key);
    }

    private void removeListeners(String key, TaskListener listener) {
        if (listeners != null && !listeners.isEmpty()) {

            List<TaskListener> list = (List) listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    final boolean tryCachedUpload(Context context, CommentDraft.DraftImage task) {
        ensureStore(context);
        String url = store.getUploadedUrl(task.localPath);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        task.uploadedUrl = url;
        task.setStatus(context, 31003);
        notifyListeners(task.localPath);
        return true;
    }

    final void notifyListeners(String path) {
        // Listeners are always called on the main thread
        if (!me.evdanor.sketch.util.SketchUtils.isMainThread()) {
            // Message 1101 carries the path to MainThreadCallback, which calls this method again
            // on the main thread.
            mainHandler.obtainMessage(1101, path).sendToTarget();
            return;
        }
        List<TaskListener> list = getListeners(path);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (TaskListener listener : list) {
            listener.onUpdated();
        }
    }

    final class MainThreadCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message message) {
            if (message.what != 1101) {
                return false;
            }
            notifyListeners((String) message.obj);
            return true;
        }
    }
}

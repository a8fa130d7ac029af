/*
 * Receives the result of the Sketch download started by the image viewer's save button and turns
 * it into a saved copy of the image. A background task copies the downloaded disk-cache file into
 * the app's image save directory. Back on the main thread, the new file goes to MediaScanner and a
 * toast reports its folder. The viewer's saving flag is set in onStarted and cleared by onError,
 * by onCanceled and by each onCompleted path that gets past the finishing check.
 */
package com.syrimex.market.activity;

import com.syrimex.market.AppDirs;
import com.syrimex.market.R;
import com.syrimex.market.download.increment.IoUtils;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.SelroVanAsyncTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.DownloadListener;
import me.evdanor.sketch.request.DownloadResult;

final class SaveImageCallback implements DownloadListener {
    /**
     * The viewer whose saving flag is updated and whose context is used for toasts, directories
     * and strings.
     */
    final ImageViewerActivity activity;

    SaveImageCallback(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStarted() {
        activity.saving = true;
    }

    @Override
    public final void onCompleted(DownloadResult result) {
        // A finishing viewer gets no copy and no toast.
        if (activity.isFinishing()) {
            return;
        }

        File sourceFile = null;
        me.evdanor.sketch.cache.disk.DiskCacheEntry diskCacheEntry = result.diskCacheEntry;
        if (diskCacheEntry != null) {
            sourceFile = diskCacheEntry.getFile();
        }

        // The short-circuit keeps sourceFile from being dereferenced when there is no cache entry.
        // A cache file that no longer exists also counts as a failure.
        if (diskCacheEntry == null || !sourceFile.exists()) {
            ToastUtils.show(activity.getBaseContext(), R.string.toast_imageViewer_save_failure);
            activity.saving = false;
            return;
        }

        // Copied to a final local so that the anonymous task can read it.
        final File finalSourceFile = sourceFile;
        new SelroVanAsyncTask() {
            @Override
            public final Object doInBackground() {
                File dir = AppDirs.getImageSaveDir(activity);
                File destFile = new File(dir, AppDirs.getImageSaveFileName(finalSourceFile));
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    // If the file or its directory cannot be created, the task returns null, which
                    // onPostExecute reports with the storage failure toast.
                    FileUtil.createFile(destFile);
                } catch (FileUtil.UnableCreateFileException e) {
                    e.printStackTrace();
                    return null;
                } catch (FileUtil.UnableCreateDirException e) {
                    e.printStackTrace();
                    return null;
                }

                int len;
                // Copies in 8 KiB chunks. read returns -1 at end of file, and a short last read
                // writes only len bytes.
                final int bufferSize = 8 * 1024;
                byte buffer[] = new byte[bufferSize];
                try {
                    inputStream = new FileInputStream(finalSourceFile);
                    outputStream = new FileOutputStream(destFile);
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }

                    return destFile;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy deletes the partly written destination file, so no truncated
                    // image is left behind.
                    destFile.delete();
                    return null;
                } finally {
                    // Both streams are closed whether the copy succeeded or not.
                    IoUtils.closeQuietly(outputStream);
                    IoUtils.closeQuietly((Closeable) inputStream);
                }
            }

            @Override
            public final void onPostExecute(Object o) {
                File result = (File) o;
                if (result != null) {
                    // On success the file is passed to MediaScanner, and the toast shows the
                    // directory it was saved to.
                    MediaScanner.scanFile(activity.getBaseContext(), result);
                    ToastUtils.show(activity.getBaseContext(), activity.getString(R.string.toast_imageViewer_save_success, result.getParent()));
                } else {
                    ToastUtils.show(activity.getBaseContext(), activity.getString(R.string.toast_imageViewer_save_sd_failure));
                }

                activity.saving = false;
            }
        }.execute(new String[]{""});
    }

    @Override
    public final void onError(ErrorCause errorCause) {
        // A failed download shows the network failure toast and makes saving possible again.
        ToastUtils.show(activity.getBaseContext(), R.string.toast_imageViewer_save_net_failure);
        activity.saving = false;
    }

    @Override
    public final void onCanceled(CancelCause cancelCause) {
        // A canceled download only clears the flag and shows no toast.
        activity.saving = false;
    }
}

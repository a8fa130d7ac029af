/*
 * Uploads draft images one at a time on a background HandlerThread that is started on demand and
 * quits after a minute with no work. ReplyDispatcher posts message 1 with an UploadTask.
 * handleMessage checks the cache, moves the image through its statuses, calls uploadImage and
 * stores the returned temporary file name in the dispatcher's store keyed by local path.
 * uploadImage loads the file synchronously, compresses it with BitmapCompressor, streams the bytes
 * to the market API and reads the JSON reply. The thread is started and torn down under this
 * object's lock, the same lock ReplyDispatcher.submit holds while queuing.
 */
package com.syrimex.market.feature.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.syrimex.market.download.increment.IoUtils;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.MapBuilder;
import com.syrimex.market.util.StringHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.LoadRequest;
import me.evdanor.sketch.request.LoadListener;
import me.evdanor.sketch.request.LoadResult;

import org.json.JSONException;
import org.json.JSONObject;

final class ImageUploader implements Handler.Callback {
    /**
     * Null while no thread runs; startThread creates it and the quit task sets it back to null.
     */
    Handler handler;
    /**
     * Ends the thread when it runs with no queued uploads; handleMessage reschedules it after each
     * message.
     */
    Runnable quitTask;
    ReplyDispatcher manager;
    private HandlerThread thread;

    /**
     * Does nothing while a handler exists, so repeated submits share one thread and one queue.
     */
    final synchronized void startThread() {
        if (this.handler != null) {
            return;
        }
        this.thread = new HandlerThread("UploadHandlerThread");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), this);
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        Context context = ((UploadTask) message.obj).context;
        CommentDraft.DraftImage task = ((UploadTask) message.obj).task;

        // A set uploading flag, which ReplyDispatcher.cancelIfDone sets, makes the message a
        // no-op. A cached URL also skips the network, because tryCachedUpload has then already set
        // the status and notified listeners.
        if (!task.uploading && !manager.tryCachedUpload(context, task)) {
            // 31002 is set before the blocking upload starts. 31004 follows an empty result, and
            // 31003 follows a returned name, the same status a cache hit sets.
            task.setStatus(context, 31002);
            manager.notifyListeners(task.localPath);
            String url = uploadImage(context, task);
            if (TextUtils.isEmpty(url)) {
                task.setStatus(context, 31004);
                manager.notifyListeners(task.localPath);
            } else {
                task.uploadedUrl = url;
                task.setStatus(context, 31003);
                manager.notifyListeners(task.localPath);

                String path = task.localPath;
                manager.ensureStore(context);
                // Saved under the local path, the same key ReplyDispatcher.tryCachedUpload passes
                // to getUploadedUrl.
                manager.store.prefs.edit().putString(path, url).apply();
            }
        }
        // Stop the upload thread after a minute without new work
        this.handler.removeCallbacks(this.quitTask);
        this.handler.postDelayed(this.quitTask, 60000);
        return true;
    }

    ImageUploader(ReplyDispatcher replyDispatcher) {
        this.manager = replyDispatcher;
        this.quitTask = new Runnable() {
            @Override
            public final void run() {
                synchronized (ImageUploader.this) {
                    // Work queued before this task ran keeps the thread alive; handleMessage
                    // schedules this task again once that work is done.
                    if (handler == null || handler.hasMessages(1)) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        thread.quitSafely();
                    } else {
                        thread.quit();
                    }
                    handler = null;
                    thread = null;
                }
            }
        };
    }

    private String uploadImage(Context context, CommentDraft.DraftImage task) {
        // A one-element array lets the listener hand the bitmap back. It stays null if loading
        // fails or is cancelled, and toJpegBytes then returns null.
        final Bitmap[] result = {null};
        LoadRequest request = Sketch.with(context)
                .load(task.localPath, new LoadListener() {
                    @Override
                    public final void onCompleted(LoadResult r) {
                        result[0] = r.bitmap;
                    }

                    @Override
                    public final void onStarted() {
                    }

                    @Override
                    public final void onCanceled(CancelCause cancelCause) {
                    }

                    @Override
                    public final void onError(ErrorCause errorCause) {
                    }
                });
        // The bitmap is read right after start returns, which relies on this synchronous flag.
        request.synchronous = true;
        request.start();
        byte[] data = BitmapCompressor.toJpegBytes(result[0]);
        if (data == null) {
            return null;
        }
        Map params = MapBuilder.create()
                .put("type", "accountcomment.uploadImage")
                .put("guid", DeviceUtil.getGuid(context)).map;
        String baseUrl = ApiUrls.getBaseUrl(context);
        // The parameter map becomes JSON, is encoded by the transliterator and replaces {param} in
        // the query string.
        String json = StringHelper.transliterator.encode(JsonUtil.toJson(params));
        String url = StringHelper.buildUrl(baseUrl, "?api=market.MarketAPI&param={param}", MapBuilder.create().put("param", json).map);
        URL requestUrl;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        urlConnection.setDoInput(true);
        // With output enabled, HttpURLConnection sends the image bytes as a request body, using
        // POST by default.
        urlConnection.setDoOutput(true);
        urlConnection.addRequestProperty("Content-Type", "application/octet-stream;");
        DataOutputStream outs;
        try {
            outs = new DataOutputStream(urlConnection.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            urlConnection.disconnect();
            return null;
        }
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.closeQuietly(outs);
            return null;
        }
        byte[] buffer = new byte[8192];
        try {
            long total = data.length;
            long completed = 0;
            // lastReport starts at 0, so the first chunk always reports progress.
            long lastReport = 0;
            while (true) {
                int length = in.read(buffer);
                if (length <= 0) {
                    break;
                }
                outs.write(buffer, 0, length);
                completed += length;
                // Example: for 100000 bytes, the first 8192-byte chunk gives 8192 / 100000 * 100 =
                // 8.192, stored as 8.
                task.progress = (int) ((((float) completed) / ((float) total)) * 100.0f);
                long currentTimeMillis = System.currentTimeMillis();
                // Report progress at most once a second, and always at the end
                if (currentTimeMillis - lastReport >= 1000 || completed == total) {
                    manager.notifyListeners(task.localPath);
                    lastReport = currentTimeMillis;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            urlConnection.disconnect();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(outs);
        }
        // Reading the response completes the exchange; the output stream was already closed in the
        // finally block above.
        try {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            while (true) {
                int len = in.read(buffer);
                if (len <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
        // An empty response body counts as a failure.
        if (outputStream.size() <= 0) {
            return null;
        }
        String reply = new String(outputStream.toByteArray());
        String tmpFileName;
        try {
            JSONObject jSONObject = new NullSafeJsonObject(reply);
            // Only a "success" result, in any letter case, yields tmpFileName. Any other result or
            // unparsable JSON gives null, which handleMessage reports with status 31004.
            tmpFileName = "success".equalsIgnoreCase(jSONObject.getString("result")) ? jSONObject.getString("tmpFileName") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            tmpFileName = null;
        }
        return tmpFileName;
    }

    /**
     * Carries both the context and the image in message.obj, since a Message holds one object.
     */
    static final class UploadTask {
        Context context;
        CommentDraft.DraftImage task;

        UploadTask(Context context, CommentDraft.DraftImage task) {
            this.context = context;
            this.task = task;
        }
    }
}

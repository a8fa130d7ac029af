/*
 * Runs one download on its own background thread. It opens an HttpURLConnection for the
 * DownloadInfo's URL, follows redirects itself, resumes from a partly written file when it can,
 * streams the body to disk, and writes progress, final path, status and failure count through the
 * content resolver. The loop in run builds a new connection on each pass: RetryDownload starts the
 * next pass after a redirect, and StopRequest carries a final status out to the outer catch.
 * RequestState holds what lasts across passes (URL, host, file path, retry flags), while
 * ResponseState is rebuilt on each pass and tracks bytes, ETag and speed marks. The shared
 * DownloadInfo is polled for pause and cancel, and is locked while the final status is reported.
 */
package com.syrimex.market.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.FileUtils;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.syrimex.market.AppDirs;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.feature.diagnostics.NetChecker;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.Pair;
import com.syrimex.market.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * One instance serves one DownloadInfo. The Context is used for the power manager, preferences,
 * log files and the content resolver. The SystemBridge supplies the clock and the network check.
 */
final class DownloadThread extends Thread {
    private Context context;
    /**
     * Source of currentTime for the lastmod column and progress timing, and the argument to
     * Helpers.isNetworkAvailable when choosing a retry status.
     */
    private SystemBridge settings;

    /**
     * Shared with other code. transferData checks control under its lock and reads status without
     * it. The outer finally in run reports status and clears threadStarted and keepUri while
     * holding its lock.
     */
    private final DownloadInfo info;

    DownloadThread(Context context, SystemBridge systemBridge, DownloadInfo downloadInfo) {
        this.context = context;
        this.settings = systemBridge;
        this.info = downloadInfo;
    }

    /**
     * Trims, lowercases with the English locale so the result does not depend on the device
     * locale, and drops everything from the first semicolon on. For example " Text/HTML;
     * charset=UTF-8" becomes "text/html". Null stays null.
     */
    private static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }

        type = type.trim().toLowerCase(Locale.ENGLISH);

        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }

    /* Executes the download in a separate thread*/
    @Override
    @SuppressLint("Wakelock")
    public final void run() {
        Logger.debug("DownloadManager", "download thread start for ：" + info.uri);
        // Background priority keeps the transfer from competing with foreground threads for CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  //获取电源管理器对象
        // A partial wake lock keeps the CPU running while the screen is off. It is released in the
        // outer finally, so every exit path frees it.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
        wl.acquire();

        if (info.numFailed == 5 && info.currentBytes == 0) {
            info.keepUri = true;
            info.uri = Uri.parse(info.uri).buildUpon().appendQueryParameter("autoRetries", "1").build().toString();
        }

        // Built after the URI rewrite, so state.url already carries the added parameter.
        RequestState state = new RequestState(info);

        // Both lists are emptied so they record only the URLs and hosts tried by this run.
        // updateDatabase joins urlList into the download_urls column.
        info.urlList.clear();
        info.uriList.clear();

        HttpURLConnection conn = null;
        // 491 is the status kept when something other than a StopRequest escapes the try block.
        int finalStatus = 491;
        try {
            // loop until request is completed, retry, or receive exception
            while (true) {
                // A fresh connection on every pass, because automatic redirects are turned off and
                // each hop needs its own request.
                conn = createConnection(state);

                // One entry per pass, so a chain of two redirects leaves three URLs and three
                // hosts.
                info.urlList.add(state.url);
                info.uriList.add(state.host);

                Logger.debug("DownloadManager", "request uri: " + state.url);
                Logger.debug("DownloadManager", "request host: " + state.host);
                if (DownloadConfig.logToFile) {
                    FileUtil.appendLineSafely("request uri: " + state.url, AppDirs.getDownloadLogFile(context));
                    FileUtil.appendLineSafely("request host: " + state.host, AppDirs.getDownloadLogFile(context));
                }

                try {
                    ResponseState responseState = new ResponseState();

                    // An existing non-empty file means a resume. An empty file is deleted and the
                    // path dropped, so a new file name is generated from the response headers
                    // later.
                    if (!TextUtils.isEmpty(state.filePath)) {
                        Helpers.preparePath(state.filePath);
                        File f = new File(state.filePath);
                        if (f.exists()) {
                            long fileLen = f.length();
                            if (fileLen == 0) {
                                f.delete();
                                state.filePath = null;
                            } else {
                                // A non-empty file is resumed only when an ETag is known or
                                // noIntegrity is set. Otherwise the partial file is deleted and
                                // the run stops with 489.
                                if (info.etag == null && !info.noIntegrity) {
                                    f.delete();
                                    throw new StopRequest(489, "Trying to resume a download that can't be resumed", 0);
                                }
                                try {
                                    // Append mode, so opening fails here with 492 if the file
                                    // cannot be written. The stream is closed just below, and
                                    // transferData reopens it lazily in append mode.
                                    state.outputStream = new FileOutputStream(state.filePath, true);
                                } catch (FileNotFoundException exc) {
                                    throw new StopRequest(492, "while opening destination for resuming: " + exc.toString(), exc);
                                }
                                // The existing length becomes the start of the Range header built
                                // in addRequestHeaders.
                                responseState.bytesSoFar = fileLen;

                                // A stored total of -1 is not copied, so ResponseState keeps 0 for
                                // an unknown size.
                                if (info.totalBytes != -1) {
                                    responseState.totalBytes = info.totalBytes;
                                }
                                responseState.eTag = info.etag;
                                responseState.resuming = true;
                            }
                        }
                    }

                    if (state.outputStream != null) {
                        closeOutputStream(state);
                    }

                    // skip the request when the existing file already has all the bytes
                    if (responseState.bytesSoFar == 0 || info.totalBytes != responseState.bytesSoFar) {

                        // Headers must be set before connect. The condition above skips the whole
                        // request when the file length already equals info.totalBytes, and the
                        // loop then breaks straight to the completion steps.
                        addRequestHeaders(state, responseState, conn);

                        // Checked before any network I/O, so a missing or unsuitable network stops
                        // with 195 or 196 without attempting a connection.
                        checkDownloadState();

                        try {
                            conn.connect();
                        } catch (IOException exc) {
                            if (DownloadConfig.logToFile) {
                                FileUtil.appendLineSafely("IOException：" + exc.toString(), AppDirs.getDownloadLogFile(context));
                            }
                            // A UnknownHostException for a URL containing "fxpk" sets a preference
                            // flag and forces numFailed to 4. getErrorStatus, called on the next
                            // line, then treats the retry budget as used and returns 495 whenever
                            // the network is up.
                            if (exc instanceof UnknownHostException && state.url.contains("fxpk")) {
                                PrefsHelper.putBoolean(context, null, "FXPK_PARSE_ERROR", true);
                                info.numFailed = 4;
                            }
                            throw new StopRequest(getErrorStatus(state), "while trying to execute request: " + exc.toString(), exc);
                        }

                        // With DownloadConfig.throwError set, every run stops with 495 right after
                        // connecting. testMode below substitutes a 503 for the real response code.
                        if (DownloadConfig.throwError) {
                            throw new StopRequest(495, "test", 0);
                        }

                        int responseCode = DownloadConfig.testMode ? HttpURLConnection.HTTP_UNAVAILABLE : readResponseCode(state, conn);

                        // A 503 with fewer than four failures marks the request for retry with
                        // status 194. From the fourth failure on, a 503 falls through to the
                        // general status check below.
                        if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE && info.numFailed < 4) {
                            if (DownloadConfig.logHttp)
                                Logger.verbose("DownloadManager", "got HTTP response code 503");
                            state.needsRetry = true;
                            throw new StopRequest(194, "got 503 Service Unavailable, will retry later", responseCode);
                        }
                        // Redirects are followed by hand. redirectCount is checked before it is
                        // increased, so ten redirects are followed and the eleventh stops with
                        // 497. A redirect with a blank Location falls through to the status check
                        // below.
                        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                                || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                                || responseCode == 307) {
                            if (DownloadConfig.logHttp) Logger.verbose("DownloadManager", "got HTTP redirect " + responseCode);
                            if (state.redirectCount < 10) {
                                final String headerLocation = conn.getHeaderField("Location");
                                if (!StringUtils.isBlank(headerLocation)) {
                                    if (DownloadConfig.logHttp) Logger.verbose("DownloadManager", "Location :" + headerLocation);
                                    String newUri;
                                    try {
                                        URI uri = new URI(state.url);
                                        URI newUriObj = uri.resolve(new URI(headerLocation));
                                        newUri = newUriObj.toString();

                                        state.host = newUriObj.getHost();
                                    } catch (URISyntaxException e) {
                                        throw new StopRequest(495, "Couldn't resolve redirect URI", responseCode);
                                    }
                                    state.redirectCount++;
                                    state.url = newUri;
                                    // Only 301 and 303 update finalUrl, which updateDatabase
                                    // stores in the uri column. A 302 or 307 keeps the stored URI
                                    // unchanged.
                                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                                        state.finalUrl = newUri;
                                    }
                                    // A Host header sent back with the redirect overrides the
                                    // host, except when the current connection is plain HTTP and
                                    // the new URL is HTTPS.
                                    final String headerHost = conn.getHeaderField("Host");
                                    if (!StringUtils.isBlank(headerHost)
                                            && (conn instanceof HttpsURLConnection || !newUri.startsWith("https://"))) {
                                        state.host = headerHost;
                                    }
                                    // Caught inside the loop. The finally block records state.uri
                                    // and disconnects, and the next pass connects to the updated
                                    // state.url.
                                    throw new RetryDownload();
                                }
                            } else {
                                throw new StopRequest(497, "too many redirects", responseCode);
                            }
                        }

                        // The expected code is 206 when resuming and 200 otherwise. Codes accepted
                        // by DownloadProviderRecord.isError are kept as the status. Other 3xx
                        // codes map to 493, a 200 on a resume maps to 489 (the server ignored the
                        // Range), and anything else maps to 494.
                        if (responseCode != (responseState.resuming ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
                            final int httpError;
                            if (DownloadProviderRecord.isError(responseCode)) {
                                httpError = responseCode;
                            } else if (responseCode >= 300 && responseCode < 400) {
                                httpError = 493;
                            } else if (responseState.resuming && responseCode == HttpURLConnection.HTTP_OK) {
                                httpError = 489;
                            } else {
                                httpError = 494;
                            }
                            throw new StopRequest(httpError, "http error " + responseCode, responseCode);
                        }

                        // Response headers are only read for a fresh download. A resume keeps the
                        // stored path, ETag and total.
                        if (!responseState.resuming) {
                            final String headerContentDisposition = conn.getHeaderField("Content-Disposition");
                            if (!StringUtils.isBlank(headerContentDisposition)) {
                                responseState.contentDisposition = headerContentDisposition;
                            }
                            final String headerContentLocation = conn.getHeaderField("Content-Location");
                            if (!StringUtils.isBlank(headerContentLocation)) {
                                responseState.contentLocation = headerContentLocation;
                            }

                            final String headerETag = conn.getHeaderField("ETag");
                            if (!StringUtils.isBlank(headerETag)) {
                                responseState.eTag = headerETag;
                            }

                            // Only a positive, parsable Content-Length replaces info.totalBytes. A
                            // value of "0" or garbage leaves the previous total in place.
                            final String headerContentLength = conn.getHeaderField("Content-Length");
                            if (!StringUtils.isEmpty(headerContentLength)) {
                                try {
                                    long contentLength = Long.parseLong(headerContentLength);
                                    if (contentLength > 0) {
                                        info.totalBytes = contentLength;
                                        responseState.totalBytes = info.totalBytes;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Logger.debug("DownloadManager", "content length is :" + responseState.totalBytes);
                            final String transferEncodingHeader = conn.getHeaderField("Transfer-Encoding");
                            final boolean transferStreaming;
                            // The size counts as known when info.totalBytes is positive or the
                            // body is chunked. Otherwise the run stops with 495, unless
                            // noIntegrity is set.
                            if (info.totalBytes > 0 ||
                                    (transferEncodingHeader != null &&
                                            transferEncodingHeader.equalsIgnoreCase("chunked"))) {
                                transferStreaming = false;
                            } else {
                                transferStreaming = true;
                            }
                            if (!info.noIntegrity && transferStreaming) {
                                throw new StopRequest(495, "can't know size of download, giving up", 0);
                            }
                            // Content-Type is used only when info gave no MIME type, and it is
                            // stored as sent, without normalizeMimeType.
                            if (state.mimeType == null) {
                                final String headerContentType = conn.getHeaderField("Content-Type");
                                if (!StringUtils.isBlank(headerContentType)) {
                                    state.mimeType = headerContentType;
                                }
                            }
                            Logger.debug("DownloadManager", "innerState.mHeaderETag is " + responseState.eTag);
                            Logger.debug("DownloadManager", "state.mETag is " + state.requestETag);

                            // When both the response and the stored request carry an ETag, and the
                            // stored one is not the literal "null", any difference stops with 486.
                            if (!TextUtils.isEmpty(responseState.eTag) && !TextUtils.isEmpty(state.requestETag) &&
                                    !"null".equalsIgnoreCase(state.requestETag)) {
                                if (!state.requestETag.equals(responseState.eTag)) {
                                    throw new StopRequest(486, "ETag not match", 0);
                                }
                            }

                            // Helpers chooses the target path from the URL, hint, headers, MIME
                            // type, destination and size. Its failures keep their own status code.
                            try {
                                state.filePath = Helpers.generateSaveFile(context, state.url, info.hint, responseState.contentDisposition,
                                        responseState.contentLocation, state.mimeType, info.destination, responseState.totalBytes);
                            } catch (Helpers.GenerateSaveFileError genErr) {
                                throw new StopRequest(genErr.status, genErr.message, 0);
                            }
                            try {
                                // Opened without append, so a fresh download truncates any file
                                // already at the generated path.
                                state.outputStream = new FileOutputStream(state.filePath);
                            } catch (FileNotFoundException exc) {
                                throw new StopRequest(492, "while opening destination file: " + exc.toString(), exc);
                            }
                            if (DownloadConfig.verboseLog) {
                                Logger.verbose("DownloadManager", "writing " + info.uri + " to " + state.filePath);
                            }

                            // The record is given the path, ETag, MIME type and size before any
                            // body bytes are read, so it names the file and ETag even if the
                            // transfer breaks off.
                            final ContentValues values = new ContentValues();
                            values.put("_data", state.filePath);
                            if (responseState.eTag != null) {
                                values.put("etag", responseState.eTag);
                            }
                            if (state.mimeType != null) {
                                values.put("mimetype", state.mimeType);
                            }
                            // Without a positive Content-Length this falls back to
                            // info.totalBytes, which can be 0 or -1.
                            if (responseState.totalBytes > 0) {
                                values.put("total_bytes", responseState.totalBytes);
                            } else {
                                values.put("total_bytes", info.totalBytes);
                            }

                            context.getContentResolver().update(info.getDownloadUri(), values, null, null);
                            // Network is checked again after the database write and before the
                            // body is read.
                            checkDownloadState();
                        }
                        // Reads in 4096-byte chunks. For a resume the output stream is null at
                        // this point and transferData opens it in append mode.
                        transferData(state, responseState, new byte[4096], openInputStream(state, conn));
                    }
                    // Reached after a completed transfer or a skipped request. Redirects and stops
                    // never get here.
                    break;
                } catch (RetryDownload retry) {
                    // follow the redirect with a new connection
                } catch (StopRequest t) {
                    // A 495 with no bytes downloaded gets one automatic retry when the extras have
                    // the form "package;versionCode" (for example "a.b;12") and DownloadCache
                    // holds no retry count above zero. The status becomes 194 and
                    // failedPermanently makes updateDatabase write numfailed 5, so the next run
                    // takes the autoRetries branch at the top of run. A network check is started
                    // asynchronously.
                    if (t.finalStatus == 495 && info.currentBytes == 0) {
                        String ext = info.notificationExtras;
                        String packageName = "";
                        int versionCode = -1;
                        if (ext != null && ext.contains(";")) {
                            String[] data = ext.split(";");
                            if (data.length >= 2) {
                                packageName = data[0];
                                versionCode = -1;
                                try {
                                    versionCode = Integer.valueOf(data[1]);
                                } catch (NumberFormatException exc) {

                                }
                                if (!TextUtils.isEmpty(packageName) && versionCode != -1 && DownloadCache.getAutoRetryCount(context, packageName, versionCode) <= 0) {
                                    DownloadCache.markAutoRetry(context, packageName, versionCode);
                                    t.finalStatus = 194;
                                    state.needsRetry = true;
                                    state.failedPermanently = true;

                                    NetChecker.checkNetworkAsync(context, NetChecker.defaultHosts);
                                }
                            }
                        }
                    }

                    // Rethrown so the outer catch takes finalStatus from it, including a status
                    // changed above.
                    throw t;
                } finally {
                    // Runs after every pass, including redirects. state.uri ends as the last URL
                    // tried, and reportStatus copies it into info.url. A URL that fails to parse
                    // here ends the run through the outer Throwable catch.
                    state.uri = new URI(state.url);
                    if (conn != null) conn.disconnect();
                }
            }

            if (DownloadConfig.logToFile) FileUtil.appendLineSafely("download completed for " + info.uri, AppDirs.getDownloadLogFile(context));
            Logger.debug("DownloadManager", "download completed for " + info.uri);
            // "0644" parsed in base 8 is 420: owner read-write, group and others read-only.
            FileUtils.setPermissions(state.filePath, Integer.valueOf("0644", 8).intValue(), -1, -1);

            FileOutputStream fos = null;
            try {
                // A separate append stream is opened only to fsync the finished file. Every
                // failure is just logged, because the data is already written.
                fos = new FileOutputStream(state.filePath, true);
                fos.getFD().sync();
            } catch (FileNotFoundException ex) {
                Logger.warn("DownloadManager", "file " + state.filePath + " not found: " + ex);
            } catch (SyncFailedException ex) {
                Logger.warn("DownloadManager", "file " + state.filePath + " sync failed: " + ex);
            } catch (IOException ex) {
                Logger.warn("DownloadManager", "IOException trying to sync " + state.filePath + ": " + ex);
            } catch (RuntimeException ex) {
                Logger.verbose("DownloadManager", "exception while syncing file: ", ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        Logger.verbose("DownloadManager", "IOException while closing synced file: ", ex);
                    } catch (RuntimeException ex) {
                        Logger.verbose("DownloadManager", "exception while closing file: ", ex);
                    }
                }
            }
            // Success is set before the rename, so it stands even if renaming the file fails.
            finalStatus = 200;
            // A ".temp" suffix (five characters) is stripped, so "a.apk.temp" becomes "a.apk", and
            // the record's _data column is updated to the new path.
            if (state.filePath.endsWith(".temp")) {
                final String finalFilePath = state.filePath.substring(0, state.filePath.length() - 5);

                File temp = new File(state.filePath);
                temp.renameTo(new File(finalFilePath));

                state.filePath = finalFilePath;
                final ContentValues values = new ContentValues();
                values.put("_data", state.filePath);
                context.getContentResolver().update(info.getDownloadUri(), values, null, null);
            }
        } catch (StopRequest error) {
            // StopRequest carries its own status, including a 194 set by the auto-retry branch.
            finalStatus = error.finalStatus;
            error.printStackTrace();
            if (DownloadConfig.logToFile) FileUtil.appendLineSafely("DownloadThread.run() StopRequest：" + error.toString(), AppDirs.getDownloadLogFile(context));
        } catch (Throwable error) {
            finalStatus = 491;
            error.printStackTrace();
            if (DownloadConfig.logToFile) {
                FileUtil.appendLineSafely("DownloadThread.run() Throwable：" + error.toString(), AppDirs.getDownloadLogFile(context));
            }
        } finally {
            // The wake lock is released first, then the stream is closed and the connection
            // dropped. Last, status is reported and the flags are cleared under the info lock, so
            // other code sees both changes together.
            wl.release();
            closeOutputStream(state);
            if (conn != null) conn.disconnect();
            synchronized (info) {
                reportStatus(finalStatus, state);
                info.threadStarted = false;
                info.keepUri = false;
            }
        }
    }

    /**
     * The database is written when the status counts as finished, or when info.control is not 1
     * (the value transferData treats as paused by the owner). For a finished status, info.url is
     * set to the last URI and info.start() is called.
     */
    private void reportStatus(int status, RequestState state) {
        boolean stateChanged = false;

        if (DownloadProviderRecord.isFinished(status)) {
            stateChanged = true;
        }

        boolean needsRescheduling = state.needsRetry;
        // state.method is never changed in this class, so the method column is written as 0.
        int if_modified_since = state.method;
        boolean gotData = state.dataReceived;
        String filename = state.filePath;
        String finalUri = state.finalUrl;
        String finalMimeType = state.mimeType;

        if (stateChanged || info.control != 1)
            updateDatabase(status, needsRescheduling, state.failedPermanently, if_modified_since, gotData, filename, finalUri, finalMimeType);

        if (DownloadProviderRecord.isFinished(status)) {
            info.url = state.uri;
            info.start();
        }
    }

    /**
     * Writes the final row. For numfailed, failedPermanently writes 5, no retry writes 0, a retry
     * after some data arrived writes 1, and otherwise the old count goes up by one. For example,
     * numFailed 2 and a 503 with no data writes 3.
     */
    private void updateDatabase(int status, boolean needsRetry, boolean failedPermanently, int if_modified_since, boolean gotData, String filename, String uri, String finalMimeType) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("_data", filename);
        if (uri != null) {
            values.put("uri", uri);
        }
        values.put("mimetype", finalMimeType);
        values.put("lastmod", settings.currentTime());
        values.put("method", if_modified_since);

        if (failedPermanently) {
            values.put("numfailed", 5);  // 把NUM_FAILED设置为5
        } else if (!needsRetry) {
            values.put("numfailed", 0);
        } else if (gotData) {
            values.put("numfailed", 1);
        } else {
            values.put("numfailed", info.numFailed + 1);
        }
        StringBuilder downloadHosts = new StringBuilder();
        if (info.urlList != null && info.urlList.size() > 0) {
            for (String toAppend : info.urlList) {
                downloadHosts.append(";");
                downloadHosts.append(toAppend);
            }
        }
        values.put("download_urls", downloadHosts.toString());
        Logger.debug("DownloadManager", "notifyThroughDatabase, status: " + status);
        context.getContentResolver().update(info.getDownloadUri(), values, null, null);
    }

    // 传输数据到指定存储设备
    private void transferData(RequestState state, ResponseState responseState, byte[] bytebuf, InputStream in) throws StopRequest {
        for (; ; ) {
            // Taken per chunk, so downloadTime adds up read time plus write time and leaves out
            // the gaps between chunks.
            long beginTime = System.currentTimeMillis();
            int socketRead = readChunk(state, responseState, bytebuf, in);
            if (socketRead == -1) {
                verifyDownloadLength(state, responseState);
                break;
            }

            // In testMode the loop ends after the first read, and that chunk is never written.
            if (DownloadConfig.testMode) {
                verifyDownloadLength(state, responseState);
                break;
            }
            state.dataReceived = true;

            // The labelled inner loop lets a failed write of the same chunk be retried after space
            // has been freed.
            storeDownloadData:
            for (; ; ) {
                try {
                    if (state.outputStream != null) {
                        state.outputStream.write(bytebuf, 0, socketRead);  // 重要写文件
                    } else {
                        // Opened lazily in append mode after a resume, since run closed the stream
                        // it opened earlier.
                        state.outputStream = new FileOutputStream(state.filePath, true);
                        state.outputStream.write(bytebuf, 0, socketRead);
                    }
                    responseState.bytesSoFar += socketRead;
                    info.downloadTime += (System.currentTimeMillis() - beginTime);
                    long now = settings.currentTime();    // 获取当前的时间

                    // Progress is written only when more than 4096 bytes and more than 1500 ms
                    // have passed since the last mark. For example, 300000 bytes over 2000 ms
                    // gives 150000 bytes per second, formatted by Formatter with "/S" appended.
                    if ((responseState.bytesSoFar - responseState.speedBytesMark > 4096L) && now - responseState.speedTimeMark > 1500L) {
                        ContentValues values = new ContentValues();
                        values.put("current_bytes", responseState.bytesSoFar);
                        long progressBytes = responseState.bytesSoFar - responseState.speedBytesMark;
                        long progressTime = now - responseState.speedTimeMark;
                        String speed = Formatter.formatFileSize(context, (long) ((double) progressBytes / (((double) progressTime) / 1000))) + "/S";
                        values.put("download_speed", speed);
                        values.put("download_time", info.downloadTime);
                        context.getContentResolver().update(info.getDownloadUri(), values, null, null);
                        responseState.speedBytesMark = responseState.bytesSoFar;
                        responseState.speedTimeMark = now;
                    }

                    // Pause is checked under the info lock after every chunk and stops with 197.
                    // The partial file is kept for a resume.
                    synchronized (info) {
                        if (info.control == 1) {
                            throw new StopRequest(197, "download paused by owner", 0);
                        }
                    }

                    // Cancel deletes the partial file before stopping with 490.
                    if (info.status == 490) {
                        File delFile = new File(state.filePath);
                        if (delFile.exists()) {
                            delFile.delete();
                        }
                        throw new StopRequest(490, "download canceled", 0);
                    }

                    break storeDownloadData;
                } catch (IOException ex) {
                    // For destinations 1, 3 or diskSeq, the code tries to free 4096 bytes and
                    // retries the same chunk if that works. For other destinations an unmounted
                    // external medium stops with 499. After that, free space below the chunk size
                    // gives 498, and any other write failure gives 492.
                    boolean isLowSpace = info.destination == 1 || info.destination == 3 || info.destination == DownloadProviderRecord.diskSeq;

                    if (isLowSpace) {
                        if (Helpers.freeSpace(context, 4096L)) {
                            continue storeDownloadData;
                        }
                    } else if (!Helpers.isExternalMediaMounted()) {
                        throw new StopRequest(499,
                                "external media not mounted while writing destination file", 0);
                    }

                    if (Helpers.getAvailableBytes(Helpers.getFilesystemRoot(state.filePath)) < socketRead) {
                        throw new StopRequest(498,
                                "insufficient space while writing destination file", ex);
                    }

                    throw new StopRequest(492,
                            "while writing destination file: " + ex.toString(), ex);
                }
            }
        }
    }

    /**
     * On a read error, current_bytes is saved first so the record shows how far the transfer got.
     * Then it stops with 489 when the download cannot be resumed, or with getErrorStatus
     * otherwise.
     */
    private int readChunk(RequestState state, ResponseState responseState, byte[] bytebuf, InputStream in) throws StopRequest {
        try {
            return in.read(bytebuf);
        } catch (IOException ex) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", responseState.bytesSoFar);
            context.getContentResolver().update(info.getDownloadUri(), values, null, null);

            if (cannotResume(responseState)) {
                final String message = "while reading response: " + ex.toString() + ", can't resume interrupted download with no ETag";
                throw new StopRequest(489, message, ex);
            }
            throw new StopRequest(getErrorStatus(state), "while reading response: " + ex.toString(), ex);
        }
    }

    /**
     * A failure to read the status line maps to getErrorStatus, with -1 as the HTTP code reported
     * to statistics.
     */
    private int readResponseCode(RequestState state, HttpURLConnection conn) throws StopRequest {
        try {
            return conn.getResponseCode();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new StopRequest(getErrorStatus(state), "while getting entity: " + ex.toString(), -1);
        }
    }

    /**
     * The HTTP code for the StopRequest comes from a second call to readResponseCode, which can
     * itself throw first with its own status.
     */
    private InputStream openInputStream(RequestState state, HttpURLConnection conn) throws StopRequest {
        try {
            return conn.getInputStream();
        } catch (IOException ex) {
            throw new StopRequest(getErrorStatus(state), "while getting entity: " + ex.toString(), readResponseCode(state, conn));
        }
    }

    /**
     * Always stores current_bytes, and also uses it as total_bytes when no total was known. A
     * known total that differs stops with 489 if cannotResume is true, or with a retry status
     * otherwise. For example, total 1000, 800 bytes received and an ETag present gives
     * getErrorStatus.
     */
    private void verifyDownloadLength(RequestState state, ResponseState responseState) throws StopRequest {
        final ContentValues values = new ContentValues();
        values.put("current_bytes", responseState.bytesSoFar);
        if (responseState.totalBytes <= 0) {
            values.put("total_bytes", responseState.bytesSoFar);
        }
        context.getContentResolver().update(info.getDownloadUri(), values, null, null);
        if (responseState.totalBytes > 0) {
            final boolean lengthMismatched = (responseState.bytesSoFar != responseState.totalBytes);
            if (lengthMismatched) {
                if (cannotResume(responseState)) {
                    throw new StopRequest(489, "mismatched content length", 0);
                } else {
                    throw new StopRequest(getErrorStatus(state), "closed socket before end of file", 0);
                }
            }
        }
    }

    /**
     * True only when bytes have been written, integrity checks are on, and no ETag exists to guard
     * a Range request.
     */
    private boolean cannotResume(ResponseState responseState) {
        return responseState.bytesSoFar > 0 && !info.noIntegrity && responseState.eTag == null;
    }

    /**
     * 195 when no network is available. Under four failures it marks needsRetry and returns 194,
     * and from the fourth failure on it returns 495. Callers rely on the needsRetry side effect
     * reaching updateDatabase.
     */
    private int getErrorStatus(RequestState state) {
        if (!Helpers.isNetworkAvailable(settings)) {
            return 195;
        }
        if (info.numFailed < 4) {
            state.needsRetry = true;
            return 194;
        }
        Logger.warn("DownloadManager", "reached max retries for " + info.downloadId);  // 如果超过了最大的重试次数,返回一个错误的状态码
        return 495;
    }

    /**
     * Result 1 from checkNetwork passes. Results 3 and 4 stop with 196, any other result with 195,
     * and the network code is passed on as the HTTP code.
     */
    private void checkDownloadState() throws StopRequest {
        int networkStatus = info.checkNetwork();
        if (networkStatus != 1) {
            int status = 195;
            if (networkStatus == 3) {
                status = 196;
            } else if (networkStatus == 4) {
                status = 196;
            }
            throw new StopRequest(status, DownloadInfo.getNetworkErrorMessage(networkStatus), networkStatus);
        }
    }

    /**
     * Custom headers go first, so the If-Match, Range, Client-Version and Host values set
     * afterwards replace any same-named custom header. For example, a resume at 2048 bytes sends
     * "Range: bytes=2048-". A host that is empty or the literal "null" is not sent.
     */
    private void addRequestHeaders(RequestState state, ResponseState responseState, HttpURLConnection conn) {
        for (Pair<String, String> header : Collections.unmodifiableList(info.headers)) {
            conn.setRequestProperty(header.first, header.second);
        }
        if (responseState.resuming) {
            if (responseState.eTag != null) {
                conn.setRequestProperty("If-Match", responseState.eTag);
            }
            conn.setRequestProperty("Range", "bytes=" + responseState.bytesSoFar + "-");
        }
        conn.setRequestProperty("Client-Version", "33030500");
        if (!TextUtils.isEmpty(state.host) && !"null".equalsIgnoreCase(state.host)) {
            conn.setRequestProperty("Host", state.host);
        }
    }

    /**
     * The field is nulled only after a successful close. A failed close is logged when verbose
     * logging is on and is not rethrown.
     */
    private static void closeOutputStream(RequestState state) {
        try {
            if (state.outputStream != null) {
                state.outputStream.close();
                state.outputStream = null;
            }
        } catch (IOException ex) {
            if (DownloadConfig.verboseLog)
                Logger.verbose("DownloadManager", "exception when closing the file after download : " + ex);
        }
    }

    /**
     * Sets 40-second connect and read timeouts and a default User-agent when info gives a blank
     * one. Automatic redirects are off so run can follow them and rewrite the Host header itself.
     */
    private HttpURLConnection createConnection(RequestState state) throws StopRequest {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(state.url).openConnection();
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(40000);

            {
                String userAgent = info.userAgent;
                conn.setRequestProperty("User-agent", StringUtils.isBlank(userAgent) ? "AndroidDownloadManager" : userAgent);
            }

            conn.setInstanceFollowRedirects(false);

            // For HTTPS the certificate is checked against the Host request property when one is
            // set, and against the URL host otherwise. This matters when the Host header differs
            // from the URL host after a redirect or from info.downloadUrlHost.
            if (state.url.startsWith("https://")) {
                TlsSocketFactory socketFactory = new TlsSocketFactory((HttpsURLConnection) conn);
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
                ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public final boolean verify(String s, SSLSession sslSession) {
                        String hostHeader = conn.getRequestProperty("Host");
                        if (hostHeader == null) hostHeader = conn.getURL().getHost();
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostHeader, sslSession);
                    }
                });
            }
            return conn;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any IOException while opening the connection stops with 485.
            throw new StopRequest(485, ex.getMessage(), ex);
        }
    }

    /**
     * Lives for the whole run and survives redirect passes. It starts from info's MIME type, URL,
     * file path, host and ETag.
     */
    static final class RequestState {
        String mimeType;
        String url;

        URI uri;

        FileOutputStream outputStream;
        String filePath;
        String finalUrl;

        /**
         * Sent as the Host header and used for certificate checks. It is updated on every
         * redirect.
         */
        String host;             // url的头部
        String requestETag;
        /**
         * needsRetry and failedPermanently together decide the numfailed value written by
         * updateDatabase.
         */
        boolean needsRetry = false;//是否需要重试
        boolean failedPermanently;
        int method = 0;
        int redirectCount = 0;
        boolean dataReceived = false;//是否收到了数据

        RequestState(DownloadInfo info) {
            mimeType = normalizeMimeType(info.mimeType);
            url = info.uri;
            filePath = info.filePath;

            host = info.downloadUrlHost;
            requestETag = info.etag;
        }
    }

    /**
     * Rebuilt on each pass of the loop in run, so resume data is re-derived from the file on disk
     * after every redirect.
     */
    static final class ResponseState {
        long bytesSoFar = 0;
        String contentDisposition;
        String contentLocation;
        boolean resuming = false;
        String eTag;
        /**
         * 0 means the size is unknown. verifyDownloadLength then skips the length check and stores
         * bytesSoFar as the total.
         */
        long totalBytes = 0;

        /**
         * Byte count and time of the last progress write. The time mark starts at 0, so the first
         * write happens once more than 4096 bytes have arrived.
         */
        long speedBytesMark = 0;
        long speedTimeMark = 0;
    }

    /**
     * A Throwable used only as a control-flow signal that restarts the loop in run after a
     * redirect.
     */
    class RetryDownload extends Throwable {
    }

    /**
     * Carries the status reported when a run ends. finalStatus stays mutable so the auto-retry
     * branch can change it. Constructing one has side effects: a statistics event is submitted
     * unless the task is paused or cancelled, and a line is written to the log file when file
     * logging is on.
     */
    class StopRequest extends Throwable {

        int finalStatus;

        /**
         * The reported HTTP code can be a real response code, -1, 0, or a network status from
         * checkDownloadState.
         */
        StopRequest(int finalStatus, String message, int httpCode) {
            super(message);
            this.finalStatus = finalStatus;

            DownloadInfo info = DownloadThread.this.info;
            if (info == null || (info.status == 197 && info.control == 1)
                    || info.status == 490) {
                // 如果是暂停的任务,不上报
            } else {
                StatFactory.createGroupEvent("download_execption")
                        .withExtras(info.notificationExtras)
                        .withDownloadError(context, info, message, finalStatus, httpCode)
                        .submit(context);
            }
            if (DownloadConfig.logToFile) {
                FileUtil.appendLineSafely("StopRequest:" + message + "\tfinalStatus:" + finalStatus + "\thttpCode:" + httpCode, AppDirs.getDownloadLogFile(context));
            }
        }

        /**
         * Keeps the cause for printStackTrace and always reports an HTTP code of 0.
         */
        StopRequest(int finalStatus, String message, Throwable throwable) {
            super(message, throwable);
            this.finalStatus = finalStatus;
            DownloadInfo info = DownloadThread.this.info;
            if (info == null || (info.status == 197 && info.control == 1)
                    || info.status == 490) {
                // 如果是暂停的任务,不上报
            } else {
                StatFactory.createGroupEvent("download_execption")
                        .withExtras(info.notificationExtras)
                        .withDownloadError(context, info, message, finalStatus, 0)
                        .submit(context);
            }
            if (DownloadConfig.logToFile) {
                FileUtil.appendLineSafely("StopRequest:" + message + "\tfinalStatus:" + finalStatus + "\thttpCode:" + 0, AppDirs.getDownloadLogFile(context));
            }
        }
    }
}

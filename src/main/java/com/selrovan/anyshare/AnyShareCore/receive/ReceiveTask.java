/*
 * Downloads the files of one Receiver on its own thread, one at a time and in array order. For
 * each file it opens a new TCP connection to the sender's IP on ShareConstant.PORT, chooses a
 * destination directory from the file type, and streams bytes into the file until the declared
 * size or end of stream. Progress, connection and completion events are posted through
 * ShareHandler and return to the Receiver via ReceiveManager. release() closes the current streams
 * and socket and can be called from another thread, which together with interrupt() is how
 * ReceiveManager.quitReceive stops a running transfer.
 */
package com.selrovan.anyshare.AnyShareCore.receive;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareHandler;
import com.selrovan.anyshare.ShareManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Created and started by Receiver on SEND_FILE_START, and reads Receiver.files and neighbor
 * directly, so it sees the same ShareItem objects the UI receives in progress updates.
 */
public class ReceiveTask extends Thread {
    private Receiver receiver;
    private BufferedOutputStream bufferedOutputStream;
    private BufferedInputStream bufferedInputStream;
    private Socket socket;
    private ShareHandler shareHandler;
    private String sendIp;
    /**
     * Each read takes at most 2048 bytes, so progress is recomputed at most once per 2048 bytes
     * written.
     */
    private byte[] readBuffer = new byte[2048];
    /**
     * Set after the last file or after a failure, and never reset, so a task reports RECEIVE_OVER
     * or an error only once.
     */
    private boolean finished = false;

    public ReceiveTask(ShareHandler shareHandler, Receiver receiver) {
        this.shareHandler = shareHandler;
        this.receiver = receiver;
        sendIp = receiver.neighbor.ip;
    }

    @Override
    public void run() {
        try {
            // The label lets the inner read loop leave the outer file loop directly when the
            // thread is interrupted mid-file.
            receiving:
            for (int i = 0; i < receiver.files.length; i++) {
                if (this.isInterrupted()) {
                    break;
                }
                try {
                    // A fresh connection per file: the bytes read from the i-th connection are
                    // written to receiver.files[i].
                    socket = new Socket(sendIp, ShareConstant.PORT);
                    notifyReceiver(ShareConstant.Command.RECEIVE_TCP_ESTABLISHED, null);
                    File file;
                    ShareItem sendShareItem = receiver.files[i];
                    // TYPE.OBB files with an obb path go under external storage /Android/<path>/.
                    // checkInsideDir rejects a path such as "../x" that leaves the Android dir.
                    if (sendShareItem.mShareFileType == ShareConstant.TYPE.OBB && !TextUtils.isEmpty(sendShareItem.mObbDataPath)) {
                        File androidDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/");
                        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/" + sendShareItem.mObbDataPath + "/");
                        // Both the directory and the file inside it are checked, so an obb path or
                        // a file name containing ".." cannot place the file outside its base.
                        checkInsideDir(androidDir, destDir);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        file = new File(destDir, sendShareItem.mShareFileName);
                        checkInsideDir(destDir, file);
                    } else {
                        String destDirPath = ShareManager.getSubReceiveDir(sendShareItem.mShareFileType);
                        File destDir = new File(destDirPath);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        file = new File(destDir, sendShareItem.mShareFileName);
                        checkInsideDir(destDir, file);
                    }
                    if (ShareConstant.isAnyShareOutLog()) {
                        Log.d("AnyShare", "receive destination path-->" + file.getPath());
                    }
                    // Updates the path ReceiveManager computed, because obb files land under the
                    // Android directory rather than the type's receive directory.
                    sendShareItem.mShareFilePath = file.getPath();
                    // An existing file of the same name is first renamed to its path plus the
                    // current millisecond time, then that renamed copy is deleted.
                    if (file.exists()) {
                        File bakFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                        file.renameTo(bakFile);
                        bakFile.delete();
                    }
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    bufferedInputStream = new BufferedInputStream(socket.getInputStream());
                    int obbPercent;
                    int originalPercent;
                    int count = 0;
                    long currentLen = 0;
                    int lastPercent = 0;
                    int lastObbPercent = 0;
                    while ((count = bufferedInputStream.read(readBuffer)) != -1) {
                        // On interrupt the partial file is deleted and both loops end; the finally
                        // blocks then close the streams and socket.
                        if (this.isInterrupted()) {
                            file.delete();
                            break receiving;
                        }
                        bufferedOutputStream.write(readBuffer, 0, count);
                        currentLen += count;
                        // Percent of this file alone, for example 1500 of 3000 bytes gives 50.
                        originalPercent = (int) ((currentLen / (float) sendShareItem.mShareFileSize) * 100);
                        // TYPE.OBB progress is added to the bound host apk as a stored base plus
                        // currentLen / mObbDataSize. With base 40 and 300 of 1000 bytes received,
                        // the result is 70. The base is only stored when this file reaches 100, so
                        // the next obb file builds on it.
                        if (sendShareItem.mShareFileType == ShareConstant.TYPE.OBB) {
                            // The host is looked up by unique id among this transfer's files; if
                            // none matches, no obb progress is posted for this chunk.
                            ShareItem obbHost = getObbBindApk(sendShareItem.mObbDataBindApk);
                            if (obbHost != null) {
                                obbPercent = obbHost.getObbSharePercent() + (int) ((currentLen / (float) obbHost.mObbDataSize) * 100);
                                if (originalPercent == 100) {
                                    obbHost.setObbSharePercent(obbPercent);
                                }
                                // Obb progress is posted only when it rises by more than 5 points
                                // or reaches exactly 100.
                                if (obbPercent - lastObbPercent > 5 || obbPercent == 100) {
                                    obbHost.setSharePercent(obbPercent);
                                    if (ShareConstant.isAnyShareOutLog()) {
                                        Log.d("AnyShare", "obb file receive" + "-->" + sendShareItem.mShareFileName + " original percent-->" + originalPercent + " obbPercent-->" + obbPercent);
                                    }
                                    lastObbPercent = obbPercent;
                                    notifyReceiver(ShareConstant.Command.RECEIVE_PERCENT, obbHost);
                                }
                            }
                        }
                        // An app that carries obb data reports its progress against the whole obb
                        // size, so its own bytes form the first part of the combined bar; with
                        // base 0 and 200 of mObbDataSize 1000, the result is 20.
                        if (sendShareItem.mShareFileType == ShareConstant.TYPE.APP && sendShareItem.mObbDataSize > 0) {
                            obbPercent = sendShareItem.getObbSharePercent() + (int) ((currentLen / (float) sendShareItem.mObbDataSize) * 100);
                            if (originalPercent == 100) {
                                sendShareItem.setObbSharePercent(obbPercent);
                            }
                            if (obbPercent - lastPercent > 3 || obbPercent == 100) {
                                sendShareItem.setSharePercent(obbPercent);
                                if (ShareConstant.isAnyShareOutLog()) {
                                    Log.d("AnyShare", "obb‘s host apk receive" + "-->" + sendShareItem.mShareFileName + " original percent-->" + originalPercent + " obbPercent-->" + obbPercent);
                                }
                                lastPercent = obbPercent;
                                notifyReceiver(ShareConstant.Command.RECEIVE_PERCENT, sendShareItem);
                            }
                        } else if (originalPercent - lastPercent > 3 || originalPercent == 100) {
                            sendShareItem.setSharePercent(originalPercent);
                            lastPercent = originalPercent;
                            notifyReceiver(ShareConstant.Command.RECEIVE_PERCENT, sendShareItem);
                        }
                        // Stops reading once the declared size is reached, without waiting for the
                        // sender to close the connection.
                        if (currentLen >= sendShareItem.mShareFileSize) {
                            break;
                        }
                    }
                    // A final 100 is posted whether the loop ended on size, end of stream or a
                    // break.
                    sendShareItem.setSharePercent(100);
                    notifyReceiver(ShareConstant.Command.RECEIVE_PERCENT, sendShareItem);
                    socket.close();
                    // After the last file, RECEIVE_OVER is posted and finished is set, which silences all
                    // later notifications.
                    if (i == receiver.files.length - 1) {
                        notifyReceiver(ShareConstant.Command.RECEIVE_OVER, null);
                        finished = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The file being received when the failure happened is passed to the exception
                    // callback.
                    shareHandler.getShareManager().getAnyShareException().onReceiveTaskException(e, receiver.files[i]);
                    finished = true;
                } finally {
                    // Closes this file's streams and socket before the fields are reassigned for
                    // the next file.
                    release();
                }
            }
        } finally {
            // A second call is harmless because release nulls each field it has closed.
            release();
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The separator check
     * stops "/sd/recv2/a" from passing for base "/sd/recv".
     */
    private static void checkInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Receive path outside of destination directory: " + target.getPath());
        }
    }

    /**
     * Returns the first file whose unique id equals the given one, or null when none does or the
     * id is null.
     */
    public ShareItem getObbBindApk(String objUniqueId) {
        for (ShareItem send : receiver.files) {
            if (send.getUniqueId().equals(objUniqueId)) {
                return send;
            }
        }
        return null;
    }

    /**
     * Synchronized because quitReceive calls it from another thread while run() may be calling it
     * too. A field is set to null only after it closes without error.
     */
    public synchronized void release() {
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                bufferedOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bufferedInputStream != null) {
            try {
                bufferedInputStream.close();
                bufferedInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once finished is set, nothing more is posted. Tag RECEIVE_TCP_THREAD routes the message through
     * ReceiveManager to dispatchTCPMSG.
     */
    private void notifyReceiver(int what, Object obj) {
        if (this.finished) {
            return;
        }
        if (shareHandler != null) {
            shareHandler.send2Handler(what, ShareConstant.CommandType.RECEIVE_TCP_THREAD, ShareConstant.CommandRecipient.FILE_RECEIVE, obj);
        }
    }
}

/*
 * Keeps the state of one incoming transfer: the sending neighbour, the full list of announced
 * files including obb entries, and the download task once it starts. UDP messages from the sender
 * show the list to the UI, start the task or end the transfer. Task messages forward progress and
 * completion to the UI. UI messages send an acknowledgement or an abort back to the sender. Every
 * ending path goes through clearSelf, which has ReceiveManager stop the task and drop this
 * instance.
 */
package com.selrovan.anyshare.AnyShareCore.receive;

import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;
import com.selrovan.anyshare.AnyShareModel.ReceiveFiles;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareHandler;

import java.util.ArrayList;

/**
 * Holds one transfer from one sender: the files announced by SEND_FILE_REQ and the task that downloads
 * them. It reacts to UDP, task and UI messages.
 */
public class Receiver {
    public ReceiveManager receiveManager;
    /**
     * Stays null until SEND_FILE_START arrives, so quitReceive before that has no task to stop.
     */
    public ReceiveTask receiveTask;
    /**
     * Includes obb entries, which the task downloads even though they are left out of the UI list.
     */
    public ShareItem[] files;
    public Neighbor neighbor;
    public ShareHandler shareHandler;

    public Receiver(ReceiveManager receiveManager, Neighbor neighbor, ShareItem[] files) {
        receiveTask = null;
        this.receiveManager = receiveManager;
        this.neighbor = neighbor;
        this.files = files;
        this.shareHandler = receiveManager.shareHandler;
    }

    public void dispatchCommMSG(int msg, ParamIPMsg paramIPMsg) {
        switch (msg) {
            case ShareConstant.Command.SEND_FILE_REQ:
                ArrayList<ShareItem> items = new ArrayList<>();
                // TYPE.OBB entries are hidden from the UI list, because their progress is
                // shown through the host apk.
                for (ShareItem f : files) {
                    if (f.mShareFileType != ShareConstant.TYPE.OBB) {
                        items.add(f);
                    }
                }
                // The UI gets a copy of the array without obb entries, but the ShareItem objects
                // are shared with files.
                ShareItem[] filesForReceive = items.toArray(new ShareItem[items.size()]);
                ReceiveFiles receiveFiles = new ReceiveFiles(neighbor, filesForReceive);
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "收到 发送文件前的通知");
                }
                if (shareHandler != null) {
                    shareHandler.send2UI(msg, receiveFiles);
                }
                break;
            case ShareConstant.Command.SEND_FILE_START:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "收到 开始发送文件的消息");
                }
                // SEND_FILE_START starts the download on its own thread.
                receiveTask = new ReceiveTask(shareHandler, this);
                receiveTask.start();
                break;
            // The transfer is torn down before the UI is told the sender has left.
            case ShareConstant.Command.SEND_ABORT_SELF:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "收到 发送者退出");
                }
                clearSelf();
                if (shareHandler != null) {
                    shareHandler.send2UI(msg, paramIPMsg);
                }
                break;
        }
    }

    /**
     * Runs on the handler side; the task posts these through ShareHandler with tag
     * RECEIVE_TCP_THREAD.
     */
    public void dispatchTCPMSG(int msg, Object paramMSG) {
        switch (msg) {
            case ShareConstant.Command.RECEIVE_TCP_ESTABLISHED:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "TCP连接建立");
                }
                break;
            // The payload is the ShareItem whose percent changed, either the file itself or its
            // obb host apk.
            case ShareConstant.Command.RECEIVE_PERCENT:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "接收进度更新 :" + ((ShareItem) paramMSG).getSharePercent());
                }
                if (shareHandler != null) {
                    shareHandler.send2UI(msg, paramMSG);
                }
                break;
            // The task has already finished its loop; clearSelf still interrupts it and closes
            // whatever remains open.
            case ShareConstant.Command.RECEIVE_OVER:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "接收完成");
                }
                clearSelf();
                if (shareHandler != null) {
                    shareHandler.send2UI(msg, null);
                }

                break;
        }
    }

    public void dispatchUIMSG(int msg, Object paramMSG) {
        switch (msg) {
            // The acknowledgement goes to the sender's address taken from the neighbour list when
            // the transfer was created.
            case ShareConstant.Command.RECEIVE_FILE_ACK:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "发送 确认接收文件");
                }
                if (shareHandler != null) {
                    shareHandler.send2Sender(neighbor.inetAddress, msg, null);
                }
                break;
            // Clears local state before telling the sender, so later messages from the sender for
            // this transfer are dropped.
            case ShareConstant.Command.RECEIVE_ABORT_SELF:
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "发送 接收者退出");
                }
                clearSelf();
                if (shareHandler != null) {
                    shareHandler.send2Sender(neighbor.inetAddress, msg, null);
                }
                break;
        }
    }

    /**
     * After this, ReceiveManager no longer holds this Receiver, so messages are dropped until a
     * new SEND_FILE_REQ.
     */
    private void clearSelf() {
        if (this.receiveManager != null) {
            receiveManager.quitReceive();
        }
    }
}

package com.selrovan.anyshare.AnyShareCore.receive;

import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareHandler;
import com.selrovan.anyshare.ShareManager;

import java.io.File;

/**
 * Routes handler messages to the current Receiver by source tag. COMMUNICATE means UDP from UdpManager and
 * RECEIVE_TCP_THREAD means ReceiveTask; MANAGER is handled as UI input.
 */
public class ReceiveManager {
    private Receiver receiver;
    protected ShareHandler shareHandler;

    public ReceiveManager(ShareHandler handler) {
        this.shareHandler = handler;
    }

    public void disPatchMsg(int msg, Object param, int from) {
        switch (from) {
            case ShareConstant.CommandType.COMMUNICATE:
                ParamIPMsg paramIPMsg = (ParamIPMsg) param;
                // SEND_FILE_REQ builds a new Receiver before dispatching, so the new instance handles
                // the announcement itself.
                if (msg == ShareConstant.Command.SEND_FILE_REQ) {
                    Receiver previous = receiver;
                    initReceiver(paramIPMsg);
                    if (receiver == previous) {
                        break;
                    }
                }
                // Messages that arrive before any SEND_FILE_REQ, or from an unknown sender, are dropped.
                if (receiver != null) {
                    receiver.dispatchCommMSG(msg, paramIPMsg);
                }
                break;
            case ShareConstant.CommandType.MANAGER:
                if (receiver != null) {
                    receiver.dispatchUIMSG(msg, param);
                }
                break;
            case ShareConstant.CommandType.RECEIVE_TCP_THREAD:
                if (receiver != null) {
                    receiver.dispatchTCPMSG(msg, param);
                }
                break;
        }
    }

    private void initReceiver(ParamIPMsg paramIPMsg) {
        String hostAddress = paramIPMsg.peerIpAddress.getHostAddress();
        // The addition carries one NUL-separated entry per file, and each entry is parsed by
        // ShareItem.
        String[] files = paramIPMsg.peerMSG.addition.split("\0");
        ShareItem[] receiveShareItems = new ShareItem[files.length];
        for (int i = 0; i < files.length; i++) {
            ShareItem receiveFileItem = new ShareItem(files[i]);
            receiveFileItem.setShareItemType(BaseShareItem.ShareOperationType.RECEIVE);
            receiveFileItem.mDeviceName = paramIPMsg.peerMSG.senderAlias;
            receiveFileItem.mShareFilePath = ShareManager.getSubReceiveDir(receiveFileItem.mShareFileType) + File.separator + receiveFileItem.mShareFileName;
            receiveShareItems[i] = receiveFileItem;
        }
        // The sender is looked up by the packet's source IP, not by the senderIp field inside the
        // message.
        Neighbor sender = shareHandler.getNeighborManager().getNeighbors().get(hostAddress);
        if (sender != null) {
            quitReceive();
            this.receiver = new Receiver(this, sender, receiveShareItems);
        }
    }

    /**
     * Closing the task's streams and socket makes its blocking read fail, and the interrupt ends
     * its loop before the next file. Later messages are ignored until the next SEND_FILE_REQ.
     */
    public void quitReceive() {
        if (receiver != null) {
            if (receiver.receiveTask != null) {
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "ReceiveTask release");
                }
                receiver.receiveTask.interrupt();
                receiver.receiveTask.release();
            }
            receiver = null;
        }
    }
}

/*
 * Tracks one receiver's part of a send: the items to share, which item is in flight (index), and
 * its progress. SendManager routes device messages to dispatchCommMSG, TCP transfer events to
 * dispatchTCPMsg and UI commands to dispatchUIMSG. A receiver's ack starts the shared send server.
 * Progress events turn byte counts into percents for the UI and step index forward when an item
 * hits 100. Aborting from either side removes this sender from SendManager.
 */
package com.selrovan.anyshare.AnyShareCore.send;

import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;
import com.selrovan.anyshare.AnyShareModel.ParamTCPNotify;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.AnyShareModel.SocketTransInfo;
import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareHandler;

import java.util.ArrayList;

/**
 * 分享发送管理者发送的管理:
 *
 */
public class Sender {
	
	private static final String TAG = "Sender";
	// 接收者信息
	protected Neighbor neighbor;
	// 被分享文件对象
	protected ShareItem[] files;
	// 当前发送进度的文件编号
	protected int index = 0;
	// ShareHandler的实例
	protected ShareHandler shareHandler;
	// 任务集合
	protected ArrayList<SendTask> mSendTasks = new ArrayList<SendTask>();
	// 是否有文件传输百分比
	protected boolean flagPercents = false;
	/**
	 * Back reference used to start the shared send server on acceptance and to remove this sender
	 * on abort.
	 */
	private SendManager sendManager;

	/**
	 * 构造函数
	 */
	public Sender(ShareHandler shareHandler,SendManager sendManager,Neighbor neighbor,ShareItem[] shareFiles) {
		this.shareHandler = shareHandler;
		this.sendManager = sendManager;
		this.neighbor = neighbor;
		// Each item goes through duplicate() with its percent reset to 0, so this receiver's
		// progress starts from zero.
		files = new ShareItem[shareFiles.length];
		for(int i = 0;i<files.length;i++){
			files[i] = shareFiles[i].duplicate();
			files[i].mSharePercent = 0;
		}
	}	
	
	/**
	 * 做共通的通讯的分发前的准备
	 * @param msg
	 */

	public void dispatchCommMSG(int msg, ParamIPMsg paramMsg) {
		switch (msg) {
		case ShareConstant.Command.RECEIVE_FILE_ACK:
			// Every ack reaches here, but startSend only creates the server while none exists.
			sendManager.startSend();
			if(shareHandler!=null){
				Log.d(TAG, "收到 接收者确认接收,发送 开始发送文件消息");
				shareHandler.send2UI(ShareConstant.Command.SEND_FILE_START, null);
				shareHandler.send2Receiver(paramMsg.peerIpAddress, ShareConstant.Command.SEND_FILE_START, null);
			}
			break;
		
		case ShareConstant.Command.RECEIVE_ABORT_SELF:
			Log.d(TAG, "收到 接收者退出");
			abortSending();
			// After the last item completes, index equals files.length, so the bound check stops
			// an out-of-range write.
			if(files.length>index){
				files[index].mTransStatus = 3;
			}
			if(shareHandler!=null){
				shareHandler.send2UI(msg, neighbor);
			}
			break;

		}
	}

	/**
	 * Linear search by unique id for the item an OBB file is bound to; gives null when nothing
	 * matches.
	 */
	public ShareItem getObbBindApk(String uniqueId) {
		for (ShareItem item: files) {
			if (item.getUniqueId().equals(uniqueId)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 做共通的TCP的分发前的准备
	 * 
	 * @param msg
	 */
	public void dispatchTCPMsg(int msg, ParamTCPNotify tcpNotify) {
		switch (msg) {
		case ShareConstant.Command.SEND_TCP_ESTABLISHED:
			if(ShareConstant.isAnyShareOutLog()){
				Log.d("AnyShare", "TCP连接建立");
			}
			break;
		case ShareConstant.Command.SEND_LINK_ERROR:
			if(ShareConstant.isAnyShareOutLog()){
				Log.d("AnyShare", "传输异常");
			}
			break;
		case ShareConstant.Command.SEND_PERCENTS:
			SocketTransInfo transInfo = (SocketTransInfo) tcpNotify.obj;
			if(files.length>index){
				ShareItem file = files[index];
				int oldPercent = file.getSharePercent();
				// Truncated share of bytes sent, e.g. 512 of 2048 gives 25.
				int percent = (int) (((float) transInfo.transferred / (float) file.mShareFileSize) * 100);
				/**
				 * OBB文件的发送进度计入其绑定的APK
				 */
				if (file.mShareFileType == ShareConstant.TYPE.OBB) {
					ShareItem parentItem = getObbBindApk(file.mObbDataBindApk);
					if (parentItem != null) {
						int obbPercent = parentItem.getObbSharePercent();
						// Adds this chunk's share of the parent's total OBB size to the stored
						// base, e.g. base 40, OBB size 1000, 300 sent gives 70.
						obbPercent += (int)(((float) transInfo.transferred / (float) parentItem.mObbDataSize) * 100);
						/**
						 * if percent == 100, update fistly -> parentItem OBB share percent
						 */
						if (percent == 100){
							// Saving the sum only when the OBB file completes makes it the base
							// that the next OBB file adds to.
							parentItem.setObbSharePercent(obbPercent);
						}
						parentItem.setSharePercent(obbPercent);
						tcpNotify = new ParamTCPNotify(neighbor, parentItem);
						if (ShareConstant.isAnyShareOutLog()) {
							Log.d("AnyShare", "obb file send -->" + file.mShareFileName + " original percent-->" + percent + " obbPercent-->" + obbPercent);
						}
						if (shareHandler != null) {
							shareHandler.send2UI(ShareConstant.Command.SEND_PERCENTS, tcpNotify);
						}
					}
				}
				// An APK that has OBB data reports a combined percent measured against
				// mObbDataSize instead of its own size.
				if (file.mShareFileType == ShareConstant.TYPE.APP
					&& file.mObbDataSize > 0) {
					int obbPercent = file.getObbSharePercent();
					obbPercent += (int)(((float) transInfo.transferred / (float) file.mObbDataSize) * 100);
					/**
					 * if percent == 100, update fistly -> file OBB share percent
					 */
					if (percent == 100) {
						file.setObbSharePercent(obbPercent);
					}
					file.setSharePercent(obbPercent);
					tcpNotify = new ParamTCPNotify(neighbor, file);
					if (ShareConstant.isAnyShareOutLog()) {
						Log.d("AnyShare", "obb‘s host apk send -->" + file.mShareFileName + " original percent-->" + percent + " obbPercent-->" + obbPercent);
					}
					if (shareHandler != null) {
						shareHandler.send2UI(ShareConstant.Command.SEND_PERCENTS, tcpNotify);
					}
				}
				
				if (percent < 100) {
					if (percent != oldPercent) {
						/**
						 * if OBB send, block behide send
						 */
						if (file.mObbDataSize != 0) {
							// Any item with nonzero mObbDataSize stops here, so the plain per-file
							// percent does not override the combined one sent above.
							return;
						}
						file.setSharePercent(percent);
						tcpNotify = new ParamTCPNotify(neighbor, file);
						if (shareHandler != null) {
							shareHandler.send2UI(ShareConstant.Command.SEND_PERCENTS,tcpNotify);
						}
					}
				} else if (percent == 100) {
					file.setSharePercent(percent);
					tcpNotify = new ParamTCPNotify(neighbor, file);
					if (shareHandler != null) {
						shareHandler.send2UI(ShareConstant.Command.SEND_PERCENTS,tcpNotify);
					}
					// Moving to the next item and dropping the head task keeps index and
					// mSendTasks in step.
					index++;
					clearTask();
					// 传输完毕
					if (index == files.length && shareHandler != null) {
						if(ShareConstant.isAnyShareOutLog()){
							Log.d("AnyShare", "传输完成");
						}
						shareHandler.send2UI(ShareConstant.Command.SEND_OVER, neighbor);
					}
				}
			}
			break;
		}
	}
	
	public void dispatchUIMSG(int msg) {
		switch(msg){
		case ShareConstant.Command.SEND_ABORT_SELF:
			abortSending();
			if(shareHandler!=null){
				if(ShareConstant.isAnyShareOutLog()){
					Log.d("AnyShare","发送 发送者退出");
				}
				// The same SEND_ABORT_SELF code is forwarded so the receiver learns the sender
				// quit.
				shareHandler.send2Receiver(neighbor.inetAddress,msg,null);
			}
			break;
		}
	}
	
	/**
	 * Removes only the head task, calling quit first unless it is already released.
	 */
	private void clearTask() {
		if (mSendTasks.size() > 0) {
			SendTask task = mSendTasks.get(0);
			if(task!=null&&!task.isReleased){				
				task.quit();
			}
			mSendTasks.remove(0);
		}
	}
	
	public void abortSending(){
		// When this was the last sender, SendManager also releases the send.
		sendManager.removeSender(neighbor.ip);
	}

}

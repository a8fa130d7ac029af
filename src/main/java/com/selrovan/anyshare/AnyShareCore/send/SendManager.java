package com.selrovan.anyshare.AnyShareCore.send;

import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;
import com.selrovan.anyshare.AnyShareModel.ParamTCPNotify;
import com.selrovan.anyshare.AnyShareModel.SendFiles;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareHandler;

import java.util.HashMap;

/**
 * 分享发送管理者发送的管理:
 * 
 */
public class SendManager {

	// 与邻居的连接的集合
	private HashMap<String, Sender> mSenders;
	// ShareHandler的实例
	private ShareHandler shareHandler;
	// 发送服务器
	private SendServer sendServer;

	/**
	 * 构造函数
	 */
	public SendManager(ShareHandler shareHandler) {
		this.shareHandler = shareHandler;
		mSenders = new HashMap<String, Sender>();
	}

	/**
	 * 引擎将消息分开存放，以最小单位分开放
	 * 
	 * @param msg
	 */
	public void disPatchMsg(int msg, Object parameter,int source) {
		// Source MANAGER is from the UI, COMMUNICATE from messages between devices, and SEND_TCP_THREAD from TCP transfer;
		// any other source is ignored.
		switch(source){
		//UI
		case ShareConstant.CommandType.MANAGER:
			switch (msg) {
			case ShareConstant.Command.SEND_FILE_REQ:
				//已有发送者时不重复初始化
				if(!mSenders.isEmpty()){
					return;
				}
				SendFiles sendFiles = (SendFiles) parameter;
				initSenders(sendFiles.neighbors, sendFiles.files);
				break;
			case ShareConstant.Command.SEND_ABORT_SELF:
				Neighbor neighbor = (Neighbor) parameter;
				Sender sender = getSender(neighbor.ip);
				if (sender != null) {
					sender.dispatchUIMSG(msg);
				}
				break;
			}
			break;
		//COMMUNICATION
		case ShareConstant.CommandType.COMMUNICATE:
			ParamIPMsg ipmsg = (ParamIPMsg) parameter;
			// Senders are keyed by the neighbor ip string, so the peer's host address text must
			// match that key; messages from unknown peers are dropped.
			Sender sender = getSender(ipmsg.peerIpAddress.getHostAddress());
			if (sender != null) {
				sender.dispatchCommMSG(msg, ipmsg);
			}
			break;
		//TCP
		case ShareConstant.CommandType.SEND_TCP_THREAD:
			ParamTCPNotify tcpNotify = (ParamTCPNotify) parameter;
			sender = getSender(tcpNotify.neighbor.ip);
			if (sender == null) {
				return;
			}
			// SEND_PERCENTS always clears flagPercents before the Sender handles the progress.
			if (msg == ShareConstant.Command.SEND_PERCENTS) {
				sender.flagPercents = false;
			}
			sender.dispatchTCPMsg(msg, tcpNotify);
			break;
		}
	}

	/**
	 * 初始化Sender集合,接收者和被分享文件对象
	 * 
	 * @param shareFiles
	 * @param neighbors
	 */
	private void initSenders(Neighbor[] neighbors, ShareItem[] shareFiles) {
		StringBuilder sb = new StringBuilder();
		for (ShareItem share : shareFiles) {
			sb.append(share.toString());
		}
		// The concatenated text of every item is sent as the same SEND_FILE_REQ notice to each neighbor.
		String files = new String(sb);
		Sender sender;
		for (Neighbor neighbor : neighbors) {
			// 邻居发生变化,或者邻居状态变化,neighbors更新
			neighbor = shareHandler.getNeighborManager().getNeighbors()
					.get(neighbor.ip);
			if (neighbor == null) {
				continue;
			}
			sender = new Sender(shareHandler, this, neighbor, shareFiles);
			// A later neighbor with the same ip replaces the earlier Sender.
			mSenders.put(neighbor.ip, sender);
			if(shareHandler!=null){	
				if (ShareConstant.isAnyShareOutLog()) {
					Log.d("AnyShare","发送 发送前通知 ："+files);
				}		
				shareHandler.send2Receiver(neighbor.inetAddress, ShareConstant.Command.SEND_FILE_REQ, files);
			}
		}
	}

	ShareHandler getShareHandler() {
		return shareHandler;
	}

	protected Sender getSender(String ip) {
		return mSenders.get(ip);
	}

	public void removeSender(String ip) {
		mSenders.remove(ip);
		// 所有发送者都已移除时释放发送
		if (mSenders.isEmpty()) {
			shareHandler.releaseSend();
		}
	}

	public void startSend() {
		// Every RECEIVE_FILE_ACK from any receiver calls this, and the null check keeps it to one server.
		if (sendServer == null) {
			// 接受TCP消息的服务器
			SendServerSocketServerHandler sendServerSocketServerHandler = new SendServerSocketServerHandler(
					this);
			sendServer = new SendServer(sendServerSocketServerHandler, ShareConstant.PORT);
			sendServer.start();
			sendServer.isReady();
		}
	}

	public void quitSend() {
		// Senders are dropped here without calling releaseSend.
		mSenders.clear();
		if (sendServer != null) {
			sendServer.quit();
			sendServer = null;
		}
	}

}

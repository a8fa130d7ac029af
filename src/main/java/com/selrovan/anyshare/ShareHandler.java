/*
 * Routes protocol messages on one looper to the neighbour, send and receive managers, and owns
 * their lifetimes. init creates and starts the UdpManager, then the NeighborManager that uses it;
 * initSend and initReceive create the transfer managers. The send2 helpers tag outgoing UDP with
 * the matching recipient code, and send2UI posts updates to ShareManager's handler. release quits
 * both transfer managers and releases UDP; afterwards the null checks turn the helpers into
 * no-ops.
 */
package com.selrovan.anyshare;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrovan.anyshare.AnyShareCore.receive.ReceiveManager;
import com.selrovan.anyshare.AnyShareCore.send.SendManager;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;

import java.net.InetAddress;

public class ShareHandler extends Handler {

	private NeighborManager neighborManager;
	private UdpManager udpManager;
	private ShareManager shareManager;
	private SendManager sendManager;
	private ReceiveManager receiveManager;

	public ShareHandler(Looper loop) {
		super(loop);
	}

	/**
	 * Must run before any send2Neighbor, send2Sender or send2Receiver call; until then udpManager
	 * is null and those calls are skipped.
	 */
	public void init(ShareManager shareManager) {
		this.shareManager  = shareManager;
		udpManager = new UdpManager(this.shareManager, this);
		udpManager.start();
		neighborManager = new NeighborManager(this.shareManager, this,udpManager);
	}

	/**
	 * After release this builds a new NeighborManager with whatever udpManager is current, which
	 * may then be null.
	 */
	public NeighborManager getNeighborManager() {
		if(neighborManager ==null){
			neighborManager = new NeighborManager(shareManager, this, udpManager);
		}
		return neighborManager;
	}

	public ShareManager getShareManager() {
		return shareManager;
	}

	public void initSend(){
		sendManager = new SendManager(this);
	}

	public void initReceive(){
		receiveManager = new ReceiveManager(this);
	}

    /**
     * Being a sender means exactly that a SendManager exists; NeighborManager checks this before
     * answering ON_LINE.
     */
    public boolean isSender(){
		return sendManager != null;
	}

	/**
	 * Example: send2Handler(Command.SEND_OVER, CommandType.MANAGER, CommandRecipient.FILE_SEND,
	 * obj) reaches sendManager.disPatchMsg(9, obj, 90) on this handler's looper.
	 */
	public void send2Handler(int command, int source, int recipient,Object obj){
		sendMessage(obtainMessage(command, source, recipient, obj));
	}
	@Override
	public void handleMessage(Message msg) {
		// what is the command, arg1 the source tag (CommandType) and arg2 the recipient. what and obj are passed on unchanged.
		int source = msg.arg1;
		int recipient = msg.arg2;
		// Messages for a manager not yet created or already released are dropped without notice.
		switch (recipient) {
		case ShareConstant.CommandRecipient.NEIGHBOR:
			if (neighborManager != null) {
				neighborManager.dispatchMSG((ParamIPMsg) msg.obj);
			}
			break;
        case ShareConstant.CommandRecipient.FILE_SEND:
			if (sendManager != null) {
				sendManager.disPatchMsg(msg.what, msg.obj, source);
			}
			break;
		case ShareConstant.CommandRecipient.FILE_RECEIVE:
			if (receiveManager != null) {
				receiveManager.disPatchMsg(msg.what, msg.obj, source);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Transfer managers are quit before UDP is released; neighborManager is only cleared, with no
	 * OFF_LINE broadcast.
	 */
	public void release() {
		releaseSend();
		releaseReceiver();
		releaseUdp();
		neighborManager = null;
	}

	public void releaseUdp() {
		if (udpManager != null) {
			udpManager.release();
			udpManager = null;
		}
	}

	public void releaseSend(){
		if(sendManager!=null){
			//发送一个退出的命令
			sendManager.quitSend();
			sendManager = null;
		}
	}

	public void releaseReceiver(){
		if(receiveManager!=null){
			receiveManager.quitReceive();
			receiveManager = null;
		}
	}

	/**
	 * Does nothing until init has set shareManager.
	 */
	public void send2UI(int what, Object obj){
		if(shareManager!=null){
			shareManager.getHandler().sendMessage(shareManager.getHandler().obtainMessage(what,obj));
		}
	}
	public void send2Neighbor(InetAddress address, int cmd, String ext){
		if(udpManager!=null){
			udpManager.sendMsg2Peer(address, cmd, ShareConstant.CommandRecipient.NEIGHBOR, ext);
		}
	}
	
	public void send2Receiver(InetAddress address, int cmd, String ext){
		if(udpManager!=null){
			udpManager.sendMsg2Peer(address, cmd, ShareConstant.CommandRecipient.FILE_RECEIVE, ext);
		}
	}

	public void send2Sender(InetAddress address, int cmd, String ext){
		if(udpManager!=null){
			udpManager.sendMsg2Peer(address, cmd, ShareConstant.CommandRecipient.FILE_SEND,ext);
		}
	}

	/**
	 * Both broadcast helpers do nothing before init or after release, because neighborManager is
	 * null then.
	 */
	public void sendOnLineBroadcast() {
		if (neighborManager != null) {
			neighborManager.onLine();
		}
	}

	public void sendOffLineBroadcast() {
		if (neighborManager != null) {
			neighborManager.offLine();
		}
	}
	
}

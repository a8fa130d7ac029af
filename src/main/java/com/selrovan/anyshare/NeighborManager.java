/*
 * Keeps the table of peers seen over UDP and announces this device's presence. ShareHandler hands
 * it each message for the NEIGHBOR recipient. A peer's ON_LINE is recorded and answered with
 * ON_LINE_ANS only when this device is a sender; ON_LINE_ANS adds the peer and OFF_LINE removes
 * it. Peers are keyed by IP string, and each actual add or remove is posted to ShareManager's
 * handler as ADD_NEIGHBOR or REMOVE_NEIGHBOR. onLine and offLine each schedule their broadcast
 * three times at staggered delays.
 */
package com.selrovan.anyshare;

import android.util.Log;

import com.selrovan.anyshare.AnyShareCommon.OSTimer;
import com.selrovan.anyshare.AnyShareCommon.Timeout;
import com.selrovan.anyshare.AnyShareModel.Message;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;

import java.net.InetAddress;
import java.util.HashMap;

public class NeighborManager {

	private ShareManager shareManager;
	private HashMap<String, Neighbor> mNeighbors;
	private UdpManager udpManager;
    private ShareHandler shareHandler;

	public NeighborManager(ShareManager shareManager, ShareHandler shareHandler, UdpManager udpManager) {
        this.shareHandler = shareHandler;
        this.shareManager = shareManager;
        this.udpManager = udpManager;
        mNeighbors=new HashMap<>();
	}
	
	public void dispatchMSG(ParamIPMsg info){
		int cmd = info.peerMSG.commandNum;
		switch (cmd) {
		case ShareConstant.Command.ON_LINE:
			// A receiver neither records nor answers ON_LINE, so it learns of a sender only from
			// that sender's ON_LINE_ANS.
			if (shareHandler.isSender()) {
				addNeighbor(info.peerMSG,info.peerIpAddress);
				// 给该用户回复一个消息
                shareHandler.send2Neighbor(info.peerIpAddress, ShareConstant.Command.ON_LINE_ANS, null);
                if (ShareConstant.isAnyShareOutLog()) {
					Log.d("AnyShare", "收到上线广播:"+info.peerMSG.senderAlias+"-cmd: "+info.peerMSG.commandNum+"-recipient: "+info.peerMSG.recipient);
				}
			}
			break;
		case ShareConstant.Command.OFF_LINE:
			// Removal is by host address alone, so an OFF_LINE from an IP drops whatever peer was
			// stored for it.
			removeNeighbor(info.peerIpAddress.getHostAddress());
			if (ShareConstant.isAnyShareOutLog()) {
				Log.d("AnyShare", "收到下线广播:"+info.peerMSG.senderAlias+"-cmd: "+info.peerMSG.commandNum+"-recipient: "+info.peerMSG.recipient);
			}
			break;
		case ShareConstant.Command.ON_LINE_ANS:
			addNeighbor(info.peerMSG, info.peerIpAddress);
			if (ShareConstant.isAnyShareOutLog()) {
				Log.d("AnyShare", "收到上线回复:"+info.peerMSG.senderAlias+"-cmd: "+info.peerMSG.commandNum+"-recipient: "+info.peerMSG.recipient);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * One Timeout is scheduled through three OSTimers with delays 300, 600 and 1500, so peers
	 * receive ON_LINE three times.
	 */
	public void onLine() {
		Timeout timeout=new Timeout() {
			@Override
			public void onTimeOut() {
				udpManager.sendBroadcastMsg(ShareConstant.Command.ON_LINE, ShareConstant.CommandRecipient.NEIGHBOR);
			}
		};
			new OSTimer(shareHandler,timeout,300).start();
			new OSTimer(shareHandler,timeout,600).start();
			new OSTimer(shareHandler,timeout,1500).start();

	}
	
	/**
	 * Same pattern as onLine but with shorter delays of 50, 250 and 400 for the three OFF_LINE
	 * broadcasts.
	 */
	public void offLine() {
		Timeout timeout=new Timeout() {
			
			@Override
			public void onTimeOut() {
				udpManager.sendBroadcastMsg(ShareConstant.Command.OFF_LINE, ShareConstant.CommandRecipient.NEIGHBOR);
			}
		};
			
			new OSTimer(shareHandler,timeout,50).start();
			new OSTimer(shareHandler,timeout,250).start();
			new OSTimer(shareHandler,timeout,400).start();

	}
	
	public HashMap<String, Neighbor> getNeighbors(){
		return mNeighbors;
	}
	
	/**
	 * A peer already known keeps its first alias and icon, and repeated ON_LINE or ON_LINE_ANS
	 * from that IP posts nothing new.
	 */
	private void addNeighbor(Message message, InetAddress address){
		String ip = address.getHostAddress();
        Neighbor neighbor = this.mNeighbors.get(ip);
        if (neighbor == null) {
        	neighbor = new Neighbor();
        	neighbor.alias = message.senderAlias;
        	neighbor.icon = message.portraitIcon;
        	neighbor.ip = ip;
        	neighbor.inetAddress = address;
        	mNeighbors.put(ip, neighbor);
        	shareManager.getHandler().sendMessage(shareManager.getHandler().obtainMessage(ShareConstant.CommandNeighbor.ADD_NEIGHBOR, neighbor));
        }
	}
	
	/**
	 * Unknown hosts are ignored, so three OFF_LINE broadcasts from one peer post REMOVE_NEIGHBOR
	 * only once.
	 */
	private void removeNeighbor(String host){
		Neighbor neighbor = this.mNeighbors.get(host);
		if (neighbor != null) {
			mNeighbors.remove(host);
			shareManager.getHandler().sendMessage(shareManager.getHandler().obtainMessage(ShareConstant.CommandNeighbor.REMOVE_NEIGHBOR, neighbor));
		}
	}
	
}

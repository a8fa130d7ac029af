package com.selrovan.anyshare.AnyShareModel;

import java.net.InetAddress;

/**
 * A message received over UDP, with the address and port it came from.
 */
public class ParamIPMsg {
	public Message peerMSG;
	public InetAddress peerIpAddress;
	public int peerPort;

	public ParamIPMsg(String protocolStr, InetAddress peerIpAddress, int peerPort) {
		this.peerMSG = new Message(protocolStr);
		this.peerIpAddress = peerIpAddress;
		this.peerPort = peerPort;
	}
}

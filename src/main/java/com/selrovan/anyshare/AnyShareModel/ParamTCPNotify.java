package com.selrovan.anyshare.AnyShareModel;

/**
 * A transfer event about a neighbour: obj is a SocketTransInfo (progress) or the ShareItem concerned.
 */
public class ParamTCPNotify {
	public Neighbor neighbor;
	public Object obj;

	public ParamTCPNotify(Neighbor neighbor, Object obj) {
		this.neighbor = neighbor;
		this.obj = obj;
	}
}

package com.selrovan.anyshare.AnyShareModel;

/**
 * What a sender offers: the sending neighbour and the items shown to the user.
 */
public class ReceiveFiles {
	public Neighbor neighbor;
	public ShareItem[] files;

	public ReceiveFiles(Neighbor neighbor, ShareItem[] files) {
		this.neighbor = neighbor;
		this.files = files;
	}
}

package com.selrovan.anyshare.AnyShareModel;

/**
 * What the UI asks to send: the items and the neighbours to send them to.
 */
public class SendFiles {
	public Neighbor[] neighbors;
	public ShareItem[] files;

	public SendFiles(Neighbor[] neighbors, ShareItem[] files) {
		this.neighbors = neighbors;
		this.files = files;
	}
}

package com.selrovan.anyshare.AnyShareListener;

import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ShareItem;

/**
 * Told how a receive goes: files offered, progress of an item, all received, aborted by the sender.
 */
public interface ReceiveFileListener {
	boolean QueryReceiving(Neighbor neighbor, ShareItem[] items);

	void OnReceiving(ShareItem item);

	void AfterReceiving();

	void AbortReceiving(int reason, String senderAlias);
}

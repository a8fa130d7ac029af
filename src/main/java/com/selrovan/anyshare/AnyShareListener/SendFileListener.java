package com.selrovan.anyshare.AnyShareListener;

import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ShareItem;

/**
 * Told how a send goes: the receiver accepted, progress of an item, all sent, aborted.
 */
public interface SendFileListener {
	void BeforeSending();

	void OnSending(ShareItem item, Neighbor neighbor);

	void AfterSending(Neighbor neighbor);

	void AbortSending(int reason, Neighbor neighbor);
}

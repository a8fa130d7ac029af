package com.syrimex.market.feature.share;

import com.selrovan.anyshare.AnyShareModel.ShareItem;

import java.util.List;

/**
 * 本地应用分享监听接口
 */
public interface ShareListener {

    /**
     * SendList列表发生变化时通知
     */
    void onSendListChanged(List<ShareItem> shareItems);

    /**
     * ReceiveList列表发生变化时通知
     */
    void onReceiveListChanged(List<ShareItem> shareItems);
}

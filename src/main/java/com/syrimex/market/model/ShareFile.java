/*
 * Describes a local file offered for sharing and converts it into a ShareItem set up for sending.
 */
package com.syrimex.market.model;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.util.StringUtils;

import java.io.File;

/**
 * 用于分享的文件
 */
public final class ShareFile {
    public String filePath;           // 文件的绝对路径
    public String fileName;           // 文件名
    public int fileType;              // 文件类型
    public boolean selected = false;  // 文件是否选中
    public Long fileSize;             // 文件长度
    public String displayName;        // 文件展示名，为空时使用fileName

    public String packageName;        // 文件所属的包名
    public boolean isGame;            // 是否为游戏

    /**
     * The item's name is displayName, or fileName when displayName is empty. Its size is read from
     * disk at call time rather than from fileSize, so a missing file gives 0, as File.length does.
     * Games get self type 14 and other files 2, and the operation is always SEND.
     */
    public static ShareItem toShareItem(ShareFile shareFile) {
        ShareItem item = new ShareItem();
        item.mShareFileName = StringUtils.isEmpty(shareFile.displayName) ? shareFile.fileName : shareFile.displayName;
        item.mShareFileType = 0;
        item.mShareFileSize = new File(shareFile.filePath).length();
        item.mShareFilePath = shareFile.filePath;
        item.mShareFileSelfType = shareFile.isGame ? 14 : 2;
        item.mShareOperationType = BaseShareItem.ShareOperationType.SEND;
        item.mAppPackageName = shareFile.packageName;
        item.mTransTime = System.currentTimeMillis();
        return item;
    }
}

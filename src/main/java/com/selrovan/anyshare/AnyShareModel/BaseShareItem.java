/*
 * Data model for one file being shared between devices, with its size, type, progress and
 * direction. Progress updates drive a small status code, and getUniqueId gives items a string key
 * built from their file metadata.
 */
package com.selrovan.anyshare.AnyShareModel;

public class BaseShareItem {
    public static final String SEPARATOR = ":";
    public String mShareFilePath;
    public String mShareFileName;
    public long mShareFileSize;
    public int mSharePercent;
    public int mShareFileType;
    public int mShareFileSelfType;
    /**
     * Status code 0 until setSharePercent moves it to 1 (transferring) or 2 (completed); the code
     * never resets it to 0.
     */
    public int mTransStatus = 0;
    public long mTransTime;
    public String mDeviceName;
    public ShareOperationType mShareOperationType;

    public int getSharePercent() {
        return mSharePercent;
    }

    /**
     * A percent of 0 or outside 0..100 stores the percent but leaves mTransStatus as it was, so an
     * item that reached 100 stays completed if later set to 0.
     */
    public void setSharePercent(int sharePercent) {
        mSharePercent = sharePercent;
        // 2: completed, 1: transferring
        if (sharePercent == 100) {
            mTransStatus = 2;
        } else if (sharePercent > 0 && sharePercent < 100) {
            mTransStatus = 1;
        }
    }

    public ShareOperationType getShareItemType() {
        return mShareOperationType;
    }

    public void setShareItemType(ShareOperationType shareOperationType) {
        mShareOperationType = shareOperationType;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ShareItem instances can be equal, so two plain BaseShareItem objects never are;
        // mShareFileName and mShareFilePath must be non-null on the other item.
        if (obj instanceof ShareItem) {
            ShareItem otherItem = (ShareItem) obj;
            return otherItem.mShareFileName.equals(mShareFileName)
                    && otherItem.mShareFileSize == mShareFileSize
                    && otherItem.mShareFileType == mShareFileType
                    && otherItem.mShareFileSelfType == mShareFileSelfType
                    && otherItem.mShareFilePath.equals(mShareFilePath);
        }

        return false;
    }

    /**
     * The path is left out, so the same file at two paths gets one id. For example, name "a.apk",
     * size 10, self type 0 and type 1 hash the string "a.apk.10.0.1".
     */
    public String getUniqueId() {
        return String.valueOf((mShareFileName + "." + mShareFileSize + "." + mShareFileSelfType + "." + mShareFileType)
                .hashCode());
    }

    public enum ShareOperationType {
        SEND(0),
        RECEIVE(1);
        private int operationType;

        ShareOperationType(int operationType) {
            this.operationType = operationType;
        }

        public final int toInt() {
            return operationType;
        }
    }
}

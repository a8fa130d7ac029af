/*
 * Full share record that adds OBB data and a package name to the base item. It has two formats.
 * The colon string from toString and ShareItem(String) describes an offered file, and the JSON
 * from toJson and ShareItem(JSONObject) is a fuller record with progress, status and direction.
 * duplicate copies an item field by field.
 */
package com.selrovan.anyshare.AnyShareModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareItem extends BaseShareItem {
    /**
     * Progress of the OBB data, kept apart from mSharePercent; no format here serializes or copies
     * it.
     */
    public int mObbSharePercent;
    public String mObbDataPath = "";
    public String mObbDataBindApk = "";
    public long mObbDataSize;
    public String mAppPackageName = "";

    public ShareItem() {
    }

    /**
     * Field order must match toString: name, size, type, package, OBB path, OBB bind apk, OBB
     * size, self type. The path is not part of this format.
     */
    public ShareItem(String info) {
        String[] infos = info.split(SEPARATOR);

        // The timestamp is the local parse time, not a value sent by the peer.
        mTransTime = System.currentTimeMillis();
        try {
            mShareFileName = infos[0];
            mShareFileSize = Long.parseLong(infos[1]);
            mShareFileType = Integer.parseInt(infos[2]);
            mAppPackageName = infos[3];
            mObbDataPath = infos[4];
            mObbDataBindApk = infos[5];
            mObbDataSize = Long.parseLong(infos[6]);
            // trim strips the "\0" that toString appends after the last field, which would
            // otherwise break parseInt.
            mShareFileSelfType = Integer.parseInt(infos[7].trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString gives "" and optLong/optInt give 0 for missing keys. mObbDataPath and
     * mObbDataBindApk are not read, so they keep their "" defaults.
     */
    public ShareItem(JSONObject jsonObject) {
        mTransTime = jsonObject.optLong("mTransTime");
        mShareFileName = jsonObject.optString("mShareFileName");
        mShareFilePath = jsonObject.optString("mShareFilePath");
        mShareFileSize = jsonObject.optLong("mShareFileSize");
        mDeviceName = jsonObject.optString("mDeviceName");
        mAppPackageName = jsonObject.optString("mAppPackageName");
        mSharePercent = jsonObject.optInt("mSharePercent");
        mShareFileType = jsonObject.optInt("mShareFileType");
        mShareFileSelfType = jsonObject.optInt("mShareFileSelfType");
        mTransStatus = jsonObject.optInt("mTransStatus");
        mObbDataSize = jsonObject.optLong("mObbDataSize");
        // Any direction value other than RECEIVE's 1, including a missing key, becomes SEND.
        if (ShareOperationType.RECEIVE.toInt() == jsonObject.optInt("mShareOperationType")) {
            mShareOperationType = ShareOperationType.RECEIVE;
        } else {
            mShareOperationType = ShareOperationType.SEND;
        }
    }

    @Override
    public String toString() {
        // None of the fields may contain ":", or ShareItem(String) would read shifted fields.
        return mShareFileName + SEPARATOR + mShareFileSize
                + SEPARATOR + mShareFileType
                + SEPARATOR + mAppPackageName
                + SEPARATOR + mObbDataPath
                + SEPARATOR
                + mObbDataBindApk + SEPARATOR + mObbDataSize
                + SEPARATOR + mShareFileSelfType + "\0";
    }

    public int getObbSharePercent() {
        return mObbSharePercent;
    }

    public void setObbSharePercent(int percent) {
        mObbSharePercent = percent;
    }

    /**
     * Copies every field except mObbSharePercent, which starts at 0 in the copy.
     */
    public ShareItem duplicate() {
        ShareItem shareItem = new ShareItem();
        shareItem.mShareFileName = mShareFileName;
        shareItem.mShareFileSize = mShareFileSize;
        shareItem.mShareFilePath = mShareFilePath;
        shareItem.mShareFileType = mShareFileType;
        shareItem.mShareFileSelfType = mShareFileSelfType;
        shareItem.mSharePercent = mSharePercent;
        shareItem.mTransStatus = mTransStatus;
        shareItem.mShareOperationType = mShareOperationType;
        shareItem.mDeviceName = mDeviceName;
        shareItem.mTransTime = mTransTime;
        shareItem.mObbDataPath = mObbDataPath;
        shareItem.mObbDataBindApk = mObbDataBindApk;
        shareItem.mObbDataSize = mObbDataSize;
        shareItem.mAppPackageName = mAppPackageName;
        return shareItem;
    }

    /**
     * Writes the same keys that ShareItem(JSONObject) reads, so OBB path, bind apk and OBB percent
     * do not survive a JSON round trip.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mShareFilePath", mShareFilePath);
            jsonObject.put("mShareFileName", mShareFileName);
            jsonObject.put("mShareFileSize", mShareFileSize);
            jsonObject.put("mShareFileType", mShareFileType);
            jsonObject.put("mShareFileSelfType", mShareFileSelfType);
            jsonObject.put("mSharePercent", mSharePercent);
            jsonObject.put("mTransStatus", mTransStatus);
            jsonObject.put("mDeviceName", mDeviceName);
            jsonObject.put("mTransTime", mTransTime);
            jsonObject.put("mAppPackageName", mAppPackageName);
            jsonObject.put("mObbDataSize", mObbDataSize);
            if (mShareOperationType == ShareOperationType.RECEIVE) {
                jsonObject.put("mShareOperationType", ShareOperationType.RECEIVE.toInt());
            } else {
                jsonObject.put("mShareOperationType", ShareOperationType.SEND.toInt());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

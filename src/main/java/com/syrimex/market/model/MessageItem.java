/*
 * Holds one message from the server, with an image, title, text and an optional app. fromJson
 * fills it through a JsonUtil binder, and the Parcelable code lets it be passed between Android
 * components.
 */
package com.syrimex.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem implements Parcelable {
    public int id;
    public String imageUrl;
    public String content;
    public String title;
    public String packageName;
    public AppInfo appInfo;

    public MessageItem() {
    }

    public static MessageItem fromJson(JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, MessageItem.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject json) throws JSONException {
                MessageItem msg = (MessageItem) o;
                msg.id = json.optInt("id");
                msg.imageUrl = json.optString("imgUrl");
                msg.title = json.optString("title");
                msg.content = json.optString("content");
                msg.appInfo = AppInfo.parseBrief(json.optJSONObject("appInfo"));
                // The package name is copied from the parsed app, so it is null when the JSON has
                // no appInfo.
                msg.packageName = msg.appInfo != null ? msg.appInfo.packageName : null;
            }
        });
    }

    /**
     * Fields must be read in the same order writeToParcel writes them. id is not in the parcel, so
     * an item rebuilt here has id 0.
     */
    protected MessageItem(Parcel in) {
        imageUrl = in.readString();
        content = in.readString();
        title = in.readString();
        packageName = in.readString();
        appInfo = (AppInfo) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(packageName);
        // The app goes into the parcel as a Serializable object, so AppInfo has to be serializable
        // for this to work.
        dest.writeSerializable(appInfo);
    }

    /**
     * Android uses this creator to rebuild items and arrays of items from a parcel.
     */
    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel in) {
            return new MessageItem(in);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };
}

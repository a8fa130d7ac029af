/*
 * Tab icon model that can be read from JSON in two shapes or passed between Android components as
 * a Parcelable. fromJson reads all five fields with org.json's strict getters, so a missing key
 * throws JSONException inside the binder. fromJsonIcons binds only the two image URLs, under
 * different keys. The parcel constructor reads fields in the same order that writeToParcel writes
 * them.
 */
package com.syrimex.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TabIcon implements Parcelable{
    /**
     * These Gson names apply only to Gson; the org.json parsers below use their own keys, such as
     * "icon" for normalIconUrl.
     */
    @SerializedName("normalIconUrl")
    public String normalIconUrl;
    @SerializedName("checkedIconUrl")
    public String checkedIconUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("id")
    public int id;

    /**
     * The read order id, name, type, normal URL, checked URL must match writeToParcel exactly, or
     * values land in the wrong fields.
     */
    protected TabIcon(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        normalIconUrl = in.readString();
        checkedIconUrl = in.readString();
    }

    public TabIcon() {

    }

    public static final Creator<TabIcon> CREATOR = new Creator<TabIcon>() {
        @Override
        public TabIcon createFromParcel(Parcel in) {
            return new TabIcon(in);
        }

        @Override
        public TabIcon[] newArray(int size) {
            return new TabIcon[size];
        }
    };

    public static TabIcon fromJson(JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, TabIcon.class, new  JsonUtil.JsonBinder<TabIcon>() {
            @SuppressWarnings("Duplicates")
            @Override
            public void bind(TabIcon tabIcon, JSONObject json) throws JSONException {
                tabIcon.id = json.getInt("id");
                tabIcon.name= json.getString("name");
                tabIcon.type= json.getString("type");
                tabIcon.normalIconUrl = json.getString("icon");
                tabIcon.checkedIconUrl = json.getString("iconChecked");
            }
        });
    }

    public static TabIcon fromJsonIcons(JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, TabIcon.class, new  JsonUtil.JsonBinder<TabIcon>() {
            @Override
            public void bind(TabIcon tabIcon, JSONObject json) throws JSONException {
                // Keys here are normalImage and checkedImage, not icon and iconChecked as in
                // fromJson.
                tabIcon.normalIconUrl = json.getString("normalImage");
                tabIcon.checkedIconUrl = json.getString("checkedImage");
            }
        });
    }

    public final boolean isInvalid(){
        // A zero id or any empty string makes the icon invalid; for example id 3 with no checked
        // URL is invalid.
        return id == 0 || TextUtils.isEmpty(name) || TextUtils.isEmpty(type)
                || TextUtils.isEmpty(normalIconUrl) || TextUtils.isEmpty(checkedIconUrl);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(normalIconUrl);
        dest.writeString(checkedIconUrl);
    }
}

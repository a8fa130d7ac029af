/*
 * Identifies a list to be shown on a page by place, distinct id, version and name, and can open
 * that list through a JumpAction. It is Parcelable, so it can travel between Android components.
 * fromJson reads it from server JSON. The two-argument constructor builds one locally with a fixed
 * distinctId.
 */
package com.syrimex.market.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.jump.JumpAction;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class ShowList implements Parcelable {

    private String place;

    public int distinctId;
    public int version = 1;
    /**
     * Nothing in this class sets it apart from parcel reading, so lists from fromJson or the
     * constructors send 0 for it in the jump.
     */
    private int bannerDistinctId;
    public String name;

    @SuppressWarnings("unused")
    public static final Creator<ShowList> CREATOR = new Creator<ShowList>() {

        @Override
        public ShowList createFromParcel(Parcel in) {
            return new ShowList(in);
        }

        @Override
        public ShowList[] newArray(int size) {
            return new ShowList[size];
        }
    };

    public ShowList() {

    }

    /**
     * The fields are read in the same order that writeToParcel writes them. Any field added or
     * moved must change both methods together, or the values shift.
     */
    protected ShowList(Parcel in) {
        place = in.readString();
        distinctId = in.readInt();
        version = in.readInt();
        bannerDistinctId = in.readInt();
        name = in.readString();
    }

    public ShowList(String place, String title) {
        this.place = place;
        // The distinctId is fixed for lists built this way, while version keeps its default of 1
        // and bannerDistinctId stays 0.
        this.distinctId = 5001;
        this.name = title;
    }

    public static ShowList fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ShowList bean = new ShowList();
        bean.place = jsonObject.optString("showPlace");
        bean.distinctId = jsonObject.optInt("distinctId");
        // A missing "version" key keeps the default of 1 rather than 0.
        bean.version = jsonObject.optInt("version", bean.version);
        bean.name = jsonObject.optString("name");
        // When "name" is absent or empty, the name falls back to the "listname" key, which may
        // itself give an empty string.
        if (TextUtils.isEmpty(bean.name)) {
            bean.name = jsonObject.optString("listname");
        }

        return bean;
    }

    /**
     * Packs every identifying field as a string prop on a showList jump, adding the caller's page
     * prefix as "from_page". It returns whatever JumpAction.jump reports.
     */
    public boolean jumpToShowList(Context context, String pagePrefix) {
        JumpAction action = new JumpAction(context.getString(R.string.jump_type_showList));
        action.addProp("showPlace", place);
        action.addProp("distinctId", String.valueOf(distinctId));
        action.addProp("bannerDistinctId", String.valueOf(bannerDistinctId));
        action.addProp("version", String.valueOf(version));
        action.addProp("from_page", pagePrefix);
        action.addProp("title", name);
        return action.jump(context, pagePrefix, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order (place, distinctId, version, bannerDistinctId, name) is the one the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(place);
        dest.writeInt(distinctId);
        dest.writeInt(version);
        dest.writeInt(bannerDistinctId);
        dest.writeString(name);
    }
}

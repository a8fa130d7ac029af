/*
 * Holds the main tab bar look for a login theme: an icon set for each of five tabs, a background
 * image, and normal and checked text colors. parse fills it from JSON through
 * TabIcon.fromJsonIcons. The Parcelable methods copy the same fields in one fixed order.
 */
package com.syrimex.market.feature.loginscene;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.TabIcon;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabConfig implements Parcelable {
    @SerializedName("recommendMainTab")
    public TabIcon recommendTab;
    @SerializedName("gameMainTab")
    public TabIcon gameTab;
    @SerializedName("softwareMainTab")
    public TabIcon softwareTab;
    @SerializedName("playMainTab")
    public TabIcon playTab;
    @SerializedName("manageMainTab")
    public TabIcon manageTab;
    @SerializedName("mainTabBackgroundImage")
    public String backgroundImage;
    @SerializedName("normalTextColor")
    public String normalTextColor;
    @SerializedName("checkedTextColor")
    public String checkedTextColor;

    public MainTabConfig() {
    }

    /**
     * Reads the five tabs, then the three strings, in the order writeToParcel writes them, so the
     * two must change together.
     */
    protected MainTabConfig(Parcel in) {
        // Each nested TabIcon needs its class loader to be recreated from the parcel.
        recommendTab = in.readParcelable(TabIcon.class.getClassLoader());
        gameTab = in.readParcelable(TabIcon.class.getClassLoader());
        softwareTab = in.readParcelable(TabIcon.class.getClassLoader());
        playTab = in.readParcelable(TabIcon.class.getClassLoader());
        manageTab = in.readParcelable(TabIcon.class.getClassLoader());
        backgroundImage = in.readString();
        normalTextColor = in.readString();
        checkedTextColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(recommendTab, flags);
        dest.writeParcelable(gameTab, flags);
        dest.writeParcelable(softwareTab, flags);
        dest.writeParcelable(playTab, flags);
        dest.writeParcelable(manageTab, flags);
        dest.writeString(backgroundImage);
        dest.writeString(normalTextColor);
        dest.writeString(checkedTextColor);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static MainTabConfig parse(final JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, MainTabConfig.class,
                new JsonUtil.JsonBinder() {
                    @Override
                    public void bind(Object o, JSONObject json) throws JSONException {
                        MainTabConfig target = (MainTabConfig) o;
                        // optJSONObject gives null for a missing tab key, and that null is what
                        // fromJsonIcons receives.
                        target.recommendTab = TabIcon.fromJsonIcons(json.optJSONObject("recommend"));
                        target.gameTab = TabIcon.fromJsonIcons(json.optJSONObject("game"));
                        target.softwareTab = TabIcon.fromJsonIcons(json.optJSONObject("software"));
                        target.playTab = TabIcon.fromJsonIcons(json.optJSONObject("play"));
                        target.manageTab = TabIcon.fromJsonIcons(json.optJSONObject("manage"));
                        // Unlike the tab keys, this key matches its @SerializedName name;
                        // optString gives an empty string when it is missing.
                        target.backgroundImage = json.optString("mainTabBackgroundImage");
                        target.normalTextColor = json.optString("normalTextColor");
                        target.checkedTextColor = json.optString("checkedTextColor");
                    }
                });
    }

    /**
     * Creator required by Parcelable; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<MainTabConfig> CREATOR = new Creator<MainTabConfig>() {

        @Override
        public MainTabConfig[] newArray(int size) {
            return new MainTabConfig[size];
        }

        @Override
        public MainTabConfig createFromParcel(Parcel source) {
            return new MainTabConfig(source);
        }
    };
}

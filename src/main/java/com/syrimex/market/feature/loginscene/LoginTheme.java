/*
 * Describes a login screen theme: colors, image references, button text, a success message and a
 * nested MainTabConfig. It is built from JSON by parse and moved between components as a
 * Parcelable. The constructor that reads a Parcel must consume fields in exactly the order
 * writeToParcel writes them. The @SerializedName keys serve Gson, while parse reads keys itself
 * and uses a different key for the tab config.
 */
package com.syrimex.market.feature.loginscene;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTheme implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("themeColor")
    public String themeColor;// 主体色
    @SerializedName("backgroundColor")
    public String backgroundColor;
    @SerializedName("inputTextColor")
    public String inputTextColor;
    @SerializedName("secColor")
    public String secColor;
    @SerializedName("toolbarTextColor")
    public String toolbarTextColor;
    @SerializedName("headerBackgroundImage")
    public String headerBackgroundImage;
    @SerializedName("topicImage")
    public String topicImage;
    @SerializedName("normalLoginButtonImage")
    public String normalLoginButtonImage;
    @SerializedName("pressedLoginButtonImage")
    public String pressedLoginButtonImage;
    @SerializedName("loginButtonName")
    public String loginButtonName;
    @SerializedName("successfulMessage")
    public String successfulMessage;
    /**
     * Filled by parse from the mainTabs object, not from a loginMainTabConfig key.
     */
    @SerializedName("loginMainTabConfig")
    public MainTabConfig mainTabConfig;

    public LoginTheme() {
    }

    /**
     * Reads id, the eleven strings, then the tab config. Adding a field means adding it here and
     * in writeToParcel at the same position.
     */
    protected LoginTheme(Parcel in) {
        id = in.readInt();
        themeColor = in.readString();
        backgroundColor = in.readString();
        inputTextColor = in.readString();
        secColor = in.readString();
        toolbarTextColor = in.readString();
        headerBackgroundImage = in.readString();
        topicImage = in.readString();
        normalLoginButtonImage = in.readString();
        pressedLoginButtonImage = in.readString();
        loginButtonName = in.readString();
        successfulMessage = in.readString();
        // Uses MainTabConfig's class loader so the nested Parcelable can be recreated.
        mainTabConfig = in.readParcelable(MainTabConfig.class.getClassLoader());
    }

    /**
     * Delegates to JsonUtil.parseObject with a binder that casts the object it receives and fills
     * its fields from json.
     */
    public static LoginTheme parse(final JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, LoginTheme.class,
                new JsonUtil.JsonBinder() {
                    @Override
                    public void bind(Object o, JSONObject json) throws JSONException {
                        LoginTheme target = (LoginTheme) o;
                        // optInt yields 0 for a missing id, and each optString below yields an
                        // empty string for a missing key, so absent fields become empty rather
                        // than null.
                        target.id = json.optInt("id");
                        target.themeColor = json.optString("themeColor");
                        target.backgroundColor = json.optString("backgroundColor");
                        target.inputTextColor = json.optString("inputTextColor");
                        target.secColor = json.optString("secColor");
                        target.toolbarTextColor = json.optString("toolbarTextColor");
                        target.headerBackgroundImage = json.optString("headerBackgroundImage");
                        target.topicImage = json.optString("topicImage");
                        target.normalLoginButtonImage = json.optString("normalLoginButtonImage");
                        target.pressedLoginButtonImage = json.optString("pressedLoginButtonImage");
                        target.loginButtonName = json.optString("loginButtonName");
                        target.successfulMessage = json.optString("successfulMessage");
                        // optJSONObject gives null when mainTabs is missing or not an object; that
                        // null goes straight to MainTabConfig.parse.
                        target.mainTabConfig = MainTabConfig.parse(json.optJSONObject("mainTabs"));
                    }
                });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(themeColor);
        dest.writeString(backgroundColor);
        dest.writeString(inputTextColor);
        dest.writeString(secColor);
        dest.writeString(toolbarTextColor);
        dest.writeString(headerBackgroundImage);
        dest.writeString(topicImage);
        dest.writeString(normalLoginButtonImage);
        dest.writeString(pressedLoginButtonImage);
        dest.writeString(loginButtonName);
        dest.writeString(successfulMessage);
        // Written last, matching the read order in the Parcel constructor.
        dest.writeParcelable(mainTabConfig, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel calls the protected Parcel
     * constructor.
     */
    public static final Creator<LoginTheme> CREATOR = new Creator<LoginTheme>() {

        @Override
        public LoginTheme[] newArray(int size) {
            return new LoginTheme[size];
        }

        @Override
        public LoginTheme createFromParcel(Parcel source) {
            return new LoginTheme(source);
        }
    };
}

/*
 * Serializable sender details for an inbox message, built field by field through the full
 * constructor or from JSON by fromJson.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONObject;

public final class MessageSender implements Serializable {
    private static final long serialVersionUID = 1L;

    public int userId;
    public String accountType;
    public String deviceName;
    public String nickName;
    public String profileImageUrl;
    public String userName;

    public MessageSender() {
        super();
    }

    public MessageSender(int userId, String accountType, String deviceName,
                         String nickName, String profileImageUrl, String userName) {
        this.userId = userId;
        this.accountType = accountType;
        this.deviceName = deviceName;
        this.nickName = nickName;
        this.profileImageUrl = profileImageUrl;
        this.userName = userName;
    }

    public static MessageSender fromJson(JSONObject json){
        // A null object gives a null sender, so InboxMessage.sender stays null when its "sender"
        // key is absent.
        if(json == null){
            return null;
        }
        MessageSender sender = new MessageSender();
        // Missing keys give 0 or empty text through org.json's opt getters instead of exceptions.
        sender.userId = json.optInt("userId");
        sender.accountType = json.optString("accountType");
        sender.deviceName= json.optString("deviceName");
        sender.nickName= json.optString("nickName");
        sender.profileImageUrl= json.optString("profileImageUrl");
        sender.userName= json.optString("userName");
        return sender;
    }

}

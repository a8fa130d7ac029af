/*
 * Inbox message model that inherits its jump behaviour from JumpAction. fromJson3 copies the plain
 * fields and builds the sender. It then reads actionProps both as raw text and as parsed jump
 * parameters, and turns the showProps object into a list of key/value pairs. Finally it copies the
 * raw texts and actionType into the showPropsJson, actionPropsJson and actionUrl aliases, so those
 * copies must come after the originals are read. createTestMessage builds a filler message with
 * index-based text.
 */
package com.syrimex.market.model;

import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.jump.JumpParam;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class InboxMessage extends JumpAction implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /** ID */
    public int id;
    /** 消息类型 */
    public int type;
    public String receiver;
    public int statusRead;
    public int statusDelete;
    /** message title */
    public String title;
    /** message content */
    public String content;
    /** 创建时间 */
    public String createTime;
    /** 消息发送方 */
    public MessageSender sender;
    /**
     * Raw text of the actionProps value; for an object value, optString returns its JSON text.
     */
    public String actionProps2;

    public String showProps;
    /**
     * Stays null unless showProps held a non-empty object.
     */
    public List<JumpParam> showPropList;
    /** The raw "showProps" and "actionProps" texts, as showProps and actionProps2. */
    public String showPropsJson;
    public String actionPropsJson;
    /** The message's jump action, empty when it has none (as actionType). */
    public String actionUrl;

    public InboxMessage(){
    }

    public static InboxMessage fromJson3(JSONObject json){
        if (json == null) {
            return null;
        }
        InboxMessage message = new InboxMessage();
        message.id = json.optInt("id");
        message.type= json.optInt("type");
        message.receiver = json.optString("receiver");
        message.statusRead= json.optInt("statusRead");
        message.statusDelete= json.optInt("statusDelete");
        message.title= json.optString("title");
        message.content= json.optString("content");
        message.createTime= json.optString("createTime");

        message.sender = MessageSender.fromJson(json.optJSONObject("sender"));

        message.actionType = json.optString("actionType");
        message.actionProps2 = json.optString("actionProps");
        // The same key is read a second time, now as an object; optJSONObject gives null when the
        // value is not an object.
        message.setPropsFromJson(json.optJSONObject("actionProps"));

        message.showProps = json.optString("showProps");
        message.parseShowProps(json.optJSONObject("showProps"));
        // These aliases copy values read above; moved earlier, they would copy nulls.
        message.showPropsJson = message.showProps;
        message.actionPropsJson = message.actionProps2;
        message.actionUrl = message.actionType;

        return message;
    }

    /**
     * Reads the jump parameters from the "actionProps" object.
     */
    public final void parseActionProps(JSONObject json) {
        // Delegates to JumpAction.setPropsFromJson; fromJson3 calls that method directly.
        setPropsFromJson(json);
    }

    public final void parseShowProps(JSONObject json){
        // An absent or empty object leaves showPropList as it was (null on a fresh message)
        // instead of setting an empty list.
        if (json != null && json.length() > 0) {
            LinkedList<JumpParam> propList = new LinkedList<JumpParam>();
            for (Iterator<?> iterator = json.keys(); iterator.hasNext(); ) {
                String name = (String) iterator.next();
                JumpParam param = new JumpParam();
                param.key = name;
                // Every value is stored as text; for example {"id":5} gives key "id" and value
                // "5".
                param.value = json.optString(name);
                propList.add(param);
            }
            showPropList = propList;
        }
    }

    /**
     * Gives an empty MessageSender and puts the current epoch milliseconds in createTime as plain
     * digits, not a formatted date.
     */
    public static InboxMessage createTestMessage(int index){
        InboxMessage inboxMessage = new InboxMessage();
        inboxMessage.id = index;
        inboxMessage.content = index+" 测试消息内容";
        inboxMessage.createTime=System.currentTimeMillis()+"";
        inboxMessage.title = index+" 测试消息标题";
        inboxMessage.sender = new MessageSender();
        return inboxMessage;
    }

}

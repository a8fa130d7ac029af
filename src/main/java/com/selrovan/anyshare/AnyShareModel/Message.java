/*
 * Chat-style protocol message that travels as one colon-separated line. The default constructor
 * stamps a new id, toProtocolString builds the wire form, and the String constructor parses it
 * back.
 */
package com.selrovan.anyshare.AnyShareModel;

import java.util.Date;

public class Message {
    public static final String MESSAGE_SEPARATOR = ":";
    /**
     * 消息id，须保证其唯一性
     */
    public String id;
    /**
     * 消息主别名
     */
    public String senderAlias;
    /**
     * 消息主机头像ID
     */
    public int portraitIcon;
    /**
     * 消息主机IP
     */
    public String senderIp;
    /**
     * 对应命令
     */
    public int commandNum;
    /**
     * 消息接收方
     */
    public int recipient;
    /**
     * 消息附加信息
     */
    public String addition;
    public static final String TAG = "Message";
    private static long lastId;

    /**
     * Taking the max of the previous id plus one and the clock keeps ids strictly increasing. For
     * example, with lastId 1000 and a clock of 1000, the result is 1001. Synchronizing keeps
     * concurrent constructors from sharing an id.
     */
    private static synchronized long nextId() {
        lastId = Math.max(lastId + 1, new Date().getTime());
        return lastId;
    }

    public Message() {
        // 以当前时间的时间戳作为id，同一毫秒内依次递增
        id = Long.toString(nextId());
    }

    /**
     * 通过协议字符串还原报文
     *
     * @param protocolStr 报文的协议字符串
     */
    public Message(String protocolStr) {
        // trim also removes the trailing "\0" that toProtocolString appends. Fields 0 to 5 must
        // exist and must not contain ":", because only the tail after index 6 is rejoined.
        String[] fields = protocolStr.trim().split(MESSAGE_SEPARATOR);
        this.id = fields[0];
        this.senderAlias = fields[1];
        this.portraitIcon = Integer.parseInt(fields[2]);
        this.senderIp = fields[3];
        this.commandNum = Integer.parseInt(fields[4]);
        this.recipient = Integer.parseInt(fields[5]);
        // If there are six fields or fewer, addition stays null; an empty addition is dropped by
        // split and comes back as null.
        this.addition = fields.length > 6 ? fields[6] : null;

        /*
         * addition段可能包含MESSAGE_SEPARATOR，需重新拼接
         */
        for (int i = 7; i < fields.length; i++) {
            this.addition += MESSAGE_SEPARATOR + fields[i];
        }
    }


    /**
     * 返回报文的协议字符串
     *
     * @return 协议字符串
     */

    public String toProtocolString() {
        // A null addition is written as the text "null", which parses back as the string "null"
        // and not as null.
        return new StringBuffer().append(id).append(MESSAGE_SEPARATOR).append(senderAlias)
                .append(MESSAGE_SEPARATOR).append(portraitIcon).append(MESSAGE_SEPARATOR).append(senderIp)
                .append(MESSAGE_SEPARATOR).append(commandNum).append(MESSAGE_SEPARATOR).append(recipient)
                .append(MESSAGE_SEPARATOR).append(addition).append("\0").toString();

    }
}

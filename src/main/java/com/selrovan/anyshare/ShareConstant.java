/*
 * Holds the numbers the sharing protocol shares and a global switch for debug logging. Command,
 * recipient and source codes are the ints that ShareHandler and the managers pass in Message
 * fields. CommandNeighbor codes go to the UI handler, and ports and the separator are used on the
 * network side.
 */
package com.selrovan.anyshare;

public class ShareConstant {
    /**
     * Off by default; setAnyShareOutLog turns on every Log.d guarded by isAnyShareOutLog.
     */
    private static boolean outLog = false;

    public static boolean isAnyShareOutLog() {
        return outLog;
    }

    public static void setAnyShareOutLog(boolean outLog) {
        ShareConstant.outLog = outLog;
    }

    /**
     * 0 to 2 are neighbour commands routed to NeighborManager; 3 to 14 concern file transfer.
     */
    public interface Command {
        int ON_LINE = 0;
        int OFF_LINE = 1;
        int ON_LINE_ANS = 2;
        // 请求发送文件
        int SEND_FILE_REQ = 3;
        // 对发送文件的回复"确认可以接收"
        int RECEIVE_FILE_ACK = 4;
        // 对方请求发送文件，发送方建立TCP成功后，发送该命令"开始发送文件"
        int SEND_FILE_START = 5;
        // 发送方建立TCP成功
        int SEND_TCP_ESTABLISHED = 6;
        // 发送方建立TCP失败
        int SEND_LINK_ERROR = 7;
        // 发送方发送百分比
        int SEND_PERCENTS = 8;
        // 发送方发送完毕
        int SEND_OVER = 9;
        // 接收方建立TCP成功
        int RECEIVE_TCP_ESTABLISHED = 10;
        // 接收方接收百分比
        int RECEIVE_PERCENT = 11;
        // 接收方接收完毕
        int RECEIVE_OVER = 12;
        // 接收者远程中断接收
        int RECEIVE_ABORT_SELF = 13;
        // 发送者远程中断文件
        int SEND_ABORT_SELF = 14;
    }

    public interface CommandRecipient {
        /**
         * Recipient codes travel in Message.arg2 and pick the manager in
         * ShareHandler.handleMessage. Command numbers travel in what.
         */
        int NEIGHBOR = 100;
        int FILE_SEND = 101;
        int FILE_RECEIVE = 102;
    }

    public interface CommandType {
        int MANAGER = 90;
        int COMMUNICATE = 91;
        int RECEIVE_TCP_THREAD = 92;
        int SEND_TCP_THREAD = 92;
    }

    /**
     * Posted to ShareManager's handler in what, with the Neighbor as obj.
     */
    public interface CommandNeighbor {
        int REMOVE_NEIGHBOR = 1001;
        int ADD_NEIGHBOR = 1000;
    }

    public static final String FORMAT = "gbk";
    public static final int MAXIMUM_POOL_SIZE = 4;
    // 通信端口
    public static final int PORT = 10000;
    // 网络通信字符串中不可用的分隔符
    public static final String MSG_SEPARATOR = "\0";

    /**
     * Each TYPE value indexes typeStr, e.g. TYPE.VIDEO (3) gives "video" and TYPE.OBB (5) gives
     * "obb".
     */
    public interface TYPE {
        int APP = 0;
        int IMAGE = 1;
        int MUSIC = 2;
        int VIDEO = 3;
        int FILE = 4;
        int OBB = 5;
    }

    /**
     * Not final; InviteManager reads it when it builds the "ip:port" text after the hotspot is up,
     * so a change before that is reported.
     */
    public static int WEB_SERVER_PORT = 5000;
    public static String WIFI_HOT_SPOT_SSID_PREFIX = "SELROVAN";
    public static final String[] typeStr = {"apps", "image", "music", "video",
            "file", "obb"};
}

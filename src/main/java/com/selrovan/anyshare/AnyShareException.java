/*
 * Turns failures from the sharing layer into single error-log lines under the "AnyShare" tag. Each
 * public method builds one line with a StringBuilder, always in the same order. The line starts
 * with the log field and the name of the reporting method. Next come the exception's simple class
 * name and message. Last comes context for that kind of failure: the file path and size of a share
 * item, or the command, recipient and address of a UDP message. Nothing is rethrown or stored, so
 * callers go on after reporting, and the protected log field is the only state.
 */
package com.selrovan.anyshare;

import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.ShareItem;

import java.net.InetAddress;

public class AnyShareException
{
    /**
     * Heads every logged line; being protected and non-final, a subclass can assign its own prefix
     * to tell its reports apart.
     */
    protected String log = "AnyShareException";
    /**
     * e must be non-null because getClass is called on it; a null message is appended as the text
     * "null" by StringBuilder.
     */
    public void onSendTaskException(Throwable e,ShareItem shareItem){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onSendTaskException");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        // A null share item only leaves out the file details; the exception part is still logged.
        if(shareItem!=null){
            logBuilder.append(". filePath: ");
            logBuilder.append(shareItem.mShareFilePath);
            logBuilder.append(". fileSize: ");
            logBuilder.append(shareItem.mShareFileSize);
        }
        Log.e("AnyShare",logBuilder.toString());
    }
    /**
     * Carries no context beyond the exception, so the class name and message are all a maintainer
     * gets for server failures.
     */
    public void onSendServerException(Throwable e){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onSendServerException");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        Log.e("AnyShare",logBuilder.toString());
    }
    public void onReceiveTaskException(Throwable e,ShareItem shareItem){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onReceiveTaskException");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        // Same layout as onSendTaskException, so send and receive failures differ only in the
        // method name inside the line.
        if(shareItem!=null){
            logBuilder.append(". filePath: ");
            logBuilder.append(shareItem.mShareFilePath);
            logBuilder.append(". fileSize: ");
            logBuilder.append(shareItem.mShareFileSize);
        }
        Log.e("AnyShare",logBuilder.toString());
    }
    public void onUdpManagerInitFailure(Throwable e){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onUdpManagerInitFailure");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        Log.e("AnyShare",logBuilder.toString());
    }
    /**
     * cmd and recipient are appended as plain numbers; a null address appends an empty string so
     * the line is still printed.
     */
    public void onBroadcastMSGFailure(Throwable e,int cmd, int recipient, InetAddress ip){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onBroadcastMSGFailure");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        logBuilder.append(". cmd: ");
        logBuilder.append(cmd);
        logBuilder.append(". recipient: ");
        logBuilder.append(recipient);
        logBuilder.append(". address: ");
        logBuilder.append(ip==null?"":ip.toString());
        Log.e("AnyShare",logBuilder.toString());
    }
    /**
     * sendStr is logged as given, so the whole outgoing UDP text ends up in the error log.
     */
    public void onSendUdpDataFailure(Throwable e,String sendStr, InetAddress to){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onSendUdpDataFailure");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        logBuilder.append(". sendStr: ");
        logBuilder.append(sendStr);
        logBuilder.append(". address: ");
        logBuilder.append(to==null?"":to.toString());
        Log.e("AnyShare",logBuilder.toString());
    }
    public void onReceiveUdpFailure(Throwable e){
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(log);
        logBuilder.append(". onReceiveUdpFailure");
        logBuilder.append(". ");
        logBuilder.append(e.getClass().getSimpleName());
        logBuilder.append(": ");
        logBuilder.append(e.getMessage());
        Log.e("AnyShare",logBuilder.toString());
    }
}

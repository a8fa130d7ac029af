/*
 * Turns each AnyShare failure callback into an error report sent through
 * MobclickAgent.reportError, after first passing the failure to the base class through the super
 * call. Every report starts with "AnyShare - ", the callback's kind, the exception's simple class
 * name and its message. It then adds whatever the callback supplies: the shared file's path, size
 * and OBB path, the broadcast command and recipient, the UDP payload or the peer address. Two
 * callbacks filter: broadcast failures are sent at most once per five minutes, and UDP receive
 * failures whose message equals socketClosedMessage are dropped.
 */
package com.syrimex.market.feature.share;

import android.content.Context;

import com.selrovan.anyshare.AnyShareException;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;

/**
 * 局域网分享异常上报监听器
 */
public final class ShareExceptionReporter extends AnyShareException {

    /**
     * Exact message matched in onReceiveUdpFailure to skip reporting; since it is public and
     * non-final, changing it changes that filter at once.
     */
    public static String socketClosedMessage = "Socket closed";

    /**
     * Wall-clock time in milliseconds of the last broadcast failure actually reported; because it
     * starts at 0, the first failure always gets through.
     */
    private long lastBroadcastReportTime;

    private Context context;

    public ShareExceptionReporter(Context context) {
        // Keeps the application context rather than the one passed in, so the reporter does not
        // hold a shorter-lived context such as an Activity; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onSendTaskException(Throwable e, ShareItem shareItem) {
        super.onSendTaskException(e, shareItem);
        StringBuilder message = new StringBuilder();
        message.append("AnyShare - SendTaskException - ").append(e.getClass().getSimpleName()).append("\n");
        message.append("exceptionMessage: ").append(e.getMessage()).append("\n");
        // The share item may be null; then only the exception type and message are reported.
        if (shareItem != null) {
            message.append("filePath - ").append(shareItem.mShareFilePath).append("\n");
            message.append("fileSize- ").append(shareItem.mShareFileSize).append("\n");
            message.append("obbPath- ").append(shareItem.mObbDataPath);
        }
        MobclickAgent.reportError(context, message.toString());
    }

    @Override
    public final void onReceiveTaskException(Throwable e, ShareItem shareItem) {
        super.onReceiveTaskException(e, shareItem);
        StringBuilder message = new StringBuilder();
        message.append("AnyShare - ReceiveTaskException - ").append(e.getClass().getSimpleName()).append("\n");
        message.append("exceptionMessage: ").append(e.getMessage()).append("\n");
        if (shareItem != null) {
            message.append("filePath - ").append(shareItem.mShareFilePath).append("\n");
            message.append("fileSize- ").append(shareItem.mShareFileSize).append("\n");
            message.append("obbPath- ").append(shareItem.mObbDataPath);
        }
        MobclickAgent.reportError(context, message.toString());
    }

    @Override
    public final void onSendServerException(Throwable e) {
        super.onSendServerException(e);
        String exceptionType = e.getClass().getSimpleName();
        String exceptionMessage = e.getMessage();
        MobclickAgent.reportError(context, "AnyShare - SendServerException - " + exceptionType + "\nexceptionMessage: " + exceptionMessage);
    }

    @Override
    public final void onUdpManagerInitFailure(Throwable e) {
        super.onUdpManagerInitFailure(e);
        String exceptionType = e.getClass().getSimpleName();
        String exceptionMessage = e.getMessage();
        MobclickAgent.reportError(context, "AnyShare - UdpManagerInitFailure - " + exceptionType + "\nexceptionMessage: " + exceptionMessage);
    }

    @Override
    public final void onBroadcastMSGFailure(Throwable e, int cmd, int recipient, InetAddress address) {
        super.onBroadcastMSGFailure(e, cmd, recipient, address);

        long sysTime = System.currentTimeMillis();
        // Throttle of 300000 ms, five minutes. With a report at time T, a failure at T+120000 is
        // dropped, while one at T+300000 is sent and becomes the new mark. Dropped failures have
        // still reached the base class above.
        if (sysTime - lastBroadcastReportTime < 300000) {
            return;
        } else {
            lastBroadcastReportTime = sysTime;
        }
        StringBuilder message = new StringBuilder();
        message.append("AnyShare - BroadcastMSGFailure - ").append(e.getClass().getSimpleName()).append("\n");
        message.append("exceptionMessage: ").append(e.getMessage()).append("\n");
        // cmd and recipient are appended as plain integers, with no lookup of their meaning.
        message.append("cmd - ").append(cmd).append(" recipient - ").append(recipient);
        if (address != null) {
            message.append(" address - ").append(address.toString());
        }
        MobclickAgent.reportError(context, message.toString());
    }

    @Override
    public final void onSendUdpDataFailure(Throwable e, String sendStr, InetAddress address) {
        super.onSendUdpDataFailure(e, sendStr, address);
        StringBuilder message = new StringBuilder();
        message.append("AnyShare - SendUdpDataFailure - ").append(e.getClass().getSimpleName()).append("\n");
        message.append("exceptionMessage: ").append(e.getMessage()).append("\n");
        message.append("sendStr - ").append(sendStr);
        if (address != null) {
            message.append(" address - ").append(address.toString());
        }
        MobclickAgent.reportError(context, message.toString());
    }

    @Override
    public final void onReceiveUdpFailure(Throwable e) {
        super.onReceiveUdpFailure(e);
        // Checked before any message is built; a null message does not match, so it is still
        // reported.
        if (socketClosedMessage.equals(e.getMessage())) return;
        String exceptionType = e.getClass().getSimpleName();
        String exceptionMessage = e.getMessage();
        MobclickAgent.reportError(context, "AnyShare - ReceiveUdpFailure - " + exceptionType + "\nexceptionMessage: " + exceptionMessage);
    }
}

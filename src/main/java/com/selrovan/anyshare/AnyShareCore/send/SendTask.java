/*
 * Streams one file through an 8 KB buffer to the socket on its own thread, sending progress
 * snapshots through report. quit, called from outside or at the end of run, sets isReleased and
 * closes the socket, which ends the copy loop and silences the resulting errors.
 */
package com.selrovan.anyshare.AnyShareCore.send;

import com.selrovan.anyshare.AnyShareModel.ParamTCPNotify;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.AnyShareModel.SocketTransInfo;
import com.selrovan.anyshare.ShareConstant;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes one file to a receiver's socket and reports the bytes sent (SEND_PERCENTS to the send side)
 * so that the Sender can show progress and move to the next file at 100%.
 */
public class SendTask extends Thread {
	private final Sender sender;
	private final Socket socket;
	private final ShareItem item;
	private final int fileIndex;
	/**
	 * Once true, no more bytes are read, no progress is reported and IOExceptions are not passed
	 * on, since the closed socket makes writes fail.
	 */
	public volatile boolean isReleased;

	public SendTask(Sender sender, Socket socket, ShareItem item, int fileIndex) {
		super("SendTask");
		this.sender = sender;
		this.socket = socket;
		this.item = item;
		this.fileIndex = fileIndex;
	}

	@Override
	public void run() {
		SocketTransInfo transInfo = new SocketTransInfo(fileIndex);
		transInfo.length = item.mShareFileSize;
		InputStream in = null;
		try {
			in = new FileInputStream(item.mShareFilePath);
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			byte[] buffer = new byte[8192];
			int count;
			long lastReport = 0;
			while (!isReleased && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				transInfo.transferred += count;
				// About every 64 KB, and at the end, the progress goes to the Sender.
				if (transInfo.transferred - lastReport >= 65536 || transInfo.transferred >= item.mShareFileSize) {
					out.flush();
					lastReport = transInfo.transferred;
					report(transInfo);
				}
			}
			out.flush();
			// Covers a file whose bytes never reached mShareFileSize, so its final count is still
			// reported.
			if (!isReleased && lastReport != transInfo.transferred) {
				report(transInfo);
			}
		} catch (IOException e) {
			if (!isReleased && sender.shareHandler != null) {
				sender.shareHandler.getShareManager().getAnyShareException().onSendTaskException(e, item);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			quit();
		}
	}

	private void report(SocketTransInfo transInfo) {
		// Each report hands off a fresh copy because transInfo keeps changing on this thread
		// afterwards.
		SocketTransInfo copy = new SocketTransInfo(transInfo.fileIdx);
		copy.length = transInfo.length;
		copy.transferred = transInfo.transferred;
		if (sender.shareHandler != null) {
			sender.shareHandler.send2Handler(ShareConstant.Command.SEND_PERCENTS, ShareConstant.CommandType.SEND_TCP_THREAD, ShareConstant.CommandRecipient.FILE_SEND, new ParamTCPNotify(sender.neighbor, copy));
		}
	}

	public void quit() {
		isReleased = true;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

package com.selrovan.anyshare.AnyShareCore.send;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves each receiver connection: a receiver connects once per file, in order, so the n-th
 * connection from a peer gets the n-th file of that peer's Sender, sent through a SendTask. The
 * count is kept here because the Sender moves its index only when the 100% progress of the previous
 * file has been handled, which can come after the receiver's next connection.
 */
public class SendServerSocketServerHandler {
	private final SendManager sendManager;
	private final Map<String, Integer> served = new HashMap<String, Integer>();

	public SendServerSocketServerHandler(SendManager sendManager) {
		this.sendManager = sendManager;
	}

	void onAccept(Socket socket) {
		String ip = socket.getInetAddress().getHostAddress();
		Sender sender = sendManager.getSender(ip);
		Integer count = served.get(ip);
		int fileIndex = count != null ? count : sender != null ? sender.index : 0;
		if (sender == null || fileIndex >= sender.files.length) {
			// Not a receiver of this send, or nothing left to send.
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		served.put(ip, fileIndex + 1);
		SendTask task = new SendTask(sender, socket, sender.files[fileIndex], fileIndex);
		synchronized (sender.mSendTasks) {
			sender.mSendTasks.add(task);
		}
		task.start();
	}

	void onServerError(Throwable e) {
		e.printStackTrace();
		if (sendManager.getShareHandler() != null) {
			sendManager.getShareHandler().getShareManager().getAnyShareException().onSendServerException(e);
		}
	}
}

/*
 * Runs a listening TCP socket on its own thread: run binds the port, marks itself ready, then
 * hands each accepted socket to the handler until interrupted or the socket closes. Callers block
 * in isReady before relying on the port, and quit ends the loop by closing the socket.
 */
package com.selrovan.anyshare.AnyShareCore.send;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The TCP server a sender runs: receivers connect once per file and get its bytes. Each accepted
 * socket goes to the handler.
 */
public class SendServer extends Thread {
	private final SendServerSocketServerHandler handler;
	private final int port;
	private volatile ServerSocket serverSocket;
	private volatile boolean ready;

	public SendServer(SendServerSocketServerHandler handler, int port) {
		super("SendServer");
		this.handler = handler;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new java.net.InetSocketAddress(port));
			serverSocket = server;
		} catch (IOException e) {
			handler.onServerError(e);
			return;
		} finally {
			// Runs on failure too, so isReady waiters always wake; after a failed bind they find a
			// null socket and get false.
			synchronized (this) {
				ready = true;
				notifyAll();
			}
		}
		while (!isInterrupted() && serverSocket != null) {
			try {
				Socket socket = serverSocket.accept();
				handler.onAccept(socket);
			} catch (IOException e) {
				// Closing the socket in quit also makes accept throw; that case is not passed on
				// as an error.
				if (serverSocket != null && !serverSocket.isClosed()) {
					handler.onServerError(e);
				}
				break;
			}
		}
	}

	/**
	 * Waits until the server listens (or failed to).
	 */
	public synchronized boolean isReady() {
		while (!ready) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return serverSocket != null;
	}

	public void quit() {
		interrupt();
		ServerSocket server = serverSocket;
		serverSocket = null;
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

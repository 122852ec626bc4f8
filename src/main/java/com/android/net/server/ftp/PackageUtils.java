package com.android.net.server.ftp;

import com.android.net.server.FileServer;
import com.android.mifileexplorer.services.FTPServerService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The FTP server's listener thread: accepts clients on the service's socket and hands each one
 * to a new SessionThread, registered with the service before it starts.
 */
public class PackageUtils extends Thread {

	private final ServerSocket listenSocket;
	private final FTPServerService service;

	public PackageUtils(ServerSocket listenSocket, FTPServerService service) {
		this.listenSocket = listenSocket;
		this.service = service;
	}

	/**
	 * Closing the socket ends the blocked accept() and so the thread.
	 */
	public void quit() {
		try {
			listenSocket.close();
		} catch (IOException e) {
			FileServer.debug("Exception closing listener socket");
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket clientSocket = listenSocket.accept();
				FileServer.info("New connection, spawned thread");
				SessionThread session = new SessionThread(clientSocket);
				service.registerSession(session);
				session.start();
			}
		} catch (IOException e) {
			FileServer.debug("Listener thread exits: " + e.getMessage());
		}
	}
}

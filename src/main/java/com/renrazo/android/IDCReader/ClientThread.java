/*
 * Wraps a connected socket's streams in buffered streams for a client thread whose run body is
 * empty.
 */
package com.renrazo.android.IDCReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

class ClientThread extends Thread {
	private Socket socket = null;
	private BufferedInputStream is = null;
	private BufferedOutputStream os = null;
	private int sendmessageflag = 0;
	private int syn_flag = 0;
	private int flag = 1;
	final TcpDataService tcpDataService;

	public ClientThread(TcpDataService tcpDataService, Socket s) {
		this.tcpDataService = tcpDataService;
		flag = 1;
		this.socket = s;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no statements here, a thread started on this object, or on a Thread wrapping it,
	 * returns at once.
	 */
	@Override
	public void run() {
	}
}

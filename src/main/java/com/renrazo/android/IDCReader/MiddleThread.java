/*
 * Relays framed messages from one socket to another until a final frame, end of stream, an error
 * or a stop request. Each pass reads one byte. A 1 or 2 starts a 65-byte frame that is forwarded,
 * after which both sockets close and the thread ends. A 0 is followed by a second byte: 3 or 4
 * forwards that 2-byte frame, 1 or 2 a 19-byte frame, and the loop goes on. Any other leading or
 * second byte is dropped, reads time out after 5 s, and both sockets are closed once the loop
 * ends.
 */
package com.renrazo.android.IDCReader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

class MiddleThread extends Thread {
	private Socket socket = null;
	private BufferedInputStream is = null;
	private BufferedOutputStream os = null;
	private Socket socketother = null;
	private BufferedInputStream isother = null;
	private BufferedOutputStream osother = null;
	private int sendmessageflag = 0;
	private int syn_flag = 0;
	private int flag = 1;
	final TcpDataService tcpDataService;

	public MiddleThread(TcpDataService tcpDataService, Socket s,
			Socket socketother) {
		this.tcpDataService = tcpDataService;
		flag = 1;
		this.socket = s;

		this.socketother = socketother;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());

			isother = new BufferedInputStream(socketother.getInputStream());
			osother = new BufferedOutputStream(socketother.getOutputStream());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		byte[] bytearray = new byte[65];
		// TcpDataService.stopMiddleThread sets this flag to 0 and closes socketin, the socket
		// passed in here, which also fails a read that is blocked.
		while (tcpDataService.MiddleThreadflag == 1) {
			try {
				socket.setSoTimeout(5000);
				int temp0 = is.read(bytearray, 0, 1);
				int i = 0;
				// Reset on each pass; set to 1 when the stream ends inside a frame, so the code
				// after the read loop closes both sockets.
				int recvnum = 0;
				if (temp0 < 0) {
					tcpDataService.close_socket(socket, is, os);
					tcpDataService.close_socket(socketother, isother, osother);
					break;
				} else {
					if (bytearray[0] == 1 || bytearray[0] == 2) {
						// A read may return fewer bytes than asked, so this loops until bytes 1 to
						// 64 are filled, making 65 with the leading byte.
						for (i = 0; i < 64;) {
							temp0 = is.read(bytearray, 1 + i, 64 - i);
							if (temp0 < 0) {
								recvnum = 1;
								break;
							}
							i = i + temp0;
						}
						if (recvnum == 1) {
							tcpDataService.close_socket(socket, is, os);
							tcpDataService.close_socket(socketother, isother,
									osother);
							break;
						}
						osother.write(bytearray, 0, 65);
						osother.flush();
						try {
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tcpDataService.close_socket(socket, is, os);
						tcpDataService.close_socket(socketother, isother,
								osother);
						break;

					} else if (bytearray[0] == 0) {
						temp0 = is.read(bytearray, 1, 1);
						if (temp0 < 0) {
							tcpDataService.close_socket(socket, is, os);
							tcpDataService.close_socket(socketother, isother,
									osother);
							break;
						} else {
							if (bytearray[1] == 3 || bytearray[1] == 4) {
								osother.write(bytearray, 0, 2);
								osother.flush();
							
							} else if (bytearray[1] == 1 || bytearray[1] == 2) {
								// Fills bytes 2 to 18, so the forwarded frame is 19 bytes
								// including the two header bytes.
								for (i = 0; i < 17;) {
									temp0 = is.read(bytearray, 2 + i, 17 - i);
									if (temp0 < 0) {
										recvnum = 1;
										break;
									}
									i = i + temp0;
								}
								if (recvnum == 1) {
									tcpDataService.close_socket(socket, is, os);
									tcpDataService.close_socket(socketother,
											isother, osother);
									break;
								}
								osother.write(bytearray, 0, 19);
								osother.flush();
								
							}
						}
					}
				}
			} catch (InterruptedIOException ioe) {
				Log.e("ERROR",
						"test here OD TcpSocketAnalyze receive run 5 1");
				ioe.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				break;
			} catch (SocketException e) {
				e.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				break;
			} catch (IOException e) {
				e.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				break;
			}
		}

		tcpDataService.close_socket(socket, is, os);
		tcpDataService.close_socket(socketother, isother, osother);
	}
}

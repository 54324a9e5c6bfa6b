/*
 * Receives raw bytes from an already connected socket into the shared byterecvbmp buffer of a
 * TcpDataService, on a thread that the constructor starts. Each read waits at most 10 s. The loop
 * ends on end of stream, a timeout, a socket error or the service's allstopflag. The first three
 * also close the socket, and all four set readbmpflag to 1 so that a caller polling that flag
 * knows reception has ended.
 */
package com.renrazo.android.IDCReader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

class BmpThread extends Thread {
	private Socket socket = null;
	private BufferedInputStream is = null;
	private BufferedOutputStream os = null;
	private int sendmessageflag = 0;
	private int content_flag = 0;
	private int flag = 1;
	final TcpDataService tcpDataService;

	public BmpThread(TcpDataService tcpDataService, Socket s, int content_flag) {
		this.tcpDataService = tcpDataService;
		this.content_flag = content_flag;
		this.socket = s;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
			try {
				is = new BufferedInputStream(socket.getInputStream());
				os = new BufferedOutputStream(socket.getOutputStream());
				// Reading runs on this anonymous thread; BmpThread itself does not override run,
				// so starting the BmpThread object reads nothing.
				new Thread() {
					public void run() {
						runthread();
					}
				}.start();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final public void runthread() {
		int temp0 = 0;
		byte[] bytearray = new byte[1024];
		int recvnum = 0;
		while (true) {
			if (flag != 1) {
				break;
			}
			// This is checked only between reads, so a stop request takes effect after the current
			// read returns or times out.
			if (tcpDataService.allstopflag == 1) {
				tcpDataService.writeFile("BmpThread 1");
				tcpDataService.readbmpflag = 1;
				break;
			}
			try {
				socket.setSoTimeout(10000);
				tcpDataService.writeFile("BmpThread 2");
				temp0 = is.read(bytearray);
				Log.e("Test", "Pass Here temp0=" + temp0);
				if (temp0 >= 0) {

					if (content_flag == 2) {

						// The copy is clamped to the room left in byterecvmessage's sibling
						// byterecvbmp, and bytes past its end are dropped: with 40,960 bytes of
						// room, recvnum at 40,500 and a 1,024-byte read, copylen is 460 and later
						// reads copy 0.
						int copylen = Math.max(0, Math.min(temp0,
								tcpDataService.byterecvbmp.length - recvnum));
						System.arraycopy(bytearray, 0,
								tcpDataService.byterecvbmp, recvnum, copylen);
						recvnum += copylen;
						tcpDataService.writeFile("BmpThread 8 recvnum="
								+ recvnum);

					}
				} else {
					tcpDataService.writeFile("BmpThread 3");
					tcpDataService.close_socket(socket, is, os);
					Log.e("Test", "Pass Here 21");

					tcpDataService.readbmpflag = 1;
					break;
				}
			} catch (InterruptedIOException ioe) {
				// SocketTimeoutException is a subclass of InterruptedIOException, so a read that
				// waits the full 10 s ends here.
				Log.e("ERROR", "test here OD TcpSocketAnalyze receive run 5 1 nnnnnn");
				ioe.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				tcpDataService.readbmpflag = 1;
				tcpDataService.writeFile("BmpThread 5");
				break;
			} catch (SocketException e) {
				e.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				tcpDataService.readbmpflag = 1;
				tcpDataService.writeFile("BmpThread 6");
				break;
			} catch (IOException e) {
				e.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				tcpDataService.readbmpflag = 1;
				tcpDataService.writeFile("BmpThread 7");
				break;
			}
		}
	}
}

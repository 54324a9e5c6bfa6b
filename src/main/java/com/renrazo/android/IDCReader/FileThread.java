/*
 * Receives data from a connected socket on a thread started by the constructor, into buffers and a
 * string owned by a TcpDataService. Content_flag 1 stores it as text and content_flag 2 as raw
 * bytes. Each read waits at most 10 s, and stopit or the service's allstopflag end the loop
 * between reads. End of stream or a socket error closes the socket and sets readfileflag to 2,
 * while a timeout closes it and sets readfileflag to 1.
 */
package com.renrazo.android.IDCReader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;

public class FileThread extends Thread {
	private Socket socket = null;
	private BufferedInputStream is = null;
	private BufferedOutputStream os = null;
	private int sendmessageflag = 0;
	private int content_flag = 0;
	private int flag = 1;
	final TcpDataService tcpDataService;

	public FileThread(TcpDataService tcpDataService, Socket s, int content_flag) {
		this.tcpDataService = tcpDataService;
		tcpDataService.writeFile("FileThread 1");
		this.content_flag = content_flag;
		this.socket = s;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
			// All reading happens on this anonymous thread; FileThread does not override run.
			new Thread() {
				public void run() {
					runthread();
				}
			}.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopit() {
		flag = 0;
	}

	public void runthread() {
		int temp0 = 0;
		byte[] bytearray = new byte[1024];
		int recvnum = 0;
		int odd = 0; // a byte left over from the last read, kept at bytearray[0]
		tcpDataService.writeFile("FileThread 2.0");
		while (flag == 1) {
			tcpDataService.writeFile("FileThread 2.1");
			if (tcpDataService.allstopflag == 1) {
				tcpDataService.writeFile("FileThread 2.2");
				break;
			}
			try {
				socket.setSoTimeout(10000);
				tcpDataService.writeFile("FileThread 2");
				// Reads after any carried byte, so a character split across two reads is rejoined
				// at the start of the buffer.
				temp0 = is.read(bytearray, odd, bytearray.length - odd);
				Log.e("Test", "Pass Here temp0=" + temp0);
				tcpDataService.writeFile("FileThread Pass Here temp0=" + temp0);
				if (temp0 >= 0) {
					tcpDataService
							.writeFile("FileThread Pass Here content_flag="
									+ content_flag);
					if (content_flag == 1) {

						// Copies only the new bytes, starting after the carried byte, and never
						// past the end of byterecvmessage.
						int copylen = Math.max(0, Math.min(temp0,
								tcpDataService.byterecvmessage.length - recvnum));
						System.arraycopy(bytearray, odd,
								tcpDataService.byterecvmessage, recvnum, copylen);
						recvnum += copylen;
						// Decodes the whole characters received as little-endian UTF-16 with no
						// byte-order mark.
						int whole = (odd + temp0) & ~1;
						final String recvstr = new String(bytearray, 0, whole,
								"UnicodeLittleUnmarked");
						// Keeps an odd trailing byte for the next read: with odd 1 and temp0 4,
						// whole is 4, bytes 0 to 3 become two characters, odd stays 1 and byte 4
						// moves to index 0.
						odd = odd + temp0 - whole;
						if (odd == 1)
							bytearray[0] = bytearray[whole];
						Log.e("Test", "Pass Here recvstr=" + recvstr);
						Log.e("Test", "当前JVM的默认字符集：="
								+ Charset.defaultCharset());

						tcpDataService.recvmessage += recvstr;
						tcpDataService.writeFile("FileThread 4 recvmessage="
								+ tcpDataService.recvmessage);
					}
					if (content_flag == 2) {
						int copylen = Math.max(0, Math.min(temp0,
								tcpDataService.byterecvbmp.length - recvnum));
						// Offset 0 is right here because odd only changes in the text branch and
						// stays 0 for content_flag 2.
						System.arraycopy(bytearray, 0,
								tcpDataService.byterecvbmp, recvnum, copylen);
						recvnum += copylen;
					}
				} else {
					tcpDataService.close_socket(socket, is, os);
					Log.e("Test", "Pass Here 20");
					Log.e("Test", "Pass Here 21");
					tcpDataService.writeFile("FileThread 3");
					tcpDataService.readfileflag = 2;
					break;
				}
			} catch (InterruptedIOException ioe) {
				// Timeouts arrive here as SocketTimeoutException; readfileflag 1 marks a timeout,
				// unlike the 2 set on end of stream or error.
				tcpDataService.readfileflag = 1;
				tcpDataService.writeFile("FileThread 5");
				Log.e("ERROR",
						"test here OD TcpSocketAnalyze receive run 5 1 nnnnnn");
				ioe.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				break;
			} catch (SocketException e) {
				e.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				tcpDataService.readfileflag = 2;
				tcpDataService.writeFile("FileThread 6");
				break;
			} catch (IOException e) {
				e.printStackTrace();
				tcpDataService.close_socket(socket, is, os);
				tcpDataService.readfileflag = 2;
				tcpDataService.writeFile("FileThread 7");
				break;
			} finally {
				tcpDataService.writeFile("FileThread 8");
			}

		}
	}
}

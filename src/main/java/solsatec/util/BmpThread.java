/*
 * Receives image bytes from a connected socket into the service's shared buffer, on a background
 * thread. The constructor opens buffered streams and starts a BmpThreadStarter, whose run calls
 * runthread, so reading begins as soon as the object is built. runthread appends each chunk to
 * service.byterecvbmp when the content flag is 2. It stops on the service's allstopflag, end of
 * stream, a 10 s silence or a socket error, and each of these exits sets service.readbmpflag to 1.
 */
package solsatec.util;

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
	/**
	 * Only the value 2 stores received bytes; with any other value each chunk is read and dropped.
	 */
	private int content_flag = 0;
	private int	flag = 1;
	final TcpDataService service;

	public BmpThread(TcpDataService thisservice,Socket s,int currentcontflag) {
		service = thisservice;
		content_flag = currentcontflag;
		socket = s;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
			try {
				is = new BufferedInputStream(socket.getInputStream());
				os = new BufferedOutputStream(socket.getOutputStream());
				new BmpThreadStarter(this).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void runthread() {
		byte[] buffer = new byte[1024];
		// recvlen is local, so each BmpThread fills byterecvbmp from index 0, over whatever an
		// earlier transfer left there.
		int recvlen = 0;
		int temp0 = 0;
		while (true) {
			if (flag == 1) {
				if (service.allstopflag == 1) {
					service.writeFile("BmpThread 1");
					service.readbmpflag = 1;
					break;
				}
				try {
					// The read timeout arrives as SocketTimeoutException, a subclass of
					// InterruptedIOException, so 10 s of silence ends reception through the first
					// catch.
					socket.setSoTimeout(10000);
					service.writeFile("BmpThread 2");
					temp0 = is.read(buffer);
					Log.e("Test", "Pass Here temp0="+temp0);
					if (temp0 >= 0) {
						if (content_flag == 2) {
							// Copies are clamped to the space left in the 40960-byte byterecvbmp:
							// with recvlen 40500 and a 1024-byte read, copylen is 460, and every
							// later read copies nothing.
							int copylen = Math.min(temp0,
									service.byterecvbmp.length - recvlen);
							if (copylen > 0) {
								System.arraycopy(buffer, 0,
										service.byterecvbmp,
										recvlen, copylen);
								recvlen += copylen;
							}
							service.writeFile("BmpThread 8 recvnum="+ recvlen);
						}
					} else {
						service.writeFile("BmpThread 3");
						service.close_socket(socket, is, os);
						Log.e("Test", "Pass Here 21");
						service.readbmpflag = 1;
						break;
					}
				} catch (InterruptedIOException e) {
					Log.e("ERROR","test here OD TcpSocketAnalyze receive run 5 1 nnnnnn");
					e.printStackTrace();
					service.close_socket(socket, is, os);
					service.readbmpflag = 1;
					service.writeFile("BmpThread 5");
					break;
				} catch (SocketException e) {
					e.printStackTrace();
					service.close_socket(socket, is, os);
					service.readbmpflag = 1;
					service.writeFile("BmpThread 6");
					break;
				} catch (IOException e) {
					e.printStackTrace();
					service.close_socket(socket, is, os);
					service.readbmpflag = 1;
					service.writeFile("BmpThread 7");
					break;
				}
			} else {
				break;
			}
		}
	}
}

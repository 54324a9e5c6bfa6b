/*
 * Receives a text message or an image from a connected socket on a background thread and gathers
 * it in the service's shared fields. The constructor opens buffered streams and starts a
 * FileThreadStarter that runs runthread. With content flag 1, the bytes go raw into
 * byterecvmessage and are also decoded as UTF-16LE text appended to service.recvmessage. With flag
 * 2 they go into byterecvbmp. The loop ends on stopit, the service's allstopflag, end of stream, a
 * timeout or an error; the last three close the socket and set readfileflag, to 1 for a timeout
 * and 2 otherwise.
 */
package solsatec.util;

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
	final TcpDataService service;

	public FileThread(TcpDataService thisservice,Socket s, int currentcontflag) {
		service = thisservice;
		service.writeFile("FileThread 1");
		content_flag = currentcontflag;
		socket = s;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
			new FileThreadStarter(this).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is checked only at the top of each loop pass, so a read already in progress first
	 * returns or times out.
	 */
	public void stopit() {
		flag = 0;
	}

	public void runthread() {
		byte[] buffer = new byte[1024];
		int recvlen = 0;
		int temp0 = 0;
		int odd = 0; // a byte left over from the last read, kept at buffer[0]
		service.writeFile("FileThread 2.0");
		while (flag == 1) {
			service.writeFile("FileThread 2.1");
			// This exit leaves the socket open and readfileflag unchanged; stop on the service has
			// already closed the socket.
			if (service.allstopflag == 1) {
				service.writeFile("FileThread 2.2");
				break;
			}
			try {
				socket.setSoTimeout(10000);
				service.writeFile("FileThread 2");
				temp0 = is.read(buffer, odd, buffer.length - odd);
				Log.e("Test", "Pass Here temp0=" + temp0);
				service.writeFile("FileThread Pass Here temp0=" + temp0);
				if (temp0 >= 0) {
					service.writeFile("FileThread Pass Here content_flag="
							+ content_flag);
					if (content_flag == 1) // 文本
					{
						int copylen = Math.min(temp0,
								service.byterecvmessage.length - recvlen);
						if (copylen > 0) {
							// The copy starts at buffer[odd], so only the new bytes reach
							// byterecvmessage and a carried byte is never stored twice.
							System.arraycopy(buffer, odd,
									service.byterecvmessage, recvlen, copylen);
							recvlen += copylen;
						}
						// Only an even byte count is decoded, so no two-byte UTF-16 unit is split.
						// Example: with odd 0 and 5 new bytes, whole is 4 and two chars are
						// decoded; odd becomes 1 and byte 4 moves to buffer[0] for the next read.
						int whole = (odd + temp0) & ~1;
						String recvstr = new String(buffer, 0, whole, "UnicodeLittleUnmarked");
						odd = odd + temp0 - whole;
						if (odd == 1)
							buffer[0] = buffer[whole];
						Log.e("Test", "Pass Here recvstr=" + recvstr);
						Log.e("Test", "当前JVM的默认字符集：=" + Charset.defaultCharset());
						service.recvmessage = service.recvmessage + recvstr;
						service.writeFile("FileThread 4 recvmessage="
								+ service.recvmessage);
					}

					if (content_flag == 2) // 图片
					{
						// Only the text branch changes odd, so for images the new data always
						// starts at buffer[0].
						int copylen = Math.min(temp0,
								service.byterecvbmp.length - recvlen);
						if (copylen > 0) {
							System.arraycopy(buffer, 0, service.byterecvbmp,
									recvlen, copylen);
							recvlen += copylen;
						}
					}
				} else {
					service.close_socket(socket, is, os);
					Log.e("Test", "Pass Here 20");
					Log.e("Test", "Pass Here 21");
					service.writeFile("FileThread 3");
					service.readfileflag = 2;
					break;
				}
			} catch (InterruptedIOException e) {
				// A read timeout lands here, so 10 s of silence gives readfileflag 1 rather than
				// 2.
				service.readfileflag = 1;
				service.writeFile("FileThread 5");
				Log.e("ERROR",
						"test here OD TcpSocketAnalyze receive run 5 1 nnnnnn");
				e.printStackTrace();
				service.close_socket(socket, is, os);
				break;
			} catch (SocketException e) {
				e.printStackTrace();
				service.close_socket(socket, is, os);
				service.readfileflag = 2;
				service.writeFile("FileThread 6");
				break;
			} catch (IOException e) {
				e.printStackTrace();
				service.close_socket(socket, is, os);
				service.readfileflag = 2;
				service.writeFile("FileThread 7");
				break;
			} finally {
				service.writeFile("FileThread 8");
			}
		}
	}
}

/*
 * Holds one client TCP connection and the state it shares with the worker threads that read from
 * it. connect must come first: it closes any earlier connection, resets the stop and done flags
 * and opens the buffered streams. sent, receive, receivebyte and receivebackint then use those
 * streams under the instance lock. revfilethread, revbmpthread and middlethread hand the same
 * socket to FileThread, BmpThread or MiddleThread, and the file and image workers fill
 * recvmessage, byterecvmessage or byterecvbmp and report through readfileflag or readbmpflag. stop
 * and stopMiddleThread close the socket and set the flag those workers check.
 */
package solsatec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.Selector;
import java.nio.charset.Charset;

public class TcpDataService {
	private boolean switchFlag = true;
	private BroadcastReceiver receiver;
	private SharedPreferences systemPreference;
	private Charset charset = Charset.forName("UTF-8");
	private Charset charset2 = Charset.forName("ASCII");
	private Selector selector = null;
	public String recvmessage = "";
	public byte[] byterecvmessage = new byte[1024];
	/**
	 * Filled by BmpThread or FileThread; bytes beyond 40960 in one transfer are dropped.
	 */
	public byte[] byterecvbmp = new byte[1024 * 40];
	public String recvfilename;
	/**
	 * Set to 1 by stop and cleared by connect; FileThread and BmpThread check it before each read.
	 */
	volatile int allstopflag = 0;

	private Socket socketin = null;
	private BufferedInputStream isall = null;
	private BufferedOutputStream osall = null;
	SocketAddress remoteAddr;
	/**
	 * 0 after connect; FileThread sets 1 when its read timed out, and 2 on end of stream or a
	 * socket error.
	 */
	public volatile int readfileflag = 0;
	/**
	 * 0 after connect; BmpThread sets it to 1 when it stops, reaches end of stream, times out or
	 * fails.
	 */
	public volatile int readbmpflag = 0;
	volatile int MiddleThreadflag = 1;
	
	public TcpDataService(Context context) {
	}
	
	// 0:连接失败，1:连接成功 
	public synchronized int connect(String serverIP, int serverPort) {
		try {
			Log.e("ERROR","Socket connecting, IP:"+serverIP+", port:"+serverPort);
			// Releases the earlier connection before the new one replaces it, so workers still
			// reading that socket fail and exit.
			close_socket(socketin, isall, osall);
			isall = null;
			osall = null;
			readfileflag = 0;
			readbmpflag = 0;
			allstopflag = 0;
			socketin = new Socket();
			remoteAddr = new InetSocketAddress(serverIP, serverPort);
			// Waits at most 2000 ms for the connection; a timeout or refusal goes to the catch and
			// returns 0.
			socketin.connect(remoteAddr, 2000);
			isall = new BufferedInputStream(socketin.getInputStream());
			osall = new BufferedOutputStream(socketin.getOutputStream());			
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e("ERROR","Socket connect failure.");
			// Cleanup after a failed connect; the earlier connection was closed before it.
			try {
				if (isall != null) {
					System.out.println("is is not null");
					socketin.shutdownInput();
					isall.close();
				}
				if (osall != null) {
					System.out.println("os is not null");
					socketin.shutdownOutput();
					osall.close();
				}
				if (socketin != null) {
					System.out.println("s is not null");
					socketin.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		return 1;
	}
	
	/**
	 * Writes the first datalong bytes and flushes them at once. It returns 0 also when no
	 * connection is open and nothing is written, and -1 when the write fails. Because it is
	 * synchronized, it waits for any receive call in progress on this instance.
	 */
	public synchronized int sent(byte[] message,int datalong) {
		try {
			if (osall != null) {
				osall.write(message, 0, datalong);
				osall.flush();
				writeFile("sent socket pass 1");
				Log.e("Test", "Pass tcp send Here 31.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			writeFile("sent socket pass 2");
			return -1;
		}
		return 0;
	}
	
	/**
	 * Up to three reads with a 2000 ms timeout each, stopping early when len bytes are in or the
	 * first byte is 2. On end of stream or any exception byte 0 is set to -1 and the partial
	 * buffer is returned.
	 */
	public synchronized byte[] receive(int len){
		int revlen = 0;
		byte[] temp = new byte[len];
		byte[] revbuffer = new byte[len];
		for (int i = 0; i < 3; i++) {
			try {
				writeFile("receive socket pass 1");
				if (isall != null) {
					writeFile("receive socket pass 2");
					socketin.setSoTimeout(2000);
					writeFile("receive socket pass 3");
					// Each pass asks only for what is still missing: with len 10 and 4 bytes
					// already in, it reads at most 6 into temp, and these are copied to revbuffer
					// from index 4.
					int tmplen = isall.read(temp, 0, len - revlen);
					if (tmplen < 0) {
						revbuffer[0] = -1;
						break;
					}
					for (int j = 0; j < tmplen; j++) {
						revbuffer[revlen + j] = temp[j];
					}
					revlen = revlen + tmplen;
					if (revlen>=len ||revbuffer[0]==2) {
						break;
					}
					writeFile("receive socket pass 4");
				}
				writeFile("receive socket pass 5");
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				writeFile("receive socket error:"+e.getStackTrace().toString());
				revbuffer[0] = -1;
				break;
			}catch (NegativeArraySizeException e) {
				e.printStackTrace();
				writeFile("receive socket error:"+e.getStackTrace().toString());
				revbuffer[0] = -1;
				break;
			}  catch (IOException e) {
				e.printStackTrace();
				writeFile("receive socket error:"+e.getStackTrace().toString());
				revbuffer[0] = -1;
				break;
			} catch (Exception e) {
				e.printStackTrace();
				writeFile("receive socket error:"+e.getStackTrace().toString());
				revbuffer[0] = -1;
				break;
			} 
		}
		return revbuffer;
	}
	
	/**
	 * Performs one read of up to revbuffer.length bytes with a 2000 ms timeout and returns its
	 * count. It returns -1 for end of stream, a timeout or any error, and 0 when no connection is
	 * open.
	 */
	public synchronized int receivebyte(byte[] revbuffer){
		int revlen = 0;
		try {
			if (isall != null) {
				socketin.setSoTimeout(2000);
				revlen = isall.read(revbuffer);
			}			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			revlen = -1;
		}catch (NegativeArraySizeException e) {
			e.printStackTrace();
			revlen = -1;
		}  catch (IOException e) {
			e.printStackTrace();
			revlen = -1;
		} catch (Exception e) {
			e.printStackTrace();
			revlen = -1;
		} 
		return revlen;
	}
	
	// 用于接收数据 总长度可以修改
	public synchronized int receivebackint(byte[] revbuffer,int len) {
		// Rejects lengths outside 1 to 3000 before allocating; revbuffer must hold at least len
		// bytes.
		if((len<=0)||(len>3000))
		{
			return -1;
		}
		int revlen = 0;
		byte[] temp = new byte[len];
		// Up to three reads, each allowed 8000 ms. With len 100, reads of 40 and 60 give revlen
		// 100 and return 100; if the third read still leaves fewer bytes, the partial count is
		// returned. A first byte of 2 stops early, and end of stream returns what arrived so far.
		for (int i = 0; i < 3; i++) {
			try {
				writeFile("receive socket pass receivebackint 1 lenth="+len);
				if (isall != null) {
					writeFile("receive socket pass  receivebackint 2");
					socketin.setSoTimeout(8000);
					writeFile("receive socket pass receivebackint 3");
					int tmplen = isall.read(temp, 0, len - revlen);
					if (tmplen < 0) break;
					writeFile("receive socket pass receivebackint 3 revlen="+tmplen);
					writeFile("receive socket pass receivebackint 3 templen="+revlen);
					for (int j = 0; j < tmplen; j++) {
						revbuffer[revlen + j] = temp[j];
					}
					writeFile("receive socket pass receivebackint 4.0");
					revlen = revlen + tmplen;
					writeFile("receive socket pass receivebackint 4.1");
					if (revlen>=len ||revbuffer[0]==2) {
						break;
					}
					writeFile("receive socket pass receivebackint 4.2");
				}
				writeFile("receive socket pass receivebackint 5");
			} catch (SocketTimeoutException e) {
				// Any exception, including a read timeout, discards the partial count and returns
				// -1.
				e.printStackTrace();
				writeFile("receive socket receivebackint error:"+e.getStackTrace().toString());
				temp[0] = -1;
				return -1;
			}catch (NegativeArraySizeException e) {
				e.printStackTrace();
				writeFile("receive socket receivebackint error:"+e.getStackTrace().toString());
				temp[0] = -1;
				return -1;
			}  catch (IOException e) {
				e.printStackTrace();
				writeFile("receive socket receivebackint error:"+e.getStackTrace().toString());
				temp[0] = -1;
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				writeFile("receive socket error:"+e.getStackTrace().toString());
				temp[0] = -1;
				return -1;
			} 
		}
		return revlen;
	}
		

	public synchronized void revthread() {		
		new Thread(new ClientThread(this,socketin)).start();
	}

	public synchronized void revfilethread(int content_flag) {
		// The reading itself runs on the starter thread that the FileThread or BmpThread
		// constructor has already launched.
		new Thread(new FileThread(this,socketin, content_flag)).start();
	}
	
	public synchronized void revbmpthread(int content_flag) {
		new Thread(new BmpThread(this,socketin, content_flag)).start();
	}

	public synchronized void middlethread(Socket socketother) {
		MiddleThreadflag=1;
	    // MiddleThread's own run does the relaying, with socketin as the source and socketother as
	    // the destination.
	    new Thread(new MiddleThread(this,socketin,socketother)).start();
	}

	public synchronized void stop() {
		// Closing the socket makes a worker blocked in a read fail with a socket error instead of
		// waiting out its timeout.
		close_socket(socketin, isall, osall);
		allstopflag = 1;
	}
	
	public synchronized void stopMiddleThread() {
		// Clears the loop flag first, then closes the source socket so that a MiddleThread blocked
		// in a read wakes with an error.
		MiddleThreadflag=0;
		close_socket(socketin,isall,osall);
	}

	// 供内部调用的代码区
	final void writeFile(String str) {
	}

	/**
	 * Closes the input stream, output stream and socket in that order, skipping nulls; the first
	 * exception is printed, and the remaining closes are skipped.
	 */
	final void close_socket(Socket s, BufferedInputStream is,
			BufferedOutputStream os) {
		try {
			if (is != null) {
				System.out.println("is isnot null");
				is.close();
			}
			if (os != null) {
				System.out.println("os isnot null");
				os.close();
			}
			if (s != null) {
				System.out.println("s isnot null");
				s.close();
			}
			System.out.println("获得数据线程：释放结束");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static String fromEncodedUnicode(char[] dataBuffer, int start,
			int len) {
		char[] convtBuffer = new char[len];
		int aChar;
		int out = 0;
		int end = start + len;
		while (start < end) {
			aChar = dataBuffer[start++];
			if (aChar == '\\') {
				aChar = dataBuffer[start++];
				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = dataBuffer[start++];
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
					}
					convtBuffer[out++] = (char) value;
				} else {
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					convtBuffer[out++] = (char) aChar;
				}
			} else {
				convtBuffer[out++] = (char) aChar;
			}
		}

		// out stays at or below len, because each escape takes at least two input chars for one
		// output char.
		return new String(convtBuffer, 0, out);
	}
}

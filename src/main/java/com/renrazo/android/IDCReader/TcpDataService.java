/*
 * Holds one TCP client connection and the state shared with the receiver threads that read from
 * it. Connect replaces any earlier connection and resets the flags. Sent writes on it, and
 * receive, receivebyte and receivebackint read replies with their own timeouts. The rev* methods
 * and middlethread start FileThread, BmpThread, ClientThread or MiddleThread on the same socket;
 * these fill byterecvmessage, byterecvbmp and recvmessage and report through readfileflag and
 * readbmpflag. Stop and stopMiddleThread close the connection to end them, and fromEncodedUnicode
 * is a separate static helper.
 */
package com.renrazo.android.IDCReader;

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
	private SharedPreferences systemPreference;
	private Charset charset = Charset.forName("UTF-8");
	private Charset charset2 = Charset.forName("ASCII"); 
	private Selector selector = null;

	private BroadcastReceiver receiver;
	public String recvmessage = "";
	/**
	 * Text bytes from FileThread go here; copies stop at its 1,024 bytes and the excess is
	 * dropped.
	 */
	public byte[] byterecvmessage = new byte[1024];
	/**
	 * Raw bytes from FileThread or BmpThread, up to 20 × 2,048 = 40,960 bytes; further bytes are
	 * dropped.
	 */
	public byte[] byterecvbmp = new byte[20*2048];
	public String recvfilename;
	/**
	 * Set to 1 by stop and back to 0 only by connect; FileThread and BmpThread check it before
	 * each read.
	 */
	volatile int allstopflag = 0;
	private Socket socketin = null;
	private BufferedInputStream isall = null;
	private BufferedOutputStream osall = null;
	
	SocketAddress remoteAddr;
	

	public TcpDataService(Context context) {

	}

	/**
	 * Returns 1 when connected and 0 on failure; the connect call waits at most 2,000 ms, and
	 * recvmessage and the two byte buffers are not cleared.
	 */
	public synchronized int connect(String server_ip, int server_port) {
		try {
			Log.e("ERROR", "Socket connecting, IP:" + server_ip + ", port:"
					+ server_port);


			// close_socket does nothing for null arguments, so this also works before the first
			// connection.
			close_socket(socketin, isall, osall);
			isall = null;
			osall = null;
			
			readfileflag = 0;
			readbmpflag = 0;

			allstopflag = 0;
			
			socketin = new Socket();
			remoteAddr = new InetSocketAddress(server_ip, server_port);
			socketin.connect(remoteAddr, 2000);

			isall = new BufferedInputStream(socketin.getInputStream());
			osall = new BufferedOutputStream(socketin.getOutputStream());
			return 1;

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("ERROR", "Socket connect failure.");
			// By this point isall and osall are null unless the failure came after getInputStream,
			// so usually only the socket itself is closed.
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

			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return 0;
		}

	}

	/**
	 * Writes messageleth bytes and flushes; returns -1 if the write throws and 0 otherwise,
	 * including when no connection has been made.
	 */
	public synchronized int sent(byte[] sendmessage, int messageleth) {

		try {
			if (osall != null) {
				osall.write(sendmessage, 0, messageleth);
				osall.flush();
				Log.e("Test", "Pass tcp send Here 31.");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;

	}

	/**
	 * Reads up to expectedlength bytes in at most three reads of up to 2 s each. It stops early
	 * once byte 0 of the reply is 2. On end of stream or any error byte 0 of the result becomes
	 * -1, so a caller cannot tell a failure from a reply whose first byte is 0xFF.
	 */
	public synchronized byte[] receive(int expectedlength) {
		int TimeoutReceiveTimes = 3;
		int templen = 0;
		int revlen = 0;
		int j;
		byte[] temp = new byte[expectedlength];
		byte[] returnarray = new byte[expectedlength];

		try {
			for (j = 0; j < TimeoutReceiveTimes; j++) {
				if (isall != null) {
					socketin.setSoTimeout(2000);
					// Each read fills temp from index 0 with at most the bytes still missing, and
					// the loop below appends them at templen: for expectedlength 10, a first read
					// of 4 leaves room for 6 in the next.
					revlen = isall.read(temp, 0, expectedlength - templen);
					if (revlen < 0) {
						returnarray[0] = -1;
						break;
					}

					for (int i = 0; i < revlen; i++) {
						returnarray[i + templen] = temp[i];
					}

					templen += revlen;

					if (templen >= expectedlength || returnarray[0] == 2) {
						break;
					}
				}	
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			writeFile("receive socket error:" + e.getStackTrace().toString());
			returnarray[0] = -1;
		} catch (NegativeArraySizeException e) {
			e.printStackTrace();
			writeFile("receive socket error:" + e.getStackTrace().toString());
			returnarray[0] = -1;
		} catch (IOException e) {
			e.printStackTrace();
			writeFile("receive socket error:" + e.getStackTrace().toString());
			returnarray[0] = -1;
		} catch (Exception e) {
			e.printStackTrace();
			writeFile("receive socket error:" + e.getStackTrace().toString());
			returnarray[0] = -1;
		}

		return returnarray;
	}
	
	/**
	 * Makes one read of up to expectedarray.length bytes with a 2 s timeout and returns the count;
	 * end of stream or any exception gives -1, and no connection gives 0.
	 */
	public synchronized int receivebyte(byte[] expectedarray) {
		int templen = 0;

		try {

			if (isall != null) {
				socketin.setSoTimeout(2000);
				templen = isall.read(expectedarray);
		 
			}	

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			templen=-1;
		} catch (NegativeArraySizeException e) {
			e.printStackTrace();
			templen=-1;
		} catch (IOException e) {
			e.printStackTrace();
			templen=-1;
		} catch (Exception e) {
			e.printStackTrace();
			templen=-1;
		}

		return templen;
	}
	
	
	
	/**
	 * Reads up to expectedlength bytes into expectedarray in at most three reads of up to 8 s,
	 * stopping early once byte 0 is 2, and returns the count stored. End of stream returns the
	 * count so far, any exception -1 and no connection 0. A too-short expectedarray makes the copy
	 * throw, giving -1.
	 */
	public synchronized int receivebackint(byte[] expectedarray,int expectedlength) {
		
		// Accepts only 1 to 3,000 bytes; anything else returns -1 without reading.
		if (expectedlength <= 0 || expectedlength > 3000) {
			return -1;
		}
		int TimeoutReceiveTimes = 3;
		int templen = 0;
		int revlen = 0;
		int j;
		byte[] temp = new byte[expectedlength];

		try {
			for (j = 0; j < TimeoutReceiveTimes; j++) {
				writeFile("receive socket pass receivebackint 1 lenth="
						+ expectedlength);
				if (isall != null) {
					
					writeFile("receive socket pass  receivebackint 2");
					socketin.setSoTimeout(8000);
					writeFile("receive socket pass receivebackint 3");
					revlen = isall.read(temp, 0, expectedlength - templen);
					if (revlen < 0) break;
					
					writeFile("receive socket pass receivebackint 3 revlen="
							+ revlen);
					writeFile("receive socket pass receivebackint 3 templen="
							+ templen);
					for (int i = 0; i < revlen; i++) {
						expectedarray[i + templen] = temp[i];
					}
					
					writeFile("receive socket pass receivebackint 4.0");
					templen += revlen;
					writeFile("receive socket pass receivebackint 4.1");
					if (templen >= expectedlength || expectedarray[0] == 2) {
						break;
					}
					writeFile("receive socket pass receivebackint 4.2");
				}
				 writeFile("receive socket pass receivebackint 5");
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			writeFile("receive socket receivebackint error:"
					+ e.getStackTrace().toString());
			temp[0] = -1;
			return -1;
		} catch (NegativeArraySizeException e) {
			e.printStackTrace();
			writeFile("receive socket receivebackint error:"
					+ e.getStackTrace().toString());
			temp[0] = -1;
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			writeFile("receive socket receivebackint error:"
					+ e.getStackTrace().toString());
			temp[0] = -1;
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			writeFile("receive socket error:" + e.getStackTrace().toString());
			temp[0] = -1;
			return -1;
		}

		return templen;
	}
	
	
	


	public synchronized void revthread() {
		// ClientThread's run body is empty, so the started thread returns at once.
		Runnable runnable = new ClientThread(this, socketin);
		
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * readfileflag is 0 after connect, 1 after a FileThread timeout and 2 after end of stream or a
	 * socket error; readbmpflag becomes 1 when BmpThread ends on stop, end of stream, timeout or
	 * error.
	 */
	public volatile int readfileflag = 0;
	public volatile int readbmpflag = 0;

	public synchronized void revfilethread(int content_flag) {
		// FileThread starts its own reading thread in its constructor; starting this wrapper runs
		// FileThread's inherited run, which does nothing because it has no target.
		Runnable runnable = new FileThread(this, socketin, content_flag);
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	public synchronized void revbmpthread(int content_flag) {
		Runnable runnable = new BmpThread(this, socketin, content_flag);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	volatile int MiddleThreadflag = 1;

	public synchronized void middlethread(Socket socketother) {

		// Set before the thread starts so a 0 left by stopMiddleThread does not end the new relay
		// at once.
		MiddleThreadflag = 1;
		Runnable runnable = new MiddleThread(this, socketin, socketother);
		Thread thread = new Thread(runnable);
		thread.start();

	}

	public synchronized void stop() {

		// Closing the socket also fails reads blocked in the receiver threads, so they exit
		// without waiting for their 10 s timeout.
		close_socket(socketin, isall, osall);
		allstopflag = 1;

	}

	public synchronized void stopMiddleThread() {

		MiddleThreadflag = 0;
		close_socket(socketin, isall, osall);
	}

	final void close_socket(Socket s, BufferedInputStream is,
			BufferedOutputStream os) {
		// Closes input, output, then the socket, skipping nulls; one try covers all three, so an
		// exception from one close skips the rest and is only printed.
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
	
	
	// Debug trace hook; does nothing.
	void writeFile(String str) {
	}
	
	
	  /**
     * Converts the \\uxxxx escape sequences in the given range of characters to the
     * characters they stand for; \\t, \\r, \\n and \\f are turned into their control
     * characters, any other escaped character is kept as it is.
     *
     * @param unicode  the characters to convert
     * @param off      index of the first character to convert
     * @param len      number of characters to convert
     *
     * @return  the converted string
     *
     * @throws   IllegalArgumentException  if a \\uxxxx sequence is malformed
     */
    public static String fromEncodedUnicode(char[] unicode, int off, int len) {
        char hex[] = new char[len];
        char aChar;
        char aChar1;
        int  value;
        int j=0;
        // off itself advances as the cursor and i holds the end index, so each pass consumes one
        // plain character or one whole escape.
        for(int i=off+len; off<i; ){
            aChar=unicode[off++];
            if(aChar=='\\'){
                aChar=unicode[off++];
                if(aChar=='u'){
                    value=0;
                    for(int k=0; k<4; k++){
                        aChar1=unicode[off++];
                        switch( aChar1 ){
                            case '0' :
                            case '1' :
                            case '2' :
                            case '3' :
                            case '4' :
                            case '5' :
                            case '6' :
                            case '7' :
                            case '8' :
                            case '9' :
                                value=(value<<4)+aChar1-'0';
                                break;
                            case 'A' :
                            case 'B' :
                            case 'C' :
                            case 'D' :
                            case 'E' :
                            case 'F' :
                                value=(value<<4)+10+aChar1-'A';
                                break;
                            case 'a' :
                            case 'b' :
                            case 'c' :
                            case 'd' :
                            case 'e' :
                            case 'f' :
                                value=(value<<4)+10+aChar1-'a';
                                break;
                            default:
                            	throw new IllegalArgumentException( "Malformed \\uxxxx encoding.");
                        }
                    }
                    hex[j++] = (char)value;
                }else{
                    // After a backslash only t, r, n and f are mapped; any other character, such
                    // as a second backslash, is kept alone, so an escaped backslash yields a
                    // single backslash.
                    if(aChar=='t') aChar='\t';
                    else if(aChar=='r') aChar='\r';
                    else if(aChar=='n') aChar='\n';
                    else if(aChar=='f') aChar='\f';
                    hex[j++]=aChar;
                }
            }else{
                hex[j++]=aChar;
            }
        }

        return new String(hex, 0, j);
    }
}

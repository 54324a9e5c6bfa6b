/*
 * Opens buffered input and output streams over a given socket and keeps them with the owning
 * service. If the streams cannot be obtained, the exception is printed and the stream fields stay
 * null. Running the thread performs no reading or writing.
 */
package solsatec.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

class ClientThread  extends Thread {
	private Socket socket = null;
	private BufferedInputStream is = null;
	private BufferedOutputStream os = null;
	private int sendmessageflag = 0;
	private int syn_flag = 0;
	private int	flag = 1;
	final TcpDataService service;

	public ClientThread(TcpDataService thisservice,Socket s) {
		service = thisservice;
		flag = 1;
		socket = s;
		try {
			is = new BufferedInputStream(socket.getInputStream());
			os = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
	}
}

/*
 * STAND-IN for the card-decoding server, which can't be had. It listens on a loopback port, sends
 * each connection one status byte (0 unless its caller sets another) and holds the connection
 * until the client closes it. It decodes nothing.
 */
package solsatec.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CardServer implements Runnable
{
	private final ServerSocket server;
	private volatile int status = 0;

	/** Listens on the given loopback port, or on a free one for 0. */
	public CardServer(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "CardServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** The status byte sent to each new connection. */
	public void setStatus(int s)
	{
		status = s;
	}

	public void close() throws IOException
	{
		server.close();
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try
			{
				final Socket client = server.accept();
				if (server.isClosed())
				{
					// an accept still blocked when close() ran may take one more connection
					client.close();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private void serve(Socket client)
	{
		try (Socket c = client)
		{
			c.getOutputStream().write(status);
			InputStream in = c.getInputStream();
			while (in.read() >= 0)
			{
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

package solsatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Both versions of TcpDataService, each against a loopback peer. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TcpDataServiceTest
{
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> versions()
	{
		// Both classes are reached only by name, since they share method names but no type.
		return Arrays.asList(new Object[][] {
			{ "solsatec.util.TcpDataService" }, { "com.renrazo.android.IDCReader.TcpDataService" } });
	}

	final String version;
	final InetAddress loopback = InetAddress.getLoopbackAddress();
	ServerSocket listener;
	Object service;
	Socket peer;

	public TcpDataServiceTest(String version)
	{
		this.version = version;
	}

	Object call(String name, Object... args) throws Exception
	{
		for (Method m : service.getClass().getMethods())
		{
			// This takes the first public method with that name. getMethods has no fixed order, so
			// called names must not be overloaded.
			if (m.getName().equals(name)) return m.invoke(service, args);
		}
		throw new NoSuchMethodException(name);
	}

	<T> T field(String name)
	{
		return ReflectionHelpers.getField(service, name);
	}

	@Before
	public void setUp() throws Exception
	{
		listener = new ServerSocket(0, 50, loopback);
		service = Class.forName(version).getConstructor(Context.class).newInstance(RuntimeEnvironment.getApplication());
		// connect gives 1 on success and 0 when refused.
		assertEquals(1, call("connect", "127.0.0.1", listener.getLocalPort()));
		peer = listener.accept();
		peer.setSoTimeout(5000);
	}

	@After
	public void tearDown() throws IOException
	{
		peer.close();
		listener.close();
	}

	static byte[] readFully(Socket s, int n) throws IOException
	{
		byte[] b = new byte[n];
		new DataInputStream(s.getInputStream()).readFully(b);
		return b;
	}

	/** Writes the pieces 100 ms apart from another thread, then closes the peer if asked. */
	void send(final boolean close, final byte[]... pieces)
	{
		new Thread() {
			public void run() {
				try {
					for (byte[] piece : pieces) {
						// The 100 ms gaps make each piece arrive as a separate read.
						Thread.sleep(100);
						peer.getOutputStream().write(piece);
					}
					if (close) peer.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
	}

	void awaitNonZero(String flag) throws InterruptedException
	{
		// This waits at most 500 × 10 ms = 5 s.
		for (int i = 0; i < 500 && (Integer) field(flag) == 0; i++) Thread.sleep(10);
	}

	@Test
	public void connectAndSent() throws Exception
	{
		// Only the first n bytes are sent. A result of 0 means success, and -1 comes after stop.
		assertEquals(0, call("sent", new byte[] { 7, 8, 9, 10 }, 3));
		assertArrayEquals(new byte[] { 7, 8, 9 }, readFully(peer, 3));

		ServerSocket closed = new ServerSocket(0, 50, loopback);
		closed.close();
		assertEquals(0, call("connect", "127.0.0.1", closed.getLocalPort()));
	}

	@Test
	public void receiveReadsTheReplyOrMarksItFailed() throws Exception
	{
		send(false, new byte[] { 1, 2, 3, 4, 5 });
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, (byte[]) call("receive", 5));

		send(false, new byte[] { 2, 9 });
		// For a short reply, the missing bytes stay 0.
		assertArrayEquals(new byte[] { 2, 9, 0, 0 }, (byte[]) call("receive", 4));

		// With no reply at all, the first byte is -1.
		assertEquals(-1, ((byte[]) call("receive", 4))[0]);

		send(true, new byte[] { 1, 2, 3 });
		// When the peer closes, the first byte becomes -1 but the received bytes after it are
		// kept.
		assertArrayEquals(new byte[] { -1, 2, 3, 0, 0 }, (byte[]) call("receive", 5));
	}

	@Test
	public void receiveStopsAtTheExpectedLengthWhenPiecesRunPastIt() throws Exception
	{
		byte[] piece = { 1, 2, 3, 4 };
		send(false, piece, piece, piece);
		// 12 bytes come but 10 are taken. The leftover 3, 4 lead the next read.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 1, 2, 3, 4, 1, 2 }, (byte[]) call("receive", 10));

		send(false, piece, piece);
		byte[] buffer = new byte[8];
		assertEquals(8, call("receivebackint", buffer, 8));
		assertArrayEquals(new byte[] { 3, 4, 1, 2, 3, 4, 1, 2 }, buffer);
	}

	@Test
	public void receivebackintStopsAtEndOfStreamWithWhatCame() throws Exception
	{
		send(true, new byte[] { 1, 2, 3, 4, 5 });
		// At end of stream the count received so far, 5, is returned.
		assertEquals(5, call("receivebackint", new byte[10], 10));
	}

	@Test
	public void receivebyteAndReceivebackintBounds() throws Exception
	{
		send(false, new byte[] { 4, 5, 6 });
		byte[] buffer = new byte[8];
		assertEquals(3, call("receivebyte", buffer));
		assertEquals(6, buffer[2]);

		// A length of 0 or 3001 is refused with -1.
		assertEquals(-1, call("receivebackint", new byte[10], 0));
		assertEquals(-1, call("receivebackint", new byte[4000], 3001));
	}

	@Test
	public void revfilethreadKeepsTheWholeTextUntilTheEnd() throws Exception
	{
		byte[] text = "姓名：张三 地址：北京".getBytes(StandardCharsets.UTF_16LE);
		call("revfilethread", 1);
		// The cuts at bytes 5 and 14 split UTF-16 characters, so the text decodes whole only if
		// all bytes are joined first. readfileflag is 2 once this is done.
		send(true, Arrays.copyOfRange(text, 0, 5), Arrays.copyOfRange(text, 5, 14), Arrays.copyOfRange(text, 14, text.length));
		awaitNonZero("readfileflag");
		assertEquals(2, (int) field("readfileflag"));
		assertEquals("姓名：张三 地址：北京", field("recvmessage"));
		assertArrayEquals(text, Arrays.copyOf((byte[]) field("byterecvmessage"), text.length));
	}

	@Test
	public void revbmpthreadCollectsTheBitmap() throws Exception
	{
		call("revbmpthread", 2);
		// 0x42 0x4D is the "BM" start of a BMP file, and readbmpflag becomes 1.
		send(true, new byte[] { 0x42, 0x4D }, new byte[] { 1, 2 });
		awaitNonZero("readbmpflag");
		assertEquals(1, (int) field("readbmpflag"));
		assertArrayEquals(new byte[] { 0x42, 0x4D, 1, 2, 0 }, Arrays.copyOf((byte[]) field("byterecvbmp"), 5));
	}

	/** Starts middlethread towards another loopback connection and returns that connection's peer. */
	Socket relay() throws Exception
	{
		try (ServerSocket otherListener = new ServerSocket(0, 50, loopback))
		{
			call("middlethread", new Socket(loopback, otherListener.getLocalPort()));
			Socket otherPeer = otherListener.accept();
			otherPeer.setSoTimeout(5000);
			return otherPeer;
		}
	}

	@Test
	public void middlethreadRelaysEachFrameKind() throws Exception
	{
		Socket otherPeer = relay();
		OutputStream out = peer.getOutputStream();
		// Frames are framed by kind: 2 bytes starting with 0, 19 bytes with second byte 1, and 65
		// bytes starting with 1. After the last kind, both connections close.
		out.write(new byte[] { 0, 3 });
		assertArrayEquals(new byte[] { 0, 3 }, readFully(otherPeer, 2));

		byte[] status = new byte[19];
		status[1] = 1;
		status[18] = 77;
		out.write(status);
		assertArrayEquals(status, readFully(otherPeer, 19));

		byte[] last = new byte[65];
		last[0] = 1;
		last[64] = 55;
		out.write(last);
		assertArrayEquals(last, readFully(otherPeer, 65));
		assertEquals(-1, otherPeer.getInputStream().read());
		assertEquals(-1, peer.getInputStream().read());
		otherPeer.close();
	}

	@Test
	public void stopsCloseTheConnection() throws Exception
	{
		Socket otherPeer = relay();
		// stopMiddleThread closes both relayed connections, and stop closes the connect socket.
		call("stopMiddleThread");
		assertEquals(-1, peer.getInputStream().read());
		assertEquals(-1, otherPeer.getInputStream().read());
		otherPeer.close();

		call("connect", "127.0.0.1", listener.getLocalPort());
		Socket second = listener.accept();
		second.setSoTimeout(5000);
		call("stop");
		assertEquals(-1, second.getInputStream().read());
		assertEquals(-1, call("sent", new byte[] { 1 }, 1));
		second.close();
	}

	@Test
	public void fromEncodedUnicodeTurnsEscapesIntoCharacters() throws Exception
	{
		char[] encoded = "x\\u4E2d\\tb\\q".toCharArray();
		// Offset 1 skips the "x". Hex digits may be any case, \t is a tab, and an unknown escape
		// such as \q gives the letter itself.
		assertEquals("\u4e2d\tbq", call("fromEncodedUnicode", encoded, 1, encoded.length - 1));
		try
		{
			char[] malformed = "\\u12G4".toCharArray();
			call("fromEncodedUnicode", malformed, 0, malformed.length);
			throw new AssertionError("malformed escape accepted");
		}
		catch (InvocationTargetException e)
		{
			// invoke wraps the thrown exception, so its cause is checked.
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}
}

package solsatec.bluetooth.YSBluetoothCardReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import solsatec.stub.CardServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest
{
	static final String MAC = "00:11:22:33:44:55";

	final List<Message> messages = new ArrayList<Message>();
	CardServer server;
	BluetoothReader reader;
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/** The reader's answer for one card: 0x01, five header bytes, then 256 bytes of UTF-16LE text. */
	static byte[] cardAnswer()
	{
		// Fixed widths of 15+1+2+8+35+18+15+8+8+18 = 128 characters give exactly 256 UTF-16LE
		// bytes, so the answer is 6 + 256 = 262 bytes.
		String text = String.format("%-15s%s%s%s%-35s%s%-15s%s%s%-18s", "张三", "1", "01", "19800101",
				"北京市东城区1号", "11010119800101001X", "北京市公安局", "20100101", "20300101", "");
		byte[] t = text.getBytes(StandardCharsets.UTF_16LE);
		byte[] answer = new byte[6 + t.length];
		answer[0] = 0x01;
		System.arraycopy(t, 0, answer, 6, t.length);
		return answer;
	}

	@Before
	public void setUp() throws IOException
	{
		server = new CardServer(0);
		reader = new BluetoothReader(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				// The looper recycles m once handleMessage returns, so a copy is kept.
				messages.add(Message.obtain(m));
			}
		}, RuntimeEnvironment.getApplication());
		// Bluetooth must be on before registerBlueCard, which returns false otherwise.
		shadowOf(adapter).setEnabled(true);
		reader.setTheServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() throws IOException
	{
		server.close();
	}

	void feed(byte[] answer) throws IOException
	{
		// btSocket exists only after registerBlueCard, so feed is called after registering.
		BluetoothSocket socket = ReflectionHelpers.getField(reader, "btSocket");
		shadowOf(socket).getInputStreamFeeder().write(answer);
	}

	/** Registers, feeds the reader's answer, reads with readCardnew and returns the messages' kinds. */
	List<Integer> readCardnew(byte[] answer) throws IOException
	{
		assertTrue(reader.registerBlueCard(MAC));
		if (answer != null) feed(answer);
		reader.readCardnew();
		// Posted messages reach the handler only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> whats = new ArrayList<Integer>();
		for (Message m : messages)
		{
			// Progress messages are left out so the lists compare only the outcome kinds.
			if (m.what != 20000002) whats.add(m.what);
		}
		return whats;
	}

	Message last()
	{
		return messages.get(messages.size() - 1);
	}

	@Test
	public void readCardnewPostsTheCardAndItsPhoto() throws IOException
	{
		assertEquals(List.of(10000001, 30000003, 40000004), readCardnew(cardAnswer()));
		Message progress = messages.get(messages.size() - 3);
		assertEquals(20000002, progress.what);
		assertEquals(100, progress.arg1);
		// The card keeps the raw text, with padding ("19800101"), while the reader's getters
		// reformat it ("1980年01月01日").
		IdentityCard card = (IdentityCard) messages.get(messages.size() - 2).obj;
		assertEquals("张三", card.name.trim());
		assertEquals("男", card.sex);
		assertEquals("汉", card.ethnicity);
		assertEquals("19800101", card.birth);
		assertEquals("北京市东城区1号", card.address.trim());
		assertEquals("11010119800101001X", card.cardNo);
		assertEquals("北京市公安局", card.authority.trim());
		assertEquals("20100101-20300101", card.period);
		// The photo bytes total 40960.
		assertEquals(39580 + 1380, ((byte[]) last().obj).length);

		assertEquals("张三", reader.Name().trim());
		assertEquals("男", reader.SexL());
		assertEquals("汉", reader.NationL());
		assertEquals("1980年01月01日", reader.BornL());
		assertEquals("北京市东城区1号", reader.Address().trim());
		assertEquals("11010119800101001X", reader.CardNo());
		assertEquals("北京市公安局", reader.Police().trim());
		assertEquals("2010.01.01-2030.01.01", reader.ActivityL());
	}

	@Test
	public void readCardnewReportsEachFailure() throws IOException
	{
		// Each failure ends with 90000009, with its code in arg1: server status -8 gives -12, no
		// fed answer gives -7, and no server gives -11.
		server.setStatus(-8);
		reader.setprocessflag(0);
		assertEquals(List.of(10000001, 90000009), readCardnew(cardAnswer()));
		// No progress message comes before this failure.
		assertEquals(2, messages.size());
		assertEquals(-12, last().arg1);

		server.setStatus(0);
		readCardnew(null);
		assertEquals(-7, last().arg1);

		server.close();
		readCardnew(cardAnswer());
		assertEquals(-11, last().arg1);
	}

	@Test
	public void readCardnewGoesThroughTheServicePort() throws IOException
	{
		// the status k sends the read to assignport + 100 + k
		CardServer service = null;
		int status = -1;
		for (; service == null && status >= -128; status--)
		{
			try
			{
				// -8 is skipped because that status makes the read fail with -12.
				if (status != -8) service = new CardServer(server.getPort() + 100 + status);
			}
			catch (IOException e)
			{
			}
		}
		// The loop decrements once more after the successful bind, so 1 is added back.
		server.setStatus(status + 1);
		try
		{
			assertEquals(List.of(10000001, 30000003, 40000004), readCardnew(cardAnswer()));
		}
		finally
		{
			service.close();
		}
	}

	@Test
	public void readCardRunsTheSecureRead() throws IOException
	{
		assertTrue(reader.registerBlueCard(MAC));
		feed(cardAnswer());
		reader.readCard(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40000004, last().what);
		assertEquals("11010119800101001X", reader.CardNo());
	}

	@Test
	public void btReadCard1ReadsWithItsOwnLink() throws Exception
	{
		reader.setmac(MAC);
		Thread cardReader = new Thread() {
			public void run() {
				try {
					while (ReflectionHelpers.getField(reader, "btSocket") == null) Thread.sleep(10);
					feed(cardAnswer());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		cardReader.start();
		// 90 means a card was read; with Bluetooth off the result is 41.
		assertEquals(90, reader.BtReadCard1(adapter, 1));
		cardReader.join();
		assertEquals("北京市公安局", reader.Police().trim());

		shadowOf(adapter).setEnabled(false);
		assertEquals(41, reader.BtReadCard1(adapter, 1));
	}

	@Test
	public void registerBlueCardFailsWithBluetoothOff()
	{
		assertTrue(reader.registerBlueCard(MAC));
		shadowOf(adapter).setEnabled(false);
		assertFalse(reader.registerBlueCard(MAC));
	}

	@Test
	public void readCardactDNGivesTheReadersCode() throws IOException
	{
		assertTrue(reader.registerBlueCard(MAC));
		byte[] answer = new byte[56];
		answer[0] = 0x11;
		// The code bytes sit at offsets 21 to 36 and come back as spaced uppercase hex.
		for (int i = 0; i < 16; i++) answer[21 + i] = (byte) (0xA0 + i);
		feed(answer);
		assertEquals(90, reader.ReadCardactDN());
		assertEquals("A0 A1 A2 A3 A4 A5 A6 A7 A8 A9 AA AB AC AD AE AF", reader.DNcode());

		// With nothing fed, and again after closeall, the result is 41.
		assertEquals(41, reader.ReadCardactDN());

		reader.closeall();
		assertEquals(41, reader.ReadCardactDN());
	}

	@Test
	public void btReadDeviceGivesTheReadersAnswerToTheSecureRead() throws IOException
	{
		assertTrue(reader.registerBlueCard(MAC));
		byte[] answer = { (byte) 0xAA, 0x5E, 1, 0, 0, 2, 7, 9 };
		feed(answer);
		byte[] read = ReflectionHelpers.callInstanceMethod(reader, "BTReadDevice",
				ReflectionHelpers.ClassParameter.from(byte[].class, new byte[5]));
		// The returned buffer may be longer than the answer, so only its start is compared.
		assertArrayEquals(answer, Arrays.copyOf(read, answer.length));
	}

	@Test
	public void getIPResolvesAHostName()
	{
		assertEquals("127.0.0.1", reader.getIP("localhost"));
	}

	@Test
	public void codeTablesAndTextHelpers()
	{
		// Every byte gets a leading space, so the string starts with one.
		assertEquals(" 01 AB", BluetoothReader.printHexString(new byte[] { 1, (byte) 0xAB }));
		// The bytes are big-endian, most significant first.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, BluetoothReader.intToByteArray1(0x01020304));
		assertTrue(BluetoothReader.isChinese('中'));
		assertFalse(BluetoothReader.isChinese('A'));
		assertTrue(BluetoothReader.isNumber('7'));
		assertFalse(BluetoothReader.isNumber('x'));
		assertNull(reader.Bytes2Bimap(new byte[0]));

		assertEquals("女", BluetoothReader.getSex("2"));
		assertEquals(2, BluetoothReader.getSexint("2"));
		// Unknown codes give "未知" or "未定义", and 0 from the int variants.
		assertEquals("未知", BluetoothReader.getSex("5"));
		assertEquals(0, BluetoothReader.getSexint("5"));
		assertEquals("蒙古", BluetoothReader.getMinZu("02"));
		assertEquals(2, BluetoothReader.getMinZuint("02"));
		assertEquals("未定义", BluetoothReader.getMinZu("99"));
		assertEquals(0, BluetoothReader.getMinZuint("99"));
	}
}

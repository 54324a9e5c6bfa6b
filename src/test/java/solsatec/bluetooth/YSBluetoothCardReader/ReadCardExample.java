package solsatec.bluetooth.YSBluetoothCardReader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import solsatec.stub.CardServer;

/**
 * An app reading one card: mvn test -Dtest=ReadCardExample. The server and the card reader are
 * the stand-ins named in the README; this example plays the reader by feeding one card's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample
{
	@Test
	public void readOneCard() throws Exception
	{
		CardServer server = new CardServer(0);
		BluetoothReader reader = new BluetoothReader(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				System.out.println("message " + m.what + " arg1=" + m.arg1
						+ (m.obj instanceof IdentityCard ? " card " + ((IdentityCard) m.obj).cardNo : ""));
			}
		}, RuntimeEnvironment.getApplication());
		// Bluetooth must be on, or registerBlueCard fails and no btSocket exists.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		reader.setTheServer("127.0.0.1", server.getPort());
		reader.registerBlueCard("00:11:22:33:44:55");

		BluetoothSocket socket = ReflectionHelpers.getField(reader, "btSocket");
		// The card's answer is queued before readCardnew so that its read finds it.
		shadowOf(socket).getInputStreamFeeder().write(BluetoothReaderTest.cardAnswer());
		reader.readCardnew();
		// The handler prints nothing until the main looper runs the posted messages.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("name: " + reader.Name().trim());
		System.out.println("sex: " + reader.SexL());
		System.out.println("nation: " + reader.NationL());
		System.out.println("born: " + reader.BornL());
		System.out.println("address: " + reader.Address().trim());
		System.out.println("number: " + reader.CardNo());
		System.out.println("authority: " + reader.Police().trim());
		System.out.println("valid: " + reader.ActivityL());
		server.close();
	}
}

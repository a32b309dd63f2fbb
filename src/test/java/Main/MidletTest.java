package Main;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.SmsMessage;

/**
 * Starts the MIDlet in MicroEmulator, headless in this JVM, from its descriptor and with the SMS
 * network's stand-in, once for each test class (each class runs in a JVM of its own).
 */
public abstract class MidletTest {

	/** The number the stand-in gives this phone, the sender of every SMS the MIDlet receives. */
	static final String OWN_NUMBER = "5550100";

	protected static Main midlet;

	/** Every SMS the MIDlet sends, as the network delivers it to a listener of the tests' own. */
	static final Vector<Message> sent = new Vector<Message>();

	@BeforeClass
	public static void startMidlet() throws IOException {
		Headless.main(new String[] { "--rms", "memory", "--impl", "smsnetwork.SmsNetwork",
				"--appclassloader", "system", "--propertiesjad", System.getProperty("jad"), "Main.Main" });
		midlet = (Main) MIDletBridge.getCurrentMIDlet();
		MessageConnection network = (MessageConnection) Connector.open("sms://:" + midlet.smsPort);
		network.setMessageListener(new MessageListener() {
			public void notifyIncomingMessage(MessageConnection connection) {
				try {
					sent.addElement(connection.receive());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Presses a command on the current screen, as the phone does. */
	protected static void press(Command c) {
		midlet.commandAction(c, current());
	}

	/** New SMS, then the address and text typed into its fields. */
	static void compose(String address, String text) {
		press(midlet.NewSMSCommand);
		midlet.addressField.setString(address);
		midlet.messageField.setString(text);
	}

	/**
	 * Presses a send command and waits until the SMS is out, counted in the statistics and back in
	 * the inbox, and the receiver has had time to show its alert.
	 */
	static void sendAndReceive(Command send, final String text) throws Exception {
		final int before = sent.size();
		final int parts = Main.Stats_Store.getStats().rawParts;
		press(send);
		waitFor("the SMS sent and in the inbox", () -> sent.size() > before && inboxIndex(text) >= 0
				&& Main.Stats_Store.getStats().rawParts > parts);
		Thread.sleep(200);
	}

	static void send(String address, String text) throws Exception {
		compose(address, text);
		sendAndReceive(midlet.SendSMSCommand, text);
	}

	/** Where the inbox lists the SMS from this phone with the text, or -1. */
	static int inboxIndex(String text) {
		return inboxIndex(text, false);
	}

	/** Where the inbox lists the SMS from this phone with the text, or with a prefix of it, or -1. */
	static int inboxIndex(String text, boolean prefix) {
		SmsMessage[] all = Main.SMS_Store.readAll();
		for (int i = 0; all != null && i < all.length; i++) {
			if ((prefix ? all[i].body.startsWith(text) : all[i].body.equals(text)) && all[i].address.equals(OWN_NUMBER)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits up to ten seconds for what the MIDlet does on its own threads. */
	protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The screen shown once the display has handled every change asked of it so far. */
	protected static Displayable current() {
		final CountDownLatch handled = new CountDownLatch(1);
		midlet.display.callSerially(new Runnable() {
			public void run() {
				handled.countDown();
			}
		});
		try {
			handled.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return midlet.display.getCurrent();
	}
}

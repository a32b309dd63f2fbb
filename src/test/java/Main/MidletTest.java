package Main;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless in this JVM, from its descriptor and with the SMS
 * network's stand-in, once for each test class (each class runs in a JVM of its own).
 */
public abstract class MidletTest {

	protected static Main midlet;

	@BeforeClass
	public static void startMidlet() {
		Headless.main(new String[] { "--rms", "memory", "--impl", "smsnetwork.SmsNetwork",
				"--appclassloader", "system", "--propertiesjad", System.getProperty("jad"), "Main.Main" });
		midlet = (Main) MIDletBridge.getCurrentMIDlet();
	}

	/** Presses a command on the current screen, as the phone does. */
	protected static void press(Command c) {
		midlet.commandAction(c, current());
	}

	/** The screen shown once the display has handled every change asked of it so far. */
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

	protected static Displayable current() {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		synchronized (done) {
			midlet.display.callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			while (!ran[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return midlet.display.getCurrent();
	}
}

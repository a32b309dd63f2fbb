package Main;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTest {

	static void assertEveryStoreClosed() {
		RecordStore[] stores = { Main.SMS_Store.store, Main.Stats_Store.store, Main.Lang_Store.store,
				Main.UndecodedSMS_Store.store, Main.Draft_Store.store };
		for (int i = 0; i < stores.length; i++) {
			try {
				stores[i].getNumRecords();
				fail("store " + i + " is still open");
			} catch (RecordStoreNotOpenException expected) {
			}
		}
	}

	@Test
	public void pauseAndDestroyCloseEveryStoreAndExitEndsTheMidlet() throws Exception {
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		phone.pauseApp();
		assertEveryStoreClosed();

		Main.SMS_Store.open();
		Main.Stats_Store.open();
		Main.Lang_Store.open();
		Main.UndecodedSMS_Store.open();
		Main.Draft_Store.open();
		midlet.destroyApp(true);
		assertEveryStoreClosed();

		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		press(midlet.Exit);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}

/*
 * Drives the MIDlet's lifecycle through MicroEmulator's MIDletAccess and checks the five record
 * stores. A pause closes every store, a resume opens them all again and keeps the saved language,
 * and destroyApp closes them. Exit then ends the MIDlet.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTest {

	static RecordStore[] stores() {
		return new RecordStore[] { Main.SMS_Store.store, Main.Stats_Store.store, Main.Lang_Store.store,
				Main.UndecodedSMS_Store.store, Main.Draft_Store.store };
	}

	static void assertEveryStoreClosed() {
		RecordStore[] stores = stores();
		for (int i = 0; i < stores.length; i++) {
			try {
				// On a closed store this throws RecordStoreNotOpenException, which is caught. If
				// the call returns, the store is open and the test fails.
				stores[i].getNumRecords();
				fail("store " + i + " is still open");
			} catch (RecordStoreNotOpenException expected) {
			}
		}
	}

	@Test
	public void pauseClosesEveryStoreResumeOpensThemDestroyClosesThemAndExitEndsTheMidlet() throws Exception {
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		phone.pauseApp();
		assertEveryStoreClosed();

		phone.startApp();
		assertSame(midlet.mainForm, current());
		RecordStore[] stores = stores();
		for (int i = 0; i < stores.length; i++) {
			// Each call succeeds only if startApp reopened that store.
			stores[i].getNumRecords();
		}
		press(midlet.Settings);
		// The language saved before the pause must still be selected after the resume.
		assertEquals("English", midlet.languageChoice.getString(midlet.languageChoice.getSelectedIndex()));

		midlet.destroyApp(true);
		assertEveryStoreClosed();

		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		press(midlet.Exit);
		// Exit must replace the MIDlet as the bridge's current one, so this check comes last in
		// the only test here.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}

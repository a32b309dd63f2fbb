/*
 * Covers the Pending SMS list. An SMS in a language the MIDlet cannot decode is kept there with
 * language id -1 and a notice in the inbox, and opening it gives an alert. One coded with the
 * English model and stored with id 1 is decoded into the inbox and leaves the list.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.ContextCompressor;
import unnamed.LanguageUtil;
import unnamed.UndecodedSms;

public class PendingTest extends MidletTest {

	/** Opens Pending SMS with the one in that language selected. */
	static UndecodedSms select(byte language) {
		// The list is expected to follow getAll's order, so index i selects record i.
		press(midlet.UndecSMSListCommand);
		UndecodedSms[] all = Main.UndecodedSMS_Store.getAll();
		for (int i = 0; i < all.length; i++) {
			if (all[i].languageId == language) {
				midlet.undecodedList.setSelectedIndex(i, true);
				return all[i];
			}
		}
		throw new AssertionError("nothing pending in language " + language);
	}

	@Test
	public void smsInAnUnknownLanguageIsKeptPendingAndCannotBeRestored() throws Exception {
		press(midlet.Settings);
		// Language index 1 is saved, so the MIDlet sends in that language. The receiving side
		// stores the SMS pending with language id -1.
		midlet.languageChoice.setSelectedIndex(1, true);
		press(midlet.SaveSettings);
		compose("12345", "Hallo, wie geht es dir? Ich bin in zwanzig Minuten zu Hause.");
		press(midlet.SendSMSCommand);
		waitFor("the pending SMS", () -> !Main.UndecodedSMS_Store.isEmpty());
		// The notice is matched by prefix because more text follows it.
		waitFor("the notice in the inbox", () -> inboxIndex("This SMS was encoded in a different language.", true) >= 0);
		Thread.sleep(200);

		UndecodedSms pending = select((byte) -1);
		assertEquals(OWN_NUMBER, pending.address);
		List list = midlet.undecodedList;
		assertSame(midlet.unreadableIcon, list.getImage(list.getSelectedIndex()));
		press(midlet.UndecInboxChoice);
		// Opening an entry in language -1 cannot restore it and shows this alert.
		assertEquals("Please download the newest version", ((Alert) current()).getString());
	}

	@Test
	public void smsInAKnownLanguageIsRestoredToTheInbox() throws Exception {
		// The SMS is coded outside the MIDlet with the English model and stored pending with id 1,
		// the id English uses.
		ContextCompressor english = ContextCompressor.create(LanguageUtil.modelPath("English"), Main.Compr_level,
				LanguageUtil.initHashTableSize());
		english.encode("Restored from the pending list.");
		Main.UndecodedSMS_Store.addUndecoded(OWN_NUMBER, (byte) 1, english.getCompressed());

		int id = select((byte) 1).recordId;
		press(midlet.UndecInboxChoice);
		assertEquals("SMS moved to the Inbox", ((Alert) current()).getString());
		assertTrue(inboxIndex("Restored from the pending list.") >= 0);
		UndecodedSms[] left = Main.UndecodedSMS_Store.getAll();
		for (int i = 0; i < left.length; i++) {
			// No pending record may keep the restored SMS's id.
			assertTrue(left[i].recordId != id);
		}
	}
}

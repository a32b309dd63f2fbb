/*
 * Checks the MIDlet's first state: the main form shown with a logo image and the eight main
 * commands, port 5000 from the descriptor, and an inbox holding only its placeholder.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Commands;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest extends MidletTest {

	@Test
	public void showsTheMainFormWithLogoAndCommands() {
		assertNotNull(midlet);
		assertSame(midlet.mainForm, current());
		assertTrue(midlet.mainForm.get(0) instanceof ImageItem);
		assertNotNull(((ImageItem) midlet.mainForm.get(0)).getImage());
		assertEquals("5000", midlet.smsPort);
		// Commands.of lives in the lcdui package so it can call getCommands, which has no public
		// getter.
		Vector commands = Commands.of(midlet.mainForm);
		assertTrue(commands.contains(midlet.NewSMSCommand));
		assertTrue(commands.contains(midlet.SMSListCommand));
		assertTrue(commands.contains(midlet.Statistics));
		assertTrue(commands.contains(midlet.Settings));
		assertTrue(commands.contains(midlet.About));
		assertTrue(commands.contains(midlet.DraftSMSListCommand));
		assertTrue(commands.contains(midlet.UndecSMSListCommand));
		assertTrue(commands.contains(midlet.Exit));
	}

	@Test
	public void inboxIsEmptyAtFirst() {
		press(midlet.SMSListCommand);
		List inbox = (List) current();
		// With no SMS stored, the inbox still has one entry, the placeholder text.
		assertEquals(1, inbox.size());
		assertEquals("Inbox empty", inbox.getString(0));
	}
}

/*
 * Walks the About screens through commandAction, using current to wait until the display has shown
 * each one: About, then the disclaimer, then back to About.
 */
package Main;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class AboutTest extends MidletTest {

	@Test
	public void aboutShowsTheVersionAndTheDisclaimerReturnsToIt() {
		press(midlet.About);
		assertSame(midlet.aboutForm, current());
		// The title ends with " v" and the descriptor's MIDlet-Version.
		assertTrue(midlet.aboutForm.getTitle().endsWith(" v1.0.0"));

		press(midlet.ShowDisclaimer);
		assertSame(midlet.disclaimerForm, current());
		// The disclaimer text is read from the form's first item, so it must stay a StringItem at
		// index 0.
		assertTrue(((StringItem) midlet.disclaimerForm.get(0)).getText().startsWith("THE TOOL IS PROVIDED"));

		press(midlet.BackToAbout);
		assertSame(midlet.aboutForm, current());
	}
}

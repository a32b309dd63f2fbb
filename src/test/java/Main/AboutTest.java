package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class AboutTest extends MidletTest {

	@Test
	public void aboutShowsTheVersionAndTheDisclaimerReturnsToIt() {
		press(midlet.About);
		assertSame(midlet.aboutForm, current());
		assertEquals("smsZipper v1.0.0", midlet.aboutForm.getTitle());

		press(midlet.ShowDisclaimer);
		assertSame(midlet.disclaimerForm, current());
		assertTrue(((StringItem) midlet.disclaimerForm.get(0)).getText().startsWith("THE TOOL IS PROVIDED"));

		press(midlet.BackToAbout);
		assertSame(midlet.aboutForm, current());
	}
}

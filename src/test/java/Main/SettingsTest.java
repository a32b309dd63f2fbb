/*
 * Drives the Settings screen. Saving stores the language and a length, then rebuilds the main form
 * and the encoder; the Danish encoder must compress Danish text smaller than the old English one.
 * An empty length ends in an error alert.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.ContextCompressor;

public class SettingsTest extends MidletTest {

	static final String DANISH = "Hej, jeg er på vej hjem nu. Vi ses i aften, og husk din jakke.";

	static int compressedSize(ContextCompressor encoder) throws Exception {
		// The same encoder object is reused, and getOutputLength reports the size of the last
		// encode.
		encoder.encode(DANISH);
		return encoder.getOutputLength();
	}

	@Test
	public void saveStoresLanguageAndLengthAndRebuildsTheEncoder() throws Exception {
		press(midlet.Settings);
		assertEquals("English", midlet.languageChoice.getString(midlet.languageChoice.getSelectedIndex()));
		assertEquals("160", midlet.maxLengthField.getString());

		ContextCompressor english = Main.encoder;
		Form oldMain = midlet.mainForm;
		// Index 2 is Danish. A typed length of 100 is stored and used as 92, while the field shows
		// 100 again when reopened.
		midlet.languageChoice.setSelectedIndex(2, true);
		midlet.maxLengthField.setString("100");
		press(midlet.SaveSettings);
		assertEquals("Danish", Main.Lang_Store.getString());
		assertEquals(92, Main.Stats_Store.getStats().maxLength);
		assertEquals(92, Main.MaxLengthForSMS);
		// Saving builds a new main form and shows it.
		assertNotSame(oldMain, midlet.mainForm);
		assertSame(midlet.mainForm, current());
		// The English encoder kept from before the save is the baseline, and the new Danish one
		// must beat it.
		assertTrue(compressedSize(Main.encoder) < compressedSize(english));

		press(midlet.Settings);
		assertEquals("Danish", midlet.languageChoice.getString(midlet.languageChoice.getSelectedIndex()));
		assertEquals("100", midlet.maxLengthField.getString());
	}

	@Test
	public void emptyLengthEndsInAnErrorAlert() {
		press(midlet.Settings);
		// An empty length field fails to parse, and the error alert's text names
		// NumberFormatException.
		midlet.maxLengthField.setString("");
		press(midlet.SaveSettings);
		Alert alert = (Alert) current();
		assertSame(AlertType.ERROR, alert.getType());
		assertTrue(alert.getString(), alert.getString().contains("NumberFormatException"));
	}
}

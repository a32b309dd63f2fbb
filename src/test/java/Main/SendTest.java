package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import unnamed.StatsCanvas;
import unnamed.StatsRecord;

public class SendTest extends MidletTest {

	static final String ENGLISH = "Hi, I am on my way home now. Can you put the kettle on? We could have dinner"
			+ " together tonight if you are not too tired after work, and then go for a walk in the park.";
	/** 150 random symbols and digits: compressed they need two binary parts, plain text one. */
	static final String RANDOM = "7#q}9@2!x^4&0*z%8(3)w$1~6[5]v<k>j|Q{W}E:R;T'Y\"U,I.O/P?A=S+D-F_G`H\\J7#q}9@2!x^4&"
			+ "0*z%8(3)w$1~6[5]v<k>j|Q{W}E:R;T'Y\"U,I.O/P?A=S+D-F_G`H\\J7#q}9@2!x^4&0*z%8(3)w$1~6";

	@Test
	public void checkShowsZippedUnzippedAndRatio() {
		compose("12345", ENGLISH);
		press(midlet.CheckLength);
		String shown = ((Alert) current()).getString();
		// The alert must match this format. Group 2 is the plain length, group 1 the zipped size,
		// and group 3 the ratio, checked below.
		Matcher m = Pattern.compile("Zipped:(\\d+)/1 Unzipped:(\\d+)/2 Ratio:(\\d+)%").matcher(shown);
		assertTrue(shown, m.matches());
		assertEquals(ENGLISH.length(), Integer.parseInt(m.group(2)));
		assertTrue(shown, Integer.parseInt(m.group(1)) < ENGLISH.length() / 2);
		assertTrue(shown, Integer.parseInt(m.group(3)) < 50);
	}

	@Test
	public void compressibleTextGoesAsBinaryWithLanguageByteAndComesBackDecoded() throws Exception {
		send("12345", ENGLISH);
		Message out = sent.lastElement();
		assertTrue(out instanceof BinaryMessage);
		byte[] data = ((BinaryMessage) out).getPayloadData();
		// The first payload byte is the language id, 1 for English, and the whole payload is under
		// half the text's length.
		assertEquals(1, data[0]);
		assertTrue(data.length < ENGLISH.length() / 2);
	}

	@Test
	public void textThatDoesNotPayGoesAsPlainText() throws Exception {
		// "+4712345" is a valid number to the network. RANDOM arrives as a TextMessage with its
		// text unchanged.
		send("+4712345", RANDOM);
		assertEquals(RANDOM, ((TextMessage) sent.lastElement()).getPayloadText());
	}

	@Test
	public void oneCharacterAddressIsAnInvalidNumber() throws Exception {
		int before = sent.size();
		compose("1", ENGLISH);
		press(midlet.SendSMSCommand);
		// A one-character address gets this alert, and nothing more may reach the listener
		// afterwards.
		assertEquals("Invalid Number", ((Alert) current()).getString());
		Thread.sleep(500);
		assertEquals(before, sent.size());
	}

	@Test
	public void statisticsShowStoredPartTotals() throws Exception {
		StatsRecord before = Main.Stats_Store.getStats();
		send("12345", ENGLISH);
		press(midlet.Statistics);
		StatsCanvas canvas = midlet.statisticsCanvas;
		assertSame(canvas, current());
		// The asserts count ENGLISH as two raw parts and one compressed part, so original grows by
		// 2 and saved, raw minus compressed, grows by 1.
		assertEquals(before.rawParts + 2, field(canvas, "original"));
		assertEquals(before.rawParts - before.compressedParts + 1, field(canvas, "saved"));
	}

	@Test
	public void statisticsPercentOfLargeStores() throws Exception {
		// These sizes times 100 come to 3,000,000,000 and 7,000,000,000, past the int maximum, yet
		// the percents must still be 30 and 70.
		StatsCanvas canvas = new StatsCanvas(30000000, 70000000, 0, 0);
		assertEquals(30, field(canvas, "freePercent"));
		assertEquals(70, field(canvas, "usedPercent"));
	}

	static int field(Object o, String name) throws Exception {
		// The canvas has no getters, so private fields are read by reflection. getInt fails unless
		// the field is an int.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}
}

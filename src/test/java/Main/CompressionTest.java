/*
 * Exercises the coding classes directly, with no MIDlet running. An encoder and a decoder built
 * from the same language model must round-trip any text. A German context holding bytes above 127
 * must compress at least as well as plain vowels. A model reset after an escape to order -1 must
 * restore its full context. SmsSender.partCount must round up per part.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ContextCompressor;
import unnamed.LanguageUtil;
import unnamed.ModelThread;
import unnamed.PpmDecoder;
import unnamed.SmsSender;
import unnamed.SymbolContext;

/** The rules under Check, Send and receive: the coding round trip and the part count. */
public class CompressionTest {

	@Test
	public void decoderGivesBackWhatTheCompressorCoded() throws Exception {
		String model = LanguageUtil.modelPath("English");
		ContextCompressor encoder = ContextCompressor.create(model, Main.Compr_level, LanguageUtil.initHashTableSize());
		PpmDecoder decoder = PpmDecoder.create(model, Main.Compr_level, LanguageUtil.initHashTableSize());
		// The inputs run from text the English model predicts well to punctuation runs, rare
		// symbols and RANDOM, so both well and poorly modelled text is coded.
		String[] messages = { "ok", "See you at 7!", SendTest.ENGLISH + " " + SendTest.ENGLISH,
				"...,,,!!!???;;;:::", "Zqx {~} #@$ ^|` QQQ", SendTest.RANDOM };
		for (int i = 0; i < messages.length; i++) {
			// One encoder and one decoder serve every message in turn, so each encode and decode
			// must leave them ready for the next message.
			encoder.encode(messages[i]);
			assertEquals(messages[i], decoder.decode(encoder.getCompressed()));
		}
	}

	@Test
	public void contextsWithBytesAbove127AreFoundInTheModel() throws Exception {
		ContextCompressor german = ContextCompressor.create(LanguageUtil.modelPath("German"), Main.Compr_level,
				LanguageUtil.initHashTableSize());
		german.encode("Ich bin müde, können wir später für einen Kaffee schön gehen?");
		int umlauts = german.getOutputLength();
		german.encode("Ich bin mude, konnen wir spater fur einen Kaffee schon gehen?");
		// The umlaut sentence may not cost more bytes than its plain-vowel twin, and the assert
		// message shows its size.
		assertTrue(umlauts + " bytes", umlauts <= german.getOutputLength());
	}

	@Test
	public void resetAfterAnEscapeToOrderMinusOneGivesRoomForTheFullOrder() throws Exception {
		ModelThread model = new ModelThread(LanguageUtil.modelPath("English"), Main.Compr_level,
				LanguageUtil.initHashTableSize());
		// run is called on the test thread, so the model is fully built before reset is called.
		model.run();
		model.reset();
		// A target of total frequency minus one asks for the top of the range, which the assert
		// below expects to escape to order -1.
		model.findSymbol(new SymbolContext(), model.getTotalFrequency() - 1);
		assertEquals(-1, model.modelOrder);
		model.reset();
		// After the second reset the context again holds Compr_level + 1 entries, and the total
		// frequency is positive, so coding can go on.
		assertEquals(Main.Compr_level + 1, model.context.length);
		assertTrue(model.getTotalFrequency() > 0);
	}

	@Test
	public void partCountRoundsUpPerPart() {
		// MaxLengthForSMS is static, so it is set here first. With the flag set, 133 characters
		// fit in one part and 134 need two. Without it, 152 fit and 153 need two.
		Main.MaxLengthForSMS = 152;
		assertEquals(1, SmsSender.partCount(133, true));
		assertEquals(2, SmsSender.partCount(134, true));
		assertEquals(1, SmsSender.partCount(152, false));
		assertEquals(2, SmsSender.partCount(153, false));
	}
}

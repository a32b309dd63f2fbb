package Main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ContextCompressor;
import unnamed.LanguageUtil;
import unnamed.PpmDecoder;
import unnamed.SmsSender;

/** The rules under Check, Send and receive: the coding round trip and the part count. */
public class CompressionTest {

	@Test
	public void decoderGivesBackWhatTheCompressorCoded() throws Exception {
		String model = LanguageUtil.modelPath("English");
		ContextCompressor encoder = ContextCompressor.create(model, Main.Compr_level, LanguageUtil.initHashTableSize());
		PpmDecoder decoder = PpmDecoder.create(model, Main.Compr_level, LanguageUtil.initHashTableSize());
		String[] messages = { "ok", "See you at 7!", SendTest.ENGLISH + " " + SendTest.ENGLISH,
				"...,,,!!!???;;;:::", "Zqx {~} #@$ ^|` QQQ", SendTest.RANDOM };
		for (int i = 0; i < messages.length; i++) {
			encoder.encode(messages[i]);
			assertEquals(messages[i], decoder.decode(encoder.getCompressed()));
		}
	}

	@Test
	public void partCountRoundsUpPerPart() {
		Main.MaxLengthForSMS = 152;
		assertEquals(1, SmsSender.partCount(133, true));
		assertEquals(2, SmsSender.partCount(134, true));
		assertEquals(1, SmsSender.partCount(152, false));
		assertEquals(2, SmsSender.partCount(153, false));
	}
}

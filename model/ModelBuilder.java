import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.HashUtil;

/**
 * Builds the MIDlet's language models from the sample texts beside this file; not part of the
 * MIDlet jar. For each language named, it reads model/NAME.txt and writes
 * src/main/resources/Model/NAME.bin. Run it after a build, from the project's root:
 * java -cp target/classes model/ModelBuilder.java English German Danish Italian
 */
public final class ModelBuilder {

	/** The slots of the model's hash table, as LanguageUtil.initHashTableSize gives them. */
	private static final int SLOTS = 32 * 1024;

	/** Keys are a symbol and up to ORDER bytes of context before it. */
	private static final int ORDER = 2;

	public static void main(String[] args) throws IOException {
		for (int i = 0; i < args.length; i++) {
			byte[] text = Files.readAllBytes(Paths.get("model", args[i] + ".txt"));
			write(count(text), "src/main/resources/Model/" + args[i] + ".bin");
		}
	}

	/**
	 * Counts every key of 1 to ORDER+1 bytes of the text in its slot, with the xor of its bytes as
	 * checksum. Where two keys share a slot, the more frequent one keeps it.
	 */
	private static int[][] count(byte[] text) {
		java.util.Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
		for (int start = 0; start < text.length; start++) {
			for (int length = 1; length <= ORDER + 1 && start + length <= text.length; length++) {
				String key = new String(text, start, length, java.nio.charset.StandardCharsets.ISO_8859_1);
				counts.merge(key, 1, Integer::sum);
			}
		}
		int[][] slots = new int[SLOTS][2];
		for (java.util.Map.Entry<String, Integer> entry : counts.entrySet()) {
			byte[] key = entry.getKey().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			int index = HashUtil.hashIndex(key, key.length, SLOTS);
			int count = Math.min(entry.getValue(), 255);
			if (count > slots[index][0]) {
				int checksum = 0;
				for (int i = 0; i < key.length; i++) {
					checksum ^= key[i] & 255;
				}
				slots[index][0] = count;
				slots[index][1] = checksum;
			}
		}
		return slots;
	}

	/**
	 * The format ModelThread.loadModel reads: a used slot is its count and checksum byte, a run of
	 * empty slots a zero byte and the run's length (at most 255).
	 */
	private static void write(int[][] slots, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		for (int i = 0; i < SLOTS;) {
			if (slots[i][0] != 0) {
				out.write(slots[i][0]);
				out.write(slots[i][1]);
				i++;
			} else {
				int run = 0;
				while (i < SLOTS && slots[i][0] == 0 && run < 255) {
					run++;
					i++;
				}
				out.write(0);
				out.write(run);
			}
		}
		out.close();
	}
}

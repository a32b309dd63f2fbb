package unnamed;

import Main.Main;

/**
 * Calculates hashtabel indexkey from a byte array.
 */
public final class HashUtil {
	/**
	 * Calculates hashtabel index from a key.
	 * @param key : The key bytes
	 * @param lenKey : The number of key bytes to hash
	 * @param hashSize : The size of the hashtabel
	 * @return The index in the hashtabel.
	 */

	public static final int hashIndex(byte[] key, int lenKey, int hashSize) {
		// One-at-a-time hash

		int hash = 0;

		int index=0;
		while(index < lenKey) {
			// Bytes are sign-extended, so values 128 to 255 add negative amounts.
			hash += key[index];
			hash += hash << 10;
			hash ^= hash >>> 6;
			index++;
		}
		hash += hash << 3;
		hash ^= hash >>> 11;
		hash += hash << 15;
		// Keeps the low bitsFor(hashSize) bits, e.g. 1024 gives 10 bits and indexes 0 to 1023,
		// while 1000 gives 9 bits and indexes 0 to 511.
		hash &= ((1 << bitsFor(hashSize)) - 1);
		if(hash >= hashSize) {
		  Main.print("ERROR: hashtabel index out of bounds, index("+hash+") hashTabelSize("+hashSize+")");
		}
		return hash;
	}

	/*Used to find the bittsize of the hashtabelsize*/
	private static final int bitsFor(int max) {
		int min = 0;
		int bits = 0;
		while (min < max) {
			// min runs 2, 6, 14, 30, that is 2^bits - 2.
			min = (min | 1) << 1;
			bits++;
		}
		return bits;
	}
}

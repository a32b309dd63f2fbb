package unnamed;

import Main.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Decompresses a compressed byte array
 * using PPM and arithmetic decoding.
 * It also loads the Model which is passed
 * to it when it is created.
 *
 */
public final class PpmDecoder {

	/**
	 * Top value in arithmetic decoder
	 */
	static final long TOP = 2147483648L; //(2^31)

	/**
	 * 3/4 of the top value in the arithmetic decoder
	 */
	static final long THREE_FOURTH = 1610612736L; //(0.75*(2^31))

	/**
	 * Half of the top value in the arithmetic coder
	 */
	static final long HALF = 1073741824L; //(0.5*(2^31))

	/**
	 * One fourth of the top value in the arithmetic coder
	 */
	static final long ONE_FOURTH = 536870912L; //(0.25*(2^31))

	/**
	 * Points to the next index in the input array
	 */
	private int inPos;

	/**
	 * Place to hold the byte that is read in bits
	 */
	private int currentByte;

	/**
	 * Bits left of the char that was read in a bit at
	 * a time.
	 */
	private int bitsLeft;

	/**
	 * Holds everything that is read or is decompressed
	 */
	private ByteArrayOutputStream output = null;

	/**
	 * The input byte array to the decompressor.
	 */
	private byte[] input = null;

	/**
	 * 	The low value in the arithmetic decoder the upper
	 * 	limit is 1
	 */
	private long low;

	/**
	 * The upper limit of the interval; its width is high - low.
	 */
	private long high;

	/**
	 * The order of the model the compressor uses
	 */
	private int order = 0;

	/**
	 * Thread which loads the model hashtabel
	 */
	private ModelThread model;

	/**
	 * Instance of the compressor which creates the model
	 * and initializes it.
	 */
	private static PpmDecoder instance = null;

	/**
	 * Create a PPM decompressor which uses a model for decoding.
	 * @param modelPath The dat file containing the model which 
	 * is saved as a hashtabel, to be loaded dynamically by this code.
	 * @param order The order of the model, must not be negative.
	 * @param modelSize Size of the user model, to represent the 
	 * size of the model hashtabel
	 * @throws IOException If the model can't be created.
	 * @throws IllegalArgumentException If the order of 
	 * the model is below 0.
	 */
	private PpmDecoder(String modelPath, int order, int modelSize)
		throws IllegalArgumentException, IOException {
		if (order < 0) {
			throw new IllegalArgumentException("Illegal order:" + order
					+ ", order must be larger that zero");
		} else {
			this.order = order;
		}
		model = new ModelThread(modelPath, order, modelSize);
		// Loading runs on its own thread; decode joins it before the first model lookup.
		model.start();
	}

	/**
	 * A static method which will create an instance of the
	 * decompressor and start loading its model.
	 * @param modelPath The dat file containing the model which
	 * is saved as a hashtabel, to be loaded dynamically by this code.
	 * @param order The order of the model the compressor uses
	 * @param modelSize Size of the model hashtabel
	 * @return The newly created instance of the PPM decompressor.
	 */
	public static PpmDecoder create(String modelPath, int order, int modelSize)
			throws IllegalArgumentException, IOException {
		// Each call replaces the shared static instance; every decoder keeps its own ModelThread.
		instance = new PpmDecoder(modelPath, order, modelSize);
		return instance;
	}

	/**
	 * Decompresses a array of bytes, will decompress one
	 * string at a time, until the end symbol is decoded.
	 * @param in The compressed (in) array of bytes.
	 * @return The decompressed string.
	 */
	public String decode(byte[] in) {
		// reset touches only decoding state, not the loaded tables, so it may run while loading
		// continues.
		model.reset();
		// Wait for the model to load.
		try {
			// join returns at once when the loader has finished, so later decodes do not wait
			// again.
			model.join();
		}
		catch(InterruptedException ex) {
			Main.print("Error wating for model to load:" + ex.toString());
		}
		// Set the input holder
		this.input = in;
		// Init the variables and conainers
		output = new ByteArrayOutputStream();
		low = 0;
		high = TOP;
		inPos = 0;
		bitsLeft = 0;
		currentByte = 0;
		SymbolContext symbol = new SymbolContext();
		// The first 31 bits fill the code value; bits past the end of the input read as 0.
		long number = readBits(31);
		int ch = 0;
		Main.print("Starting to decode");
		while (true) {
			// After an escape the context shortened by the model is kept; otherwise it is rebuilt
			// from the output.
			if(ch != 0x81) {
				// Fewer than order bytes written: copy them all plus one trailing slot, e.g. order
				// 3, output "ab" gives {a, b, 0}.
				if((output.toByteArray().length - order) < 0) {
					int len = output.toByteArray().length;
					if(len > 0) {
						byte[] newBytes = new byte[len+1];
						System.arraycopy(output.toByteArray(), 0, newBytes, 0, len);
						model.context = newBytes;						
					}
					else  {
						byte[] newBytes = new byte[1];
						model.context = newBytes;						
					}
				}
				else {
					// Last order bytes plus one slot for the candidate symbol, e.g. order 2,
					// output "abcd" gives {c, d, 0}.
					byte[] newBytes = new byte[order+1];
					byte[] outputBytes = output.toByteArray();
					System.arraycopy(outputBytes, outputBytes.length-order, newBytes, 0, outputBytes.length-(outputBytes.length-order));		
					model.context = newBytes;
				}
			}
			
			long totalSum = model.getTotalFrequency();
			long width = high - low;
			// Width of one frequency unit, truncated; e.g. width 2^31 and total 300 give 7158278.
			long scaleValue = width / totalSum;
			long x = (number - low) / scaleValue;

			Main.print("After give total, which returned:" + totalSum + " number was:" + number );
			ch = model.findSymbol(symbol, x);

			/*Symbol 128 marks the end of the string, then the decoded
        	  string is returned*/

			if (ch <= 127) {
				// Values up to 127 are output bytes, 128 ends the string and 0x81 is the escape.
				output.write(ch);
			}
			else if (ch == 128) {
				byte[] strByte = output.toByteArray();
				// Uses the platform default charset.
				String charInput = new String(strByte);
				return charInput;   
			}
			else if (ch == 0x81) {
				// An escape writes nothing; the interval is still narrowed below.
				Main.print("Escape symbol");
			}

			/*Updatefunktion used by arithmetic decoder*/
			high = low + scaleValue * symbol.symbolRight;
			// high above was computed from the old low, so these two lines must stay in this
			// order.
			low += scaleValue * symbol.symbolLeft;
			// While the interval lies wholly in one half, shift out one bit and pull the next
			// input bit into number.
			while ((high < HALF) || (low >= HALF)) {
				if (high < HALF) {
					low = 2 * low;
					high = 2 * high;
					number = 2 * number + this.readBit();
				}
				if (low >= HALF) {
					low = 2 * (low - HALF);
					high = 2 * (high - HALF);
					number = 2 * (number - HALF) + this.readBit();
				}
			}
			// Interval straddles the middle inside [1/4, 3/4): expand around the centre so the
			// width cannot shrink toward zero.
			while (low >= ONE_FOURTH && high < THREE_FOURTH) {
				low = 2 * (low - ONE_FOURTH);
				high = 2 * (high - ONE_FOURTH);
				number = 2 * (number - ONE_FOURTH) + this.readBit();            
			}
		}
	}

	/**
	 * Read x bits from input, used to read 31 bits
	 * in the beginning of decoding.
	 * @param n The amount of bits the read and return
	 * @return long - The number of bits read and now set to a long
	 * without the initial zeros. So if 002 is read it would return 2.
	 */
	private long readBits(int n) {

		//Bitpattern used to read out n number of bits from input
		long buffer = 0;
		// Bits are taken most significant first.
		for (int i = 1; i <= n; i++) {
			buffer = ((buffer << 1) | readBit());
		}
		return buffer;
	}
	/**
	 * Read one bit of the input array of compressed bytes
	 * @return short - Value of the bit read as a short.
	 */
	private short readBit() {

		//If all 8 bits have been read then read new byte
		if (bitsLeft == 0) {
			try {
				// The byte is sign-extended, but each step takes only bit 7 after masking with 1.
				currentByte = input[inPos];
				inPos++;
				bitsLeft = 8;
			}
			catch(ArrayIndexOutOfBoundsException aioobe) {
				// Past the end of the input, read zero bits
				return 0;
			}
		}

		//Get the msb of the byte
		int bitShift = currentByte >>> 7;
		//Remove msb from byte, in this way we can read the next bit from the stream
		currentByte <<= 1;
		bitsLeft--;
		return (short)(bitShift & 1);
	}
}

package unnamed;

import Main.Main;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a hashed context model from a jar resource on its own thread and answers frequency
 * queries; each slot holds an unsigned count and an xor checksum of its key.
 */
public final class ModelThread extends Thread {

	private int hashSize = 0;
	public int modelOrder = 0;
	private int initialOrder = 0;
	private int maxOrder = 0;
	private long totalFreq = 0;
	/**
	 * The slot after the context bytes is overwritten with each candidate symbol during lookups.
	 */
	public byte[] context = null;
	private byte[] counts = null;
	private byte[] checksums = null;
	private String resourcePath = null;

	/**Create a instance of the model, which is loaded from the resource
	 * when the thread runs.
	 * @param loc: Resource path to the model in the jar.
	 * @param order: The order to use in this model.
	 * @param modelSize: The size of the model hashtabel.
	 */
	public ModelThread(String loc, int order, int modelSize) throws IOException {
		this.modelOrder = order;
		this.initialOrder = order;
		this.hashSize = modelSize;
		this.counts = new byte[this.hashSize];
		this.checksums = new byte[this.hashSize];
		this.resourcePath = loc;
	}
	/**
	 * Is run as a thread to load the model.
	 */
	public void run() {
		try {
			Main.print("IN model run");
			loadModel(resourcePath);
			Main.print("Model ready");
		}
		catch(IOException ioex) {
			Main.print("Thread in Model exception: " + ioex.toString());
        }
	}

	public void reset() {
		// modelOrder is restored first, since escapes may have lowered it, and sizes the context.
		this.modelOrder = this.initialOrder;
		this.context = new byte[modelOrder+1];
		this.totalFreq = 0;
		// With maxOrder 0 the next getTotalFrequency starts at order 0.
		this.maxOrder = 0;
	}
	/**
	 * Load a model file, model used in both compression 
	 * and decompressions ..
	 * @param modelName:  The relative path to the model
	 */
	private void loadModel(String modelName) throws IOException {
		InputStream in = getClass().getResourceAsStream(modelName);
		byte count, checksum;
		for (int i = 0; i < hashSize; i++) {
			// File format: a non-zero byte is a count followed by its checksum byte; a zero byte
			// is followed by a run length of empty slots.
			if ((count = (byte) (in.read() & 0xff)) != 0) {
				checksum = (byte) (in.read() & 0xff);
				counts[i] = count;
				checksums[i]= checksum;
			} 
			else {
				// A zero is followed by the number of empty entries to skip
				int index = in.read() & 0xff;
				// Together with the loop's i++ this skips exactly index slots, e.g. a zero then 5
				// leaves five slots at 0.
				i += (index - 1);
			}
		}
		in.close();
	}
	public boolean encodeSymbol(SymbolContext symbol) {
		byte symbolTmp = symbol.key[symbol.keyLength - 1];
		Main.print("HEP symbolTmp: " + symbolTmp);
		do {
			//Remove chars until size of string excl. lastchar
			//less then or equal to order.
			Main.print("modelOrder: " + this.modelOrder + " symbol.lenKey: " + symbol.keyLength);
			// Drops leading bytes until at most modelOrder+1 remain.
			while (symbol.keyLength > modelOrder+1) {
				symbol.keyLength--;


				byte[] tmpBuffer;
				if (symbol.keyLength > 0) {
					tmpBuffer = new byte[symbol.keyLength];
					System.arraycopy(symbol.key, 1, tmpBuffer, 0, symbol.keyLength);
					symbol.key = tmpBuffer;
				}

			}
			Main.print("After formindsk symbol.lenKey: " + symbol.keyLength);
			// Order -1 gives each of 256 byte values width 1 out of 257, e.g. byte -128 maps to
			// [0, 1).
			if (this.modelOrder == -1){
				symbol.total = 257;
				symbol.symbolLeft = symbolTmp + 128;
				symbol.symbolRight = (symbolTmp + 128) + 1;
				this.modelOrder = this.initialOrder;
				return true;
			}
			//Test if the substring is in the model.
			while ( symbol.keyLength < modelOrder + 1) {
				modelOrder--;
			} 
			int keyIndex = HashUtil.hashIndex(symbol.key, symbol.keyLength, hashSize);
			Main.print("Does key exist? with index: " + keyIndex);
			long num = lookupCount(symbol.key, symbol.keyLength);
			if (num != 0) {
				Main.print("Context found for: (" + new String(symbol.key) + ")");
				computeFrequencies(symbol);
				this.modelOrder = this.initialOrder;
				return true;
			}
			this.modelOrder--;
			computeTotals(symbol);
			if (symbol.total != 0) {
				break;
			}
			symbol.keyLength--;
			byte[] tmpBuffer = new byte[symbol.keyLength];
			System.arraycopy(symbol.key, 1, tmpBuffer, 0, symbol.keyLength);
			symbol.key = tmpBuffer;
		}while(true);
		return false;
	}


	// Frequency count of a key, 0 if the key is not in the model
	private long lookupCount(byte[] key, int lenKey) {
		int totalCount = 0;
		int index;

		index = HashUtil.hashIndex(key, lenKey, hashSize);
		int checkSum = 0;

		try {
			// Read unsigned, 0 to 255; 0 marks an empty slot.
			totalCount = counts[index] & 255;
		}
		catch(NullPointerException npe){
			totalCount = 0;
		}
		if(totalCount < 0){System.exit(-1);}
		if (totalCount == 0) {
			return 0;
		} else {
			//Compute the checksum to test if the key is in the model
			//Using a simple 8bit xor checksum.
			for (int i = 0; i < lenKey; i++) {
				// & binds tighter than ^, so this is (checkSum & 255) ^ (key[i] & 255).
				checkSum = 255 & checkSum ^ 255 & key[i];
			}
			//If the checksums match then we are probally on the rigth key; the stored byte is read
			//unsigned, like the sum.
			if (checkSum == (checksums[index] & 255)) {
				return totalCount;
			} 
			else {
				return 0;
			}
		}
	}

	/**
	 * Sets the symbol's interval and adds one per seen symbol as escape weight; e.g. counts a=3,
	 * b=5 and symbol b give [3, 8) with total 10.
	 */
	private void computeFrequencies(SymbolContext symbol) {
		int symbolsSeen = 0;
		long stepCount;
		symbol.total = 0;
		byte symbolTmp = symbol.key[symbol.keyLength - 1];
		//fill inn total & symbolLeft & symbolRight
		for (int rowPos = -128; rowPos <= 127; rowPos++) {
			symbol.key[symbol.keyLength - 1] = (byte) rowPos;
			//Get the frequency count for key
			stepCount = lookupCount(symbol.key, symbol.keyLength);
			//If the symbol occurs in this context then add to probability interval
			if (stepCount != 0) {
				symbolsSeen++;
				symbol.total += stepCount;
				if (rowPos == symbolTmp) {
					symbol.symbolRight = symbol.total;
					symbol.symbolLeft = symbol.total - stepCount;
				}
			}
		}
		// Restores the symbol overwritten by the scan.
		symbol.key[symbol.keyLength - 1] = symbolTmp;
		symbol.total += symbolsSeen;
	}

	/**
	 * Escape interval: the sum of counts up to that sum plus one per seen symbol, e.g. counts 3
	 * and 5 give [8, 10) of 10. False when nothing follows this context.
	 */
	private boolean computeTotals(SymbolContext symbol) {
		int symbolsSeen = 0;
		long stepCount;
		symbol.symbolLeft = 0;
		byte symbolTmp = symbol.key[symbol.keyLength - 1];

		//Fill inn symbolLeft
		for (int rowPos = -128; rowPos <= 127; rowPos++) {
			symbol.key[symbol.keyLength - 1] = (byte) rowPos;
			stepCount = lookupCount(symbol.key, symbol.keyLength);
			if (stepCount != 0) {
				symbolsSeen++;
				symbol.symbolLeft += stepCount;
			}
		}
		symbol.key[symbol.keyLength - 1] = symbolTmp;
		symbol.symbolRight = (symbol.symbolLeft + symbolsSeen);
		symbol.total =  symbol.symbolRight;
		if (symbol.total != 0) {
			return true;
		} 
		else {
			return false;
		}
	}

	public boolean encodeEnd(SymbolContext symbol){
		do{
			//Remove chars until size of string excl. lastchar
			//less then or equal to order.
			while (symbol.keyLength > modelOrder+1) {
				symbol.keyLength--;
				byte[] tmpBuffer = new byte[symbol.keyLength];
				System.arraycopy(symbol.key, 1, tmpBuffer, 0, symbol.keyLength);
				symbol.key = tmpBuffer;
			}

			if (modelOrder==-1){
				symbol.total = 257;
				// At order -1 this takes slot 256, the last of 257.
				symbol.symbolLeft = 256;
				symbol.symbolRight = symbol.symbolLeft + 1;
				return true;
			}
			//Test if the substring is in the model.
			boolean gotIt = computeTotals(symbol);
			modelOrder--;
			if(gotIt){
				break;
			}
			else{
				symbol.keyLength--;
				byte[] tmpBuffer = new byte[symbol.keyLength];
				System.arraycopy(symbol.key, 1, tmpBuffer, 0, symbol.keyLength);
				symbol.key = tmpBuffer;
			}
		}while(true);
		return false;
	}
	/**
	 * Total for the longest known context up to maxOrder: sum of counts plus one per distinct
	 * symbol. Drops the oldest byte per miss and returns 257 at order -1.
	 */
	public long getTotalFrequency(){
		long stepTotal=0;
		long total = 0;
		long symbolsSeen=0;
		//Find maxOrderDone, to determine if we need to back down to the level we know
        if (modelOrder > maxOrder){
        	// Never query an order deeper than has been reached since reset.
        	modelOrder = maxOrder;
        }
        this.totalFreq = 0;

        do{
        	Main.print("Trying context: " + new String(this.context) + " modelOrder(" + this.modelOrder + ")");
        	if(modelOrder == -1){
        		return 257;
        	}
        	symbolsSeen = 0;
        	//Sum for current context
        	for (int rowPos = -128; rowPos <= 127; rowPos++) {
        		// The slot after the context holds each candidate symbol in turn.
        		this.context[modelOrder] = (byte)rowPos;
        		stepTotal=lookupCount(this.context, modelOrder+1);
        		total += stepTotal;
        		if(stepTotal != 0){
        			symbolsSeen ++;
        		}
        	}
        	this.totalFreq = total;
        	if(this.totalFreq != 0){
        		Main.print("Context found: " + new String(this.context));

        		this.totalFreq += symbolsSeen;
        		return this.totalFreq;
        	}
			byte[] tmpBuffer = new byte[context.length-1];
			System.arraycopy(context, 1, tmpBuffer, 0, context.length-1);
			context = tmpBuffer;
        	modelOrder --;
             Main.print("Context not found trying context: " + new String(this.context));
        }while(true);
	}

	/**
	 * Maps a cumulative frequency to a symbol and sets its interval. Returns -128 to 127, 0x81 for
	 * escape, or freq-128 at order -1, so freq 256 gives 128, the end marker.
	 */
	public int findSymbol(SymbolContext symbol, long freq) {
		boolean found = false;
		long symbolsSeen = 0;
		long stepCount = 0;
		long pointer;
		//At order -1 every symbol has frequency 1, so the symbol follows from freq.
		if (modelOrder != -1) {
			//Loop through the 256 byte values to find the pointer pos
			for (pointer = -128; pointer <= 127; pointer++) {
				if (modelOrder > 0) {
					this.context[modelOrder] = (byte) pointer;
					stepCount = lookupCount(this.context, modelOrder+1);
				} 
				else {
					// At order 0 the key is just the candidate byte.
					stepCount = lookupCount(new byte[] {(byte) pointer}, modelOrder+1);
				}
				//Cumulative frequency count up to and including the current symbol
				symbolsSeen += stepCount;
				//Find the pointer symbol.
				if (freq < symbolsSeen) {
					found = true;
					break;
				}
			}
		} else {
			symbol.symbolLeft = freq;
			symbol.symbolRight = freq+1;
			pointer = freq -128;
		}

		if (found) {
			symbol.symbolLeft = symbolsSeen - stepCount;
			symbol.symbolRight = symbolsSeen;
		} else if(modelOrder > -1) {
			// Escape takes the part above all counts, which is the per-symbol weight added by
			// getTotalFrequency.
			pointer = 0x81;
			symbol.symbolLeft = symbolsSeen;
			symbol.symbolRight = totalFreq;
			//Reduce context
			byte[] tmpBuffer = new byte[context.length-1];
			System.arraycopy(context, 1, tmpBuffer, 0, context.length-1);
			context = tmpBuffer;

			this.modelOrder--;
			Main.print("IN ESCAPE swithcing to modelOrder("+modelOrder+") contextArray("+new String(context));
		}
		// A real symbol, not the escape or the end marker, raises maxOrder by one up to
		// initialOrder and returns modelOrder to it.
		if(pointer < 128){
			if(maxOrder < initialOrder){
				maxOrder++;
			}
			while(modelOrder  < maxOrder){
				modelOrder++;
			}
		}
		return (int) pointer;
	}
}

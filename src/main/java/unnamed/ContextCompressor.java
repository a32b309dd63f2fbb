/*
 * Compresses a text with binary arithmetic coding driven by a context model that a ModelThread
 * loads in the background. create builds the compressor and starts the loader; encode waits for
 * it, then walks the text, setting a key of up to order+1 bytes in a shared SymbolContext for each
 * position. The loader fills that context with a total and a symbol's left and right bounds,
 * narrowRange shrinks the low-high interval and shifts settled bits out through writeBit, and
 * finish flushes the last bits. Results are read afterwards with getCompressed and the size
 * getters.
 */
package unnamed;

import Main.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class ContextCompressor{
	private byte[] text = null;						// a text to compress
	private ByteArrayOutputStream output = null;	// compressed data
	private SymbolContext context = null;				// current context key and symbol range
	private ModelThread loader = null;
	private int order = 0;

	/**
	 * Bounds of the coding interval, plus the count of underflow bits whose value waits on the
	 * next settled bit.
	 */
	private long low, high, pending;
	private int bitBuffer;	// bits not yet written
	private int bitCount;	// number of buffered bits
	
	private static ContextCompressor instance = null;
	
	
	/**
	 * Order 0 is accepted; the loader thread starts here, so the model loads while the caller goes
	 * on until encode.
	 */
	private ContextCompressor(String modelpath,int order,int hashTableSize) throws IllegalArgumentException, IOException{
		if(order < 0) {
			throw new IllegalArgumentException("Illegal order:"+order+", order must be larger that zero");
		}
		this.order = order;
		loader = new ModelThread(modelpath,order,hashTableSize);
		loader.start();
	}

	public static ContextCompressor create(String modelpath,int order,int hashTableSize) throws IllegalArgumentException, IOException{
		instance = new ContextCompressor(modelpath,order,hashTableSize);
		return instance;
	}
	
	public final void encode(String message) throws UnsupportedEncodingException{
		
		// join waits for the loader thread to end before any symbol is coded; an interrupt is only
		// reported and encoding goes on.
		loader.reset();
		
		try{
			loader.join();
		}catch(InterruptedException e){
			Main.print("Error wating for model to load:" + e.toString());
		}
		
		Main.print("Model ready");
		
		// Padding with spaces keeps at least order bytes, so the key copies below stay inside
		// text.
		StringBuffer buff = new StringBuffer(message);
		while(buff.length() < order) buff.append(' ');
		text = buff.toString().getBytes();
		
		output = new ByteArrayOutputStream();
		byte[] key = new byte[order + 1];
		context = new SymbolContext();
		pending = 0;
		low = 0;
		high = PpmDecoder.TOP;
		bitBuffer = 0; 
		bitCount = 0;
		
		// With order 2 and text "abcd", i runs from -2 to 2: keys of the first 1 and 2 bytes, then
		// text[0..2] and text[1..3], and at i=2 the last 2 bytes are copied to the key's start and
		// sent through encodeEnd.
		for(int i = -order;i < text.length - order + 1;i++){
			if(i < 0){
				context.keyLength = order + i + 1;
				System.arraycopy(text, 0, key, 0, context.keyLength);
				context.key = key;
			}else if(i < text.length - order){
				context.keyLength =  order + 1; 
				System.arraycopy(text, i, key, 0, context.keyLength); 
				context.key = key;
			}
			else{
				context.keyLength =  order + 1; 
				System.arraycopy(text, text.length - order, key, 0, text.length - (text.length - order)); 
				context.key = key;
			}
			
			// One position may take several rounds; each round narrows the interval, and the
			// position ends when the loader returns true.
			while(true){
				boolean result;
				
				if(i < text.length - order)
					result = loader.encodeSymbol(context);
				else 
					result = loader.encodeEnd(context);
					
				pending = narrowRange(context.total, context.symbolLeft, context.symbolRight);
				if(result) break;
			}
		}
		
		finish();
	}
	
	private void finish(){
		// Two more bits pin a value inside the final interval; a leading 0 also releases the
		// pending underflow bits as ones.
		if(low < PpmDecoder.ONE_FOURTH) {
			writeBit((short) 0);
			// write pending + 1 bits equal to 1
			for(int i = 0; i < pending; i++) writeBit((short) 1);
			writeBit((short) 1);
		} else {
			writeBit((short) 1);
		}
		// pad the last byte with zeros and write it
		writeBit((short) 2);
	}
	
	private long narrowRange(long total, long left, long right){
		
		// Example: high-low of 1000, total 10, left 3, right 5 gives step 100, so the interval
		// becomes low+300 to low+500.
		long step = (high - low) / total;
		high = low + right * step;
		low += left * step;
		
		if(high == low){
			Main.print("error:high=low");
			System.exit(1);
		}
		
		while((high < PpmDecoder.HALF) || low >= PpmDecoder.HALF){
			
			if(high < PpmDecoder.HALF){
				// in the lower half
				low = 2 * low;
				high = 2 * high;
				
				writeBit((short) 0);
				
				// write pending bits equal to 1
				while(pending > 0){
					writeBit((short) 1);
					pending--;
				}
			}
			
			if(low >= PpmDecoder.HALF) {
				// in the upper half
				low = 2 * (low - PpmDecoder.HALF);
				high = 2 * (high - PpmDecoder.HALF);
				
				writeBit((short) 1);
				
				// write pending bits equal to 0
				while(pending > 0){
					writeBit((short) 0);
					pending--;
				}
			}
		}
		
		// An interval inside the central half is doubled around the middle and its bit deferred by
		// counting it as pending.
		while((low >= PpmDecoder.ONE_FOURTH) && (high < PpmDecoder.THREE_FOURTH)) {
			low = 2 * (low - PpmDecoder.ONE_FOURTH);
			high = 2 * (high - PpmDecoder.ONE_FOURTH);
			pending++;
		}
		
		return pending;
	}
	
	private void writeBit(short bit){
	    // Bits 0 and 1 are packed most significant first; any other value pads the current byte
	    // with zeros and writes it.
	    if(bit < 2){
	    	bitBuffer = (bitBuffer << 1) | bit;
	    	if(++bitCount == 8){
	    		output.write(bitBuffer & 0xFF);
	    		bitBuffer = 0;
	    		bitCount = 0;
	    	}
	    }else{
	    	while(bitCount != 8){
		    	bitBuffer = (bitBuffer << 1) | 0;
		    	bitCount++;
	    	}
	    	output.write(bitBuffer & 0xFF);
	    }
	}
	
	public final byte[] getCompressed(){
		return output.toByteArray();
	}
	
	public final int getTextLength(){
		if(text != null)
			return text.length;
		return 0;
	}
	
	public final int getOutputLength(){
		if(output != null)
			return output.size();
		return 0;
	}
	
	public final int getCompressionPercent(){
		int textLength = getTextLength();
		int outputLength = getOutputLength();
		if(textLength == 0 || outputLength == 0)
			return 0;
		// Integer percentage of output over input, so 40 bytes from 100 gives 40; it is 0 before
		// any encode.
		return (outputLength * 100) / textLength;
	}
}
